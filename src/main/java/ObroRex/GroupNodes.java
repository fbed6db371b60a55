package ObroRex;

/**
 * Another name of SettingsTreeModel (its node types, such as Section).
 */
public class GroupNodes extends SettingsTreeModel {
}
