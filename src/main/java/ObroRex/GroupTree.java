package ObroRex;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A Swing tree of grouped settings (a SettingsTreeModel).
 */
public class GroupTree extends JTree {
  public GroupTree(TreeModel model) {
    super(model);
  }

  /** The node shown at the row, or null when no row has that number. */
  public Object getNodeAt(int row) {
    // getPathForRow gives null for a negative row or one at or past getRowCount().
    TreePath path = getPathForRow(row);
    return path == null ? null : path.getLastPathComponent();
  }
}
