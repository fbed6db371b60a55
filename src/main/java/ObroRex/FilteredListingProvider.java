/*
 * Lists the config nodes found under the scope's catalog, schema and name, adding a SpecialElement
 * for each exposed node with its name as both values; unexposed nodes are skipped, and when
 * nothing matches the list is empty.
 */
package ObroRex;

public class FilteredListingProvider implements ListingProvider
{
  @Override
  public ParameterList<Element> list(ListingContext context, ConfigSource configSource,
    ParentScope scope) throws Exception
  {
    ParameterList<Element> results = new ParameterList<Element>();
    NodeKey entityKey = scope.getNodeKey();

    for(ConfigNode node : configSource.findConfigNodes(entityKey.getCatalog(),
      entityKey.getSchema(), entityKey.getName()))
    {
      String name = node.getName();
      if(node.isExposed())
      {
        results.add(new SpecialElement(name, name));
      }
    }
    return results;
  }
}
