/*
 * Loads view names and definitions from a target object by reflection, calling listViews once and
 * then getView for each name; storing views is not supported.
 */
package ObroRex;

import java.util.List;

/** Queries for a list of views. */
class ViewListLoader extends ViewProvider {

  private ReflectionInvoker reflector;
  private Object target;

  public ViewListLoader(ConnectionContext cc, Object target) {
    super(cc);
    this.target = target;
    // A null target leaves available unchanged.
    if (this.target != null) {
      available = true;
    }
  }

  /** Fetch the list of views using reflection. */
  @Override
  protected void load() throws Exception {
    // Loads at most once: after any result, even an empty one, viewNames is non-null and later
    // calls return at once.
    if (viewNames != null) {
      return;
    }

    // use reflection to access the list of views
    reflector = new ReflectionInvoker(target, 2);
    reflector.register(0, "listViews", new Class[0]);
    reflector.register(1, "getView", new Class[] {String.class});

    Object ret = reflector.invoke(0);
    if (ret instanceof List) {
      viewNames = (String[])((List)ret).toArray(new String[0]);
      viewDefinitions = new String[viewNames.length];
      for (int i = 0; i < viewNames.length; ++i) {
        Object view = reflector.invokeWith(1, new Object[] {viewNames[i]});
        // A null view is stored as an empty definition, so the definitions stay aligned index by
        // index with viewNames.
        if (view == null) {
          viewDefinitions[i] = "";
        }
        else {
          viewDefinitions[i] = (String)view;
        }
      }
      onViewsLoaded();
    } else {
      // A result that is not a List gives empty arrays and skips onViewsLoaded.
      viewNames = new String[0];
      viewDefinitions = new String[0];
    }
  }

  /** Not supported, always returns false. */
  @Override
  protected boolean storeView(int index, String view, ViewStore db)
      throws Exception {
    return false;
  }

}
