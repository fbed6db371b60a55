package ObroRex;

/**
 * The kind of a schema, under its other name.
 */
public class ScopeType extends ObjectKind {
  ScopeType(String name) {
    super(name);
  }
}
