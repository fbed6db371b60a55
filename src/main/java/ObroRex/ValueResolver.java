/*
 * Contract for turning a property set and string values into one string.
 */
package ObroRex;

public abstract interface ValueResolver
{
  public abstract String resolve(PropertySet properties, String[] values)
    throws DataException;
}
