/*
 * Maps names to paths in parsed document content for one result column, with an access mode read
 * from that column. open parses content into a PathMatcher, which the other overrides then query,
 * and resetState(true) drops it again. Until open runs, hasMatch returns false and resolveMapping
 * returns null. resolveMapping tries the matcher's attribute patterns when reading is allowed, and
 * falls back to the base class when writing is allowed.
 */
package ObroRex;

class ResourcePathMapper extends ResourceFilter {
    private int mode;
    private PathMatcher filter;

    public ResourcePathMapper(ResultCursor cursor, int index, ColumnInfo column) throws Exception {
        super(cursor, index, column);
        this.mode = ColumnTypes.getAccessMode(column);
    }

    /**
     * Mode 0 allows both directions, mode 1 reading only, and mode 2 writing only.
     */
    private boolean allowsRead() {
        return this.mode == 1 || this.mode == 0;
    }

    private boolean allowsWrite() {
        return this.mode == 2 || this.mode == 0;
    }

    /**
     * Attributes are tried in order, and the first whose name matches the path as a pattern wins;
     * no match gives null.
     */
    private String findMapping(String path) {
        for(int i = 0; i < this.filter.getAttributeCount(); ++i) {
            if (StringUtil.matchesPattern(path, this.filter.getAttributeName(i))) {
                return this.filter.getAttributeValue(i);
            }
        }

        return null;
    }

    @Override
    protected String resolvePattern(String pattern) {
        return StringUtil.isNullOrEmpty(pattern) ? "/*/*" : pattern;
    }

    @Override
    protected void resetState(boolean clear) throws Exception {
        if (clear) {
            this.filter = null;
        }

    }

    @Override
    protected boolean hasMatch(String path, int index) {
        return this.filter != null && this.filter.selectPath(this.buildPath(path, index, true));
    }

    @Override
    protected String readValue(String path) throws Exception {
        return this.filter.selectPath(path) ? this.filter.getText() : null;
    }

    /**
     * Like readValue and getChildName, this needs open to have run first, since filter stays null
     * until then.
     */
    @Override
    protected int getChildCount() {
        return this.filter.getNodeCount();
    }

    @Override
    protected String getChildName(int index) {
        return this.filter.getNodeName(index);
    }

    @Override
    protected boolean[] open(String content, String path) {
        this.filter = new PathMatcher();
        this.filter.setBuildDom(true);
        this.filter.setInput(content);
        this.filter.parse();
        // The first flag is false when the path ends in an index: /a/b[2] gives {false, false},
        // while /a/b gives {true, false}.
        boolean endsWithIndex = path.trim().endsWith("]");
        return new boolean[]{!endsWithIndex, false};
    }

    @Override
    protected String resolveMapping(String name) {
        if (this.filter == null) {
            return null;
        } else {
            String mapped = null;
            if (this.allowsRead()) {
                mapped = this.findMapping(name);
            }

            // The base mapping is consulted only when the read lookup found nothing, so with mode
            // 0 an attribute match takes precedence.
            if (StringUtil.isNullOrEmpty(mapped) && this.allowsWrite()) {
                mapped = super.resolveMapping(name);
            }

            return mapped;
        }
    }
}
