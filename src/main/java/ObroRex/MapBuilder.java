/*
 * Contract for combining a map of child values into one mapped value.
 */
package ObroRex;

import java.util.Map;

public interface MapBuilder
{
  public ValueMapper.MappedValue build(Map childValues) throws Exception;
}
