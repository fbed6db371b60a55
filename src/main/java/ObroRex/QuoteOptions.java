package ObroRex;

/**
 * How a formatter writes names and parameters: the identifier format ({@code "%s"} or
 * {@code [%s]}) and the parameter format ({@code @{0}}). The first flag says whether names are
 * quoted at all.
 */
public class QuoteOptions {
  private final String identifierFormat;
  private final String parameterFormat;
  private final boolean quoteNames;

  public QuoteOptions(String identifierFormat, String parameterFormat, boolean... flags) {
    this.identifierFormat = identifierFormat;
    this.parameterFormat = parameterFormat;
    // With no flags, names are quoted; only an explicit false first flag turns quoting off.
    this.quoteNames = flags.length == 0 || flags[0];
  }

  /** The opening and closing quote of a name. */
  public String[] getQuoteTokens() {
    int at = identifierFormat.indexOf("%s");
    // For example, "[%s]" gives "[" and "]". A format without %s makes indexOf return -1 and
    // substring throw. The tokens ignore quoteNames.
    return new String[] {identifierFormat.substring(0, at), identifierFormat.substring(at + 2)};
  }

  /** A name, already escaped, in its quotes. */
  public String format(String name) {
    return quoteNames ? String.format(identifierFormat, name) : name;
  }

  /** A named parameter's marker. */
  String formatParameter(String name) {
    // For example, "@{0}" with "id" gives "@id".
    return parameterFormat.replace("{0}", name);
  }
}
