package ObroRex;

/**
 * A binding under which values are produced.
 */
interface Binding {
}
