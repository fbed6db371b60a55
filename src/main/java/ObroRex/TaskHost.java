package ObroRex;

/**
 * What runs tasks, which the host program hands in.
 */
public interface TaskHost {
}
