package ObroRex;

import java.util.Locale;

/**
 * A REST request run for a statement, the base of the provider's REST commands; the stage that
 * runs one sets its fields. A read (SELECT) runs RestDataSource over the statement, with the
 * reader's request filter as {@link #paging} and each mapped row handed to {@link #handle}. A
 * write sends the operation's method (other:&lt;op&gt;method) with {@link #body} to
 * {@link #path}, each element of the answer at other:&lt;op&gt;repeatelementxpath mapped to the
 * columns and handed to {@link #addRecord}.
 */
public class RestCommand extends Query {
  protected QueryType operation;
  protected QueryDefinition definition;
  protected ContextConfig config;
  protected ObjectKind scope;
  protected ConnectionContext context;
  protected QueryStatement statement;
  protected String path;
  protected String body;
  protected ParentScope parentScope;
  protected ResultWriter writer;
  protected QueryState queryState;
  protected TestContext endpoint;
  protected SearchQueryProcessor paging;

  public RestCommand() {
    super(null);
  }

  public Query asQuery() {
    return this;
  }

  /** A row of a read; written as it is. */
  public void handle(ResultWriter out) throws DataException {
    out.writeRow();
  }

  /** A row of a write's answer; written as it is. */
  public void addRecord(ResultWriter out) throws ProcessingException {
    out.writeRow();
  }

  public void execute() throws ProcessingException {
    RestDataSource source = new RestDataSource() {
      @Override
      public void executeRequest() throws DataException {
        // paging is set here, when the source runs its request, not before.
        paging = queryProcessor;
        super.executeRequest();
      }

      @Override
      public void onRow(ResultWriter out) throws DataException {
        // Reads hand their rows to handle, and writes hand them to addRecord.
        if (operation == SqlOperation.SELECT) {
          handle(out);
          return;
        }
        try {
          addRecord(out);
        } catch (DataException e) {
          throw e;
        } catch (ProcessingException e) {
          throw new DataException(e.getMessage(), e);
        }
      }
    };
    // A read ends after open; the write setup below never applies to it.
    if (operation == SqlOperation.SELECT) {
      source.open(context, statement.getParsedQuery().getRoot(), new StatementContext(writer, statement));
      return;
    }
    // Lower-cased with ROOT, so INSERT gives "other:insertmethod" under any default locale.
    String op = operation.toString().toLowerCase(Locale.ROOT);
    source.writer = writer;
    source.columns = config;
    source.repeatXpath = definition.getProperty("other:" + op + "repeatelementxpath");
    ResponseMapper mapper = source.createMapper();
    endpoint = GitHubApiUtils.newRequest(context, GitHubApiUtils.ApiType.REST, path);
    RequestRunner runner = new RequestRunner(endpoint, mapper);
    try {
      runner.setBody(body);
      runner.execute(definition.getProperty("other:" + op + "method"));
    } catch (DataException e) {
      // GitHub refused the write (4xx): the error is this row's, so a batch goes on with the next
      throw e.setFatal(e.getDetail().getCode() / 100 != 4);
    } finally {
      // Closed whether or not the write failed; the mapper's mappings are dropped too.
      runner.close();
      if (mapper != null) {
        mapper.close();
      }
    }
  }
}
