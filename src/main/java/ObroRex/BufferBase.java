package ObroRex;

/**
 * Common base of the packet buffers; it adds nothing to Object.
 */
public class BufferBase {
}
