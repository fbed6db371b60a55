package ObroRex;

/**
 * A type as written: its name and the arguments in parentheses, {@code VARCHAR(20)}.
 */
public class TypeSpec {
  private final String name;
  private final String[] arguments;

  TypeSpec(String name, String[] arguments) {
    this.name = name;
    // The arguments keep their written text, e.g. {"20"} for VARCHAR(20).
    this.arguments = arguments;
  }

  public String getName() {
    return name;
  }

  public String[] getArguments() {
    return arguments;
  }
}
