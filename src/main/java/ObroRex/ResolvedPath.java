package ObroRex;

import ObroRex.IntrospectionSchema.FieldDef;
import ObroRex.IntrospectionSchema.TypeDef;

/**
 * Where a path through the schema ends: the last field (null after an inline fragment) and its
 * type.
 */
public class ResolvedPath {
  private final FieldDef field;
  private final TypeDef type;

  public ResolvedPath(FieldDef field, TypeDef type) {
    this.field = field;
    this.type = type;
  }

  /**
   * Null when the path ends after an inline fragment, so callers check before use.
   */
  public FieldDef getField() {
    return field;
  }

  public TypeDef getType() {
    return type;
  }
}
