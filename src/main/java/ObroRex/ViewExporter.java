package ObroRex;

import java.util.ArrayList;

/**
 * Lists the tables and views of a schema (the rows of sys_tables): the definition files of the
 * schema's kind, each written by {@link #processView}.
 */
public abstract class ViewExporter {
  protected abstract ArrayList<QueryTemplate.Builder> listFiles(ConnectionContext connection, ProjectContext project, ObjectKind kind);

  protected abstract void processView(ResultWriter writer, ConnectionContext connection, ProjectContext project, ObjectKind kind,
      QueryTemplate.Builder builder, QueryTemplate template, String ownerName, String repoName) throws DataException;

  /** Writes one row per table of the schema into the writer, which carries the connection. */
  public void export(ResultWriter writer, ConnectionContext connection, ProjectContext project) throws DataException {
    // The schema name decides which kind of object is listed.
    ObjectKind kind = GitHubSchemaProvider.typeFromSchemaName(project.getSchema());
    // The owner login is looked up only for repository schemas; every other kind passes null.
    String owner = kind == ObjectKind.REPOSITORY ? GitHubApiUtils.getOwnerLogin(connection) : null;
    String repo = project.getProperty("other:repositoryname");
    for (QueryTemplate.Builder builder : listFiles(connection, project, kind)) {
      // Each builder is built once here; the builder and its template go to processView together.
      processView(writer, connection, project, kind, builder, builder.build(), owner, repo);
    }
  }
}
