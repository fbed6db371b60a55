/*
 * Renders the rows of a group tree: section rows get a fixed grey look, and other rows use the
 * table selection colours from the look and feel. Nodes are looked up by row in the GroupTree
 * given at construction, not in the JTree passed to each call, so a row index must mean the same
 * node in both.
 */
package ObroRex;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

class GroupTreeCellRenderer extends DefaultTreeCellRenderer {

    public GroupTree tree;

    GroupTreeCellRenderer(GroupTree tree) {
        super();
        this.tree = tree;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        // Section rows get a fixed light grey background, selected or not.
        if (this.tree.getNodeAt(row) instanceof GroupNodes.Section) {
            // Colours are set on every call because one renderer instance paints all rows; without
            // this, the previous row's colours would carry over.
            setTextSelectionColor(tree.getForeground());
            setTextNonSelectionColor(tree.getForeground());
            setBackgroundSelectionColor(new Color(245, 245, 245));
            setBackgroundNonSelectionColor(new Color(245, 245, 245));
        } else {
            setTextNonSelectionColor(tree.getForeground());
            setBackgroundNonSelectionColor(tree.getBackground());
            setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
            setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
        }
        return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    }
}
