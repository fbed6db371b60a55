/*
 * Lists the names of user-defined views and returns one view's definition by name.
 */
package cdata.jdbc.github;

import java.util.List;

public interface IUserDefinedViewsStore {
    List<String> listViews();

    String getView(String viewName);
}
