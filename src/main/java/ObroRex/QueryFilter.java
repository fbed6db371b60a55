package ObroRex;

/**
 * A WHERE condition as a request filter takes it.
 */
public interface QueryFilter {
}
