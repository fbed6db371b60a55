package ObroRex;

import java.util.Locale;

/**
 * The per-operation column keys of a definition: where a column's value goes in a write
 * (other:&lt;op&gt;path) and how it is sent (other:&lt;op&gt;paramtype).
 */
public class ChangeSet {
  public enum ChangeType {
    PATH, PARAMTYPE
  }

  /** The key of the change for the operation, such as other:updatepath. */
  public static String buildKey(QueryType operation, ChangeType type) {
    // For example, UPDATE with PATH gives other:updatepath. Locale.ROOT keeps the lowercasing the
    // same in every default locale.
    return "other:" + operation.toString().toLowerCase(Locale.ROOT) + type.name().toLowerCase(Locale.ROOT);
  }
}
