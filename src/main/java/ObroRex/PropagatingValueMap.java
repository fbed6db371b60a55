/*
 * Keeps one ValueMap per table identifier and folds new maps into existing ones through forward
 * propagation; the static helpers make whichever argument is non-null the receiver of the
 * propagation call.
 */
package ObroRex;

import java.util.HashMap;

public class PropagatingValueMap
  extends HashMap<TableIdentifier, ValueMap>
{
  /**
   * When first is null, second propagates against the null first; when both are null the result is
   * null.
   */
  public static ValueMap mergeForward(ValueMap first, ValueMap second, PropagationMode mode, PropagationContext propContext)
    throws Exception
  {
    if (first != null)
      return first
        .propagateForward(second, mode, propContext);
    if (second != null) {
      return second.propagateForward(first, mode, propContext);
    }
    return null;
  }

  public static ValueMap mergeBackward(ValueMap first, ValueMap second, PropagationMode mode, PropagationContext propContext) throws Exception {
    if (first != null)
      return first
        .propagateBackward(second, mode, propContext);
    if (second != null) {
      return second
        .propagateBackward(first, mode, propContext);
    }
    return null;
  }

  /**
   * A null new map is ignored, and an absent or null entry takes the new map as is. Otherwise the
   * entry is replaced by the forward merge in ValuePropagation mode, unless that merge returns
   * null, which keeps the old entry.
   */
  public void merge(TableIdentifier tableKey, ValueMap newMap, PropagationContext propContext) throws Exception {
    if (newMap == null)
    {
      return;
    }

    ValueMap existingMap = null;
    ValueMap mergedMap = null;
    if (containsKey(tableKey))
    {
      existingMap = get(tableKey);
    }

    if (existingMap == null)
    {
      put(tableKey, newMap);
    }
    else
    {
      mergedMap = mergeForward(existingMap, newMap, PropagationMode.ValuePropagation, propContext);

      if (mergedMap != null)
      {
        put(tableKey, mergedMap);
      }
    }
  }

  /**
   * Propagates the stored map forward against nothing and prunes what it could not resolve in the
   * given mode. For a slot of zero or more it records that slot for the table; a missing table
   * gives null.
   */
  public ValueMap resolve(TableIdentifier tableKey, int slot, PropagationMode mode, PropagationContext propContext) throws Exception {
    ValueMap original = null;
    ValueMap result = null;
    if (containsKey(tableKey))
      original = get(tableKey);
    if (original == null) {
      result = null;
    } else {
      result = original.propagateForward(null, mode, propContext);
    }

    if (result != null) {
      result = result.pruneUnresolved(mode);
    }

    if (result != null && slot >= 0) {
      result.updateSlot(tableKey, slot);
    }

    return result;
  }
}
