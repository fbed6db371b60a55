/*
 * Tags each row with a Type taken from the end of the JSON path being repeated over: base_commit
 * gives Base, commits gives Commit, and merge_base_commit gives MergeBase. Base and MergeBase rows
 * are written only on page 1, so later pages do not repeat them. Any other path writes no row.
 */
package ObroRex;

public class JsonCommitTypeHandler extends RestCommand {
    @Override
    public void handle(ResultWriter callback) throws DataException {
        String repeatPath = callback.getInput().get("_repeatpath");
        if (StringUtil.endsWith(repeatPath, "/json/base_commit", true)) {
            callback.setValue("Type", "Base");
            if (this.paging.getPage() == 1) {
                callback.writeRow();
            }
        } else if (StringUtil.endsWith(repeatPath, "/json/commits", true)) {
            callback.setValue("Type", "Commit");
            callback.writeRow();
        } else if (StringUtil.endsWith(repeatPath, "/json/merge_base_commit", true)) {
            callback.setValue("Type", "MergeBase");
            if (this.paging.getPage() == 1) {
                callback.writeRow();
            }
        }

    }
}
