package ObroRex;

/**
 * Base for objects that carry an index, -1 until setIndex assigns one.
 */
abstract class IndexHolder {

    protected int idx = -1;

    public IndexHolder() {
    }

    public void setIndex(int idx) {
        this.idx = idx;
    }
}
