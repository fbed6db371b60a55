package ObroRex;

/**
 * Where a ViewProvider would write a view back to; no provider here writes views.
 */
public interface ViewStore {
}
