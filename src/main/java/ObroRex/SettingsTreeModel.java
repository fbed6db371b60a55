/*
 * Serves named settings grouped into sections as a Swing TreeModel with three levels: a root, its
 * sections, and their settings. A second, flat view numbers rows: each section takes one row,
 * followed by its settings unless it is collapsed. indexOfSetting, getNodeAt, getValueAt,
 * setValueAt and setCollapsed all walk the sections in this same order. Collapsing, expanding or
 * adding a section therefore shifts every later index.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class SettingsTreeModel implements TreeModel {

	class RootNode {
		public List<Section> sections = new ArrayList<>();
	}

	private RootNode root;
	private EventListenerList listeners = new EventListenerList();
	
	public SettingsTreeModel() {
		this.root = new RootNode();
	}

	public static class Setting {
		public static final String[] BOOL_VALUES = new String[]{"true", "false"};
		public final String name;
		public final String key;
		public final String type;
		public final Object defaultValue;
		public final boolean readOnly;
		public final boolean masked;
		public final boolean hidden;
		public Object value;
		
		public Setting(String name, String key, String type, Object value, Object defaultValue, boolean readOnly, boolean masked, boolean hidden) {
			this.name = name;
			this.key = key;
			this.type = type;
			this.value = value;
			this.defaultValue = defaultValue;
			this.readOnly = readOnly;
			this.masked = masked;
			this.hidden = hidden;
		}

		public boolean isBoolean() {
			return StringUtil.equalsIgnoreCase("Boolean", type) || StringUtil.equalsIgnoreCase("bool", type);
		}

		@Override
		public String toString() {
			return name;
		}
	}
	
	public class Section {
		public final String title;
		public List<Setting> settings;
		public boolean collapsed;
		
		public Section(String title) {
			this.title = title;
			this.settings = new ArrayList<>();
			this.collapsed = false;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	/**
	 * Sections are matched by title ignoring case and created on first use; the loop does not stop
	 * early, so the last match is taken.
	 */
	public void addSetting(String section, String name, String key, String type, Object value, Object defaultValue, boolean readOnly, boolean masked, boolean hidden) {
		Section found = null;
		for (Section s : root.sections) {
			if (section.equalsIgnoreCase(s.title))
				found = s;
		}
		if (found == null) {
			found = new Section(section);
			root.sections.add(found);
		}
		
		found.settings.add(new Setting(name, key, type, value, defaultValue, readOnly, masked, hidden));
	}
	
	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public Object getChild(Object parent, int index) {
		Object result = null;
		
		// An index out of range throws from ArrayList.get; a parent that is neither the root nor a
		// section gives null.
		if (parent instanceof RootNode)
			result = ((RootNode)parent).sections.get(index);
		else if (parent instanceof Section)
			result = ((Section)parent).settings.get(index);
		
		return result;
	}

	@Override
	public int getChildCount(Object parent) {
		int result = 0;
		if (parent instanceof RootNode)
			result = ((RootNode)parent).sections.size();
		else if (parent instanceof Section)
			result = ((Section)parent).settings.size();
		
		return result;
	}

	@Override
	public boolean isLeaf(Object node) {
		// Only settings are leaves, so a section with no settings is still reported as a non-leaf.
		if (node instanceof Setting)
			return true;

		return false;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// The child's position under its parent, or -1 when it is not one of its children.
		if (parent instanceof RootNode)
			return ((RootNode)parent).sections.indexOf(child);
		else if (parent instanceof Section)
			return ((Section)parent).settings.indexOf(child);
		return -1;
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(TreeModelListener.class, l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(TreeModelListener.class, l);
	}
	
	/**
	 * Example: section A with settings x and y, collapsed section B with z, and section C with w
	 * give rows A 0, x 1, y 2, B 3, C 4, w 5. A key matching w gives 5, and a key matching only z
	 * gives -1 while B stays collapsed. When several rows match, the last one wins.
	 */
	public int indexOfSetting(String key) {
		int result = -1;
		int index = -1;
		for (Section s : root.sections) {
			index++;
			if (StringUtil.matches(s.title, key))
				result = index;
			if (!s.collapsed) {
				for (Setting p : s.settings) {
					index++;
					if (StringUtil.matches(p.key, key))
						result = index;
				}
			}
		}
		
		return result;
	}
	
	public Object getValueAt(int index) {
		Object result = null;
		Object node = getNodeAt(index);
		if (node instanceof Setting) {
			Setting setting = (Setting)node;
			result = setting.value;
			if (result instanceof String && ValueCodec.canConvert((String)result))
				result = ValueCodec.toDisplayValue((String)result);
			
			// Masking uses the length of the stored value, not of the converted display form, so a
			// stored secret of six characters shows as six asterisks.
			if (setting.masked && setting.value != null) {
				int len = setting.value.toString().length();
				StringBuilder sb = new StringBuilder(len);
				while (len-- > 0) {
					sb.append("*");
				}
				result = sb.toString();
			}
		}
		return result;
	}

	public void setValueAt(int index, Object newValue) {
		Object node = getNodeAt(index);
		// Strings are converted to their stored form before the comparison below; an index that
		// lands on a section row is ignored.
		if (newValue instanceof String && ValueCodec.canConvert((String)newValue))
			newValue = ValueCodec.toStoredValue((String)newValue);
		if (node instanceof Setting) {
			// A value that differs from the stored one, in case too, is stored; either may be null.
			if (!Objects.equals(((Setting)node).value, newValue)) {
				((Setting)node).value = newValue;
			}
		}
	}
	
	public Object getNodeAt(int index) {
		int currentIndex = -1;
		for (Section s : root.sections) {
			currentIndex++;
			if (currentIndex == index)
				return s;
			if (!s.collapsed) {
				for (Setting st : s.settings) {
					currentIndex++;
					if (currentIndex == index)
						return st;
				}
			}
		}
		// Returns null for a negative index or one past the last visible row.
		return null;
	}

	public void setCollapsed(int index, boolean collapse) {
		Object node = getNodeAt(index);
		// Has effect only on a section row; collapsing removes its settings from the numbering,
		// shifting every later row up.
		if (node instanceof Section)
			((Section)node).collapsed = collapse;
	}

}
