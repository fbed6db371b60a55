package ObroRex;

/**
 * The GraphQL mutation behind a stored procedure. The shipped procedures run on REST or are
 * reads, so none has one.
 */
public class ProcedureNames {
  /** The mutation path of the procedure, or null when it has none. */
  public static String getMutationPath(String procedure) {
    // Returns null for every name, a null name included.
    return null;
  }
}
