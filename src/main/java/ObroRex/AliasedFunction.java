package ObroRex;

import java.util.Hashtable;

/**
 * A call with options for the name it is output under.
 */
public class AliasedFunction extends FunctionCallExpression {
  /**
   * Options for the output name, kept apart from the call's own options passed to the base.
   */
  private final Hashtable<String, Object> aliasOptions;

  public AliasedFunction(String name, String alias, ParameterList arguments, boolean generated,
      Hashtable<String, Object> options, Hashtable<String, Object> aliasOptions) {
    super(name, alias, arguments, generated, options);
    this.aliasOptions = aliasOptions;
  }

  public Hashtable<String, Object> getAliasOptions() {
    return aliasOptions;
  }
}
