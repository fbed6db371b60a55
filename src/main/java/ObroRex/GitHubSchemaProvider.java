/*
 * Lists the schemas of a catalog as result rows: the fixed Information and Gist schemas, plus one
 * schema per repository and per project read from the Information.Repositories and
 * Information.Projects tables. initialize chooses which kinds to emit from the SchemaName
 * restriction, or from the connection default when that is absent. addRowsFor queries the
 * metadata, and addRow writes each row. Schema names carry their kind in a prefix,
 * Repository_<name> or Project_<number>_<title>; typeFromSchemaName and parseSchemaName decode
 * them, while schemaNameOf maps a kind back to its bare word.
 */
package ObroRex;

public class GitHubSchemaProvider implements SchemaProvider {
    @Override
    public void initialize(ConnectionContext connection, SourceLocation table, SchemaRequest sr) throws DataException {
        GitHubApiUtils.GitHubVersion githubVersion = GitHubApiUtils.getGitHubVersion(connection);
        ResultWriter rs = sr.getResultWriter();
        // The restriction takes precedence over the connection's catalog and schema.
        String catalogName = TextUtil.coalesce(rs.getRestriction("CatalogName"), connection.getCatalog());
        String schemaName = TextUtil.coalesce(rs.getRestriction("SchemaName"), connection.getSchema());
        if (TextUtil.isNullOrEmpty(schemaName) || TextUtil.areEqual(schemaName, "Information")) {
            // parseSchemaName("Information") returns a set whose Name is "Information", which
            // addRow's default branch writes as the schema name.
            addRow(rs, catalogName, parseSchemaName("Information"), ObjectKind.INFORMATION);
        }
        if (TextUtil.isNullOrEmpty(schemaName)) {
            // The Gist schema is left out when the version check reports GitHub Enterprise Cloud.
            if (githubVersion != GitHubApiUtils.GitHubVersion.GITHUB_ENTERPRISE_CLOUD) {
                addRow(rs, catalogName, parseSchemaName("Gist"), ObjectKind.GIST);
            }
            addRowsFor(rs, connection, ObjectKind.REPOSITORY, catalogName, null);
            addRowsFor(rs, connection, ObjectKind.PROJECT, catalogName, null);
        } else if (TextUtil.areEqual(schemaName, "Gist")) {
            if (githubVersion != GitHubApiUtils.GitHubVersion.GITHUB_ENTERPRISE_CLOUD) {
                addRow(rs, catalogName, parseSchemaName("Gist"), ObjectKind.GIST);
            }
        } else if (!TextUtil.areEqual(schemaName, "Information")) {
            // Any other name is typed by its prefix; typeFromSchemaName throws for an unknown
            // prefix, so invalid names fail here.
            addRowsFor(rs, connection, typeFromSchemaName(schemaName), catalogName, schemaName);
        }
    }

    private void addRowsFor(ResultWriter rs, ConnectionContext connection, ObjectKind type, String catalogName, String schemaName) throws DataException {
        // With a schema name, the query is filtered down to that one object; without one, every
        // object is listed in sorted order.
        boolean selectByName = !TextUtil.isNullOrEmpty(schemaName);
        SelectQuery query = new SelectQuery(null);
        ParameterList columns = new ParameterList();
        FilterExpression filter = null;
        ParameterList sortColumns = new ParameterList();
        if (type == ObjectKind.REPOSITORY) {
            query.setFrom(TableReference.of(catalogName, "Information", "Repositories").build());
            columns.add(new ColumnReference("Id"));
            columns.add(new ColumnReference("Name"));
            if (selectByName) {
                // For "Repository_octo" the filter becomes Name = "octo"; "Repository_" with
                // nothing after it has an empty name and is rejected.
                String repo = parseSchemaName(schemaName).get("Name");
                if (!TextUtil.isNullOrEmpty(repo)) {
                    filter = new Comparison(new ColumnReference("Name"), Operator.EQUAL, new Literal(LiteralType.STRING, repo));
                } else {
                    throw ErrorReport.wrap(ErrorBuilder.create("The schema name '{0}' is invalid.", schemaName).withCategory(ErrorCategory.METADATA).build());
                }
            } else {
                sortColumns.add(new SortItem(new ColumnReference("Name"), SortDirection.Asc, true, false));
            }
        } else if (type == ObjectKind.PROJECT) {
            query.setFrom(TableReference.of(catalogName, "Information", "Projects").build());
            columns.add(new ColumnReference("Id"));
            columns.add(new ColumnReference("Number"));
            columns.add(new ColumnReference("Title"));
            if (selectByName) {
                PropertySet props = parseSchemaName(schemaName);
                if (!TextUtil.isNullOrEmpty(props.get("Number"))) {
                    // For "Project_12_Roadmap" the filter is Number = 12, as a numeric literal,
                    // AND Title = "Roadmap". A name with no underscore after the prefix, or with
                    // one right after it, has no Number and is rejected.
                    filter = new BinaryCondition(new Comparison(new ColumnReference("Number"), Operator.EQUAL, new Literal(LiteralType.NUMBER, props.get("Number"))), LogicalOperator.And, new Comparison(new ColumnReference("Title"), Operator.EQUAL, new Literal(LiteralType.STRING, props.get("Title"))));
                } else {
                    throw ErrorReport.wrap(ErrorBuilder.create("The schema name '{0}' is invalid.", schemaName).withCategory(ErrorCategory.METADATA).build());
                }
            } else {
                sortColumns.add(new SortItem(new ColumnReference("Number"), SortDirection.Asc, true, false));
            }
        }
        query.setColumns(columns);
        query.setWhere(filter);
        query.setOrderBy(sortColumns);
        try {
            PropertySet[] rows = MetadataHelper.readRecords(new SourceLocation(query), connection);
            // A named schema that matches no row is reported as invalid, just as a malformed name
            // is.
            if (selectByName && rows.length == 0) {
                throw ErrorReport.wrap(ErrorBuilder.create("The schema name '{0}' is invalid.", schemaName).withCategory(ErrorCategory.METADATA).build());
            }
            for (PropertySet row : rows) {
                addRow(rs, catalogName, row, type);
            }
        } catch (Exception e) {
            // Both query failures and the invalid-name error thrown inside the try pass through
            // this handler.
            ErrorHandler.handle(null, null, null, e, null, false);
        }
    }

    /**
     * Each call writes one result row and ends it. Schema names are rebuilt in the form
     * parseSchemaName decodes: Number 12 with Title "Roadmap" gives "Project_12_Roadmap".
     */
    private void addRow(ResultWriter rs, String catalogName, PropertySet row, ObjectKind type) throws DataException {
        String schemaName;
        if (type == ObjectKind.REPOSITORY) {
            String repositoryName = row.get("Name");
            schemaName = TextUtil.format("Repository_{0}", repositoryName);
            rs.setValue("other:repositoryname", repositoryName);
            rs.setValue("other:repositoryid", row.get("Id"));
        } else if (type == ObjectKind.PROJECT) {
            String projectTitle = row.get("Title");
            schemaName = TextUtil.formatArray("Project_{0}_{1}", new String[]{row.get("Number"), projectTitle});
            rs.setValue("other:projectnumber", row.get("Number"));
            rs.setValue("other:projectid", row.get("Id"));
        } else {
            schemaName = row.get("Name");
        }
        rs.setValue("BaseCatalogName", catalogName);
        rs.setValue("BaseSchemaName", schemaName);
        rs.endRow();
    }

    /**
     * Information and Gist must match exactly, while the Repository_ and Project_ prefixes are
     * matched ignoring case; any other name throws a metadata error.
     */
    public static ObjectKind typeFromSchemaName(String schemaName) throws DataException {
        if (TextUtil.areEqual(schemaName, "Information")) {
            return ObjectKind.INFORMATION;
        }
        if (TextUtil.areEqual(schemaName, "Gist")) {
            return ObjectKind.GIST;
        }
        // The prefix is matched ignoring case; parseSchemaName strips it by its length, so it must
        // be exactly this long.
        if (TextUtil.startsWith(schemaName, "Repository_", true)) {
            return ObjectKind.REPOSITORY;
        }
        if (TextUtil.startsWith(schemaName, "Project_", true)) {
            return ObjectKind.PROJECT;
        }
        throw ErrorReport.wrap(ErrorBuilder.create("The schema name '{0}' is invalid.", schemaName).withCategory(ErrorCategory.METADATA).build());
    }

    /**
     * Checks prefixes on table names, each of which ends in an underscore, and returns NONE
     * instead of throwing when none matches.
     */
    public static ObjectKind typeFromPrefix(String tableName) {
        if (TextUtil.startsWith(tableName, "Information_", true)) {
            return ObjectKind.INFORMATION;
        }
        if (TextUtil.startsWith(tableName, "Gist_", true)) {
            return ObjectKind.GIST;
        }
        if (TextUtil.startsWith(tableName, "Repository_", true)) {
            return ObjectKind.REPOSITORY;
        }
        if (TextUtil.startsWith(tableName, "Project_", true)) {
            return ObjectKind.PROJECT;
        }
        return ObjectKind.NONE;
    }

    private static PropertySet parseSchemaName(String schemaName) throws DataException {
        PropertySet props = PropertySets.create();
        ObjectKind type = typeFromSchemaName(schemaName);
        if (type == ObjectKind.INFORMATION) {
            props.set("Name", "Information");
        } else if (type == ObjectKind.GIST) {
            props.set("Name", "Gist");
        } else if (type == ObjectKind.REPOSITORY) {
            props.set("Name", schemaName.substring("Repository_".length()));
        } else if (type == ObjectKind.PROJECT) {
            // project schema names have the form Project_<number>_<title>
            String projectSchemaName = schemaName.substring("Project_".length());
            // Only the first underscore splits the name, so titles may contain underscores:
            // "Project_3_my_board" gives Number "3" and Title "my_board".
            int separatorPos = projectSchemaName.indexOf("_");
            if (separatorPos > 0) {
                props.set("Number", projectSchemaName.substring(0, separatorPos));
                props.set("Title", projectSchemaName.substring(separatorPos + 1));
            }
        }
        return props;
    }

    /**
     * Returns the bare kind word without an underscore, and null for any other kind such as NONE.
     */
    public static String schemaNameOf(ObjectKind kind) {
        if (kind == ObjectKind.INFORMATION) {
            return "Information";
        }
        if (kind == ObjectKind.GIST) {
            return "Gist";
        }
        if (kind == ObjectKind.REPOSITORY) {
            return "Repository";
        }
        if (kind == ObjectKind.PROJECT) {
            return "Project";
        }
        return null;
    }
}
