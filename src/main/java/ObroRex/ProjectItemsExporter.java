/*
 * Writes table metadata for a GitHub schema object kind, one row per matching .rsd template. For a
 * project, the PROJECT_ITEMS template becomes several tables: Items, an unfiltered ItemsView, one
 * table per scalar project field and one per saved project view, all named against a shared set of
 * taken names. Other project templates get login and number arguments. For a repository, owner and
 * repository name are appended to the template's required-arguments string before its metadata is
 * written.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

public class ProjectItemsExporter extends ViewExporter {
    /**
     * Repository tables that take both owner and name arguments; addOwnerArguments looks template
     * names up here, and Issues is handled on its own with a search query.
     */
    private static final String[] TABLE_NAMES = new String[]{"Branches", "Labels", "CommitComments", "Commits", "IssueComments", "IssueAssignees", "IssueSuggestedActors", "IssueAssignedActors", "Forks", "Milestones", "PullRequests", "PullRequestReviews", "PullRequestCommits", "PullRequestFiles", "PullRequestAssignedActors", "PullRequestSuggestedActors", "Releases", "ReleaseAssets", "Topics", "Watchers", "IssuesNonSearch", "MentionableUsers", "AssignableUsers", "Stargazers", "MergeQueues", "MergeQueueEntries", "Collaborators", "Environments", "IssuePullRequests", "IssueTypes", "VulnerabilityAlerts"};

    @Override
    protected ArrayList<QueryTemplate.Builder> listFiles(ConnectionContext connection, ProjectContext project, ObjectKind kind) {
        return MetadataHelper.getTables(project.getCatalog(), project.getSchema(), GitHubSchemaProvider.schemaNameOf(kind) + "%.rsd", connection);
    }

    @Override
    protected void processView(ResultWriter writer, ConnectionContext connection, ProjectContext project, ObjectKind kind, QueryTemplate.Builder builder, QueryTemplate template, String ownerName, String repoName) throws DataException {
        Hashtable tableMetadata = template.getValues();
        String templateName = template.getName();
        String fileName = (String)tableMetadata.get("rsb:filename");
        // Only PROJECT kind can expand into items tables and only REPOSITORY gets owner arguments;
        // any other kind has its template written unchanged.
        if (kind == ObjectKind.PROJECT) {
            // The template's file name, not its table name, selects the expansion, compared
            // ignoring case.
            if (StringUtil.equalsIgnoreCase(fileName, "PROJECT_ITEMS.RSD")) {
                this.addProjectItems(project, builder, writer);
            } else {
                setRequiredArguments(connection, project, builder);
                MetadataHelper.fillTableMetadata(template, writer);
            }
        } else {
            if (kind == ObjectKind.REPOSITORY) {
                addOwnerArguments(templateName, builder, template.getValue(StringUtil.normalize("other:requiredArguments")), ownerName, repoName);
            }

            MetadataHelper.fillTableMetadata(template, writer);
        }

    }

    private void addProjectItems(ProjectContext project, QueryTemplate.Builder builder, ResultWriter writer) throws DataException {
        HashSet takenTableNames = new HashSet();
        takenTableNames.add(StringUtil.normalize("Items"));
        takenTableNames.add(StringUtil.normalize("StatusUpdates"));
        ConnectionContext connection = (ConnectionContext)writer.getObject("connection");
        // Arguments go on builder before any clone is made, so ItemsView and every saved-view
        // table start with them.
        setRequiredArguments(connection, project, builder);
        MetadataHelper.fillTableMetadata(builder.build(), writer);
        QueryTemplate.Builder fullItemsBuilder = (QueryTemplate.Builder)builder.clone();
        takenTableNames.add(StringUtil.normalize("ItemsView"));
        fullItemsBuilder.putValue("rsb:filename", "");
        fullItemsBuilder.setName("ItemsView");
        fullItemsBuilder.setPrefix("This view has no filter and includes all project view fields.");
        MetadataHelper.fillTableMetadata(fullItemsBuilder.build(), writer);
        // Field tables are named before saved views, so field tables claim names from
        // takenTableNames first.
        addItemViews(project, writer, connection, takenTableNames);
        addProjectViews(project, builder, writer, connection, takenTableNames);
    }

    private static void addProjectViews(ProjectContext project, QueryTemplate.Builder builder, ResultWriter writer, ConnectionContext connection, HashSet<String> takenTableNames) throws DataException {
        // Reads the project's saved views by project number with a SQL query over the same
        // connection; each view row becomes one table built from a new clone of builder.
        for (PropertySet projectView : GitHubApiUtils.executeQuery(StringUtil.format("SELECT [Id], [Name], [Filter], [SortByFieldName], [SortByFieldDirection] FROM [Information].[ProjectViews] WHERE ProjectNumber='{0}'", project.getProperty("other:projectnumber")), connection)) {
            QueryTemplate.Builder viewBuilder = (QueryTemplate.Builder) builder.clone();
            viewBuilder.putValue("rsb:filename", "");
            // Two views with the same name must not yield the same table name, so each view name
            // goes through uniqueName against the shared set.
            String sheetName = StringUtil.uniqueName(takenTableNames, projectView.get("Name"), true);
            viewBuilder.setName(sheetName);
            viewBuilder.putValue("other:projectviewid", projectView.get("Id"));

            String filter = projectView.get("Filter");

            // Views whose filter cannot be parsed are skipped unless every error must be raised
            try {
                // The filter is parsed only to check it; the parser and its result are then
                // dropped.
                FilterParser filterParser = new FilterParser(sheetName, filter, new FilterTokenizer(filter).tokenize(), null, connection);
                filterParser.parseAll();
            } catch (DataException exception) {
                if (ConnectionUtil.getErrorLevel((ConnectionBase) connection) == ErrorLevel.All) {
                    throw exception;
                }

                // The error is reported to writer and the loop moves on, so only this view is
                // missing from the output.
                GitHubErrorHandler.handleErrorSimple(writer, connection, null, exception, true, false);
                continue;
            }

            String sortByFieldsName = projectView.get("SortByFieldName");
            String sortByFieldsDirections = projectView.get("SortByFieldDirection");
            // Builds the table description. For example, filter 'is:open' with sort field 'Title'
            // and direction 'ASC' gives "This view has a filter of 'is:open', and is order by the
            // following fields 'Title' in the corresponding order 'ASC'."; no filter and no sort
            // gives "This view has no filter."
            String prefix = "This view has ";
            if (!StringUtil.isNullOrEmpty(filter)) {
                prefix += "a filter of '" + filter + "'";
                viewBuilder.putValue("other:projectviewfilter", filter);
            } else {
                prefix += "no filter";
            }

            // The sort direction is stored only next to a non-empty sort field; a direction on its
            // own is dropped.
            if (!StringUtil.isNullOrEmpty(sortByFieldsName)) {
                prefix += ", and is order by the following fields '" + sortByFieldsName + "' in the corresponding order '" + sortByFieldsDirections + "'";
                viewBuilder.putValue("other:projectviewsortbyfieldsname", sortByFieldsName);
                viewBuilder.putValue("other:projectviewsortbyfieldsdirection", sortByFieldsDirections);
            }

            viewBuilder.setPrefix(prefix + ".");
            MetadataHelper.fillTableMetadata(viewBuilder.build(), writer);
        }

    }

    private static void addItemViews(ProjectContext project, ResultWriter writer, ConnectionContext connection, HashSet<String> takenTableNames) throws DataException {
        for (ProjectFieldMapping field : ProjectViewLoader.buildFieldMappings(connection, project)) {
            if (field.isScalar()) {
                QueryTemplate.Builder fieldViewBuilder = field.describe(project);
                // Example: field 'Due_Date' gives 'ItemDue_Date', which toCamelCase turns into
                // 'itemdueDate' before it is made unique; field 'Status' gives 'itemstatus'.
                String sheetName = StringUtil.uniqueName(takenTableNames, toCamelCase("Item" + field.getFieldName()), true);
                fieldViewBuilder.setName(sheetName);
                MetadataHelper.fillTableMetadata(fieldViewBuilder.build(), writer);
            }
        }

    }

    private static void addOwnerArguments(String templateName, QueryTemplate.Builder builder, String requiredArguments, String ownerName, String repoName) {
        // Listed tables get owner and then name appended; Issues gets a single query argument of
        // the form repo:"owner/name"; any other template keeps its arguments as they are.
        if (StringUtil.arrayContains(TABLE_NAMES, templateName, true)) {
            requiredArguments = buildArgument("owner", ownerName, 1, requiredArguments);
            requiredArguments = buildArgument("name", repoName, 1, requiredArguments);
        } else if (StringUtil.equalsIgnoreCase("Issues", templateName)) {
            requiredArguments = buildArgument("query", "repo:\"" + ownerName + "/" + repoName + "\"", 1, requiredArguments);
        }

        // When there were no arguments and none were added, nothing is written and the template's
        // own value stays.
        if (!StringUtil.isNullOrEmpty(requiredArguments)) {
            builder.putValue(StringUtil.normalize("other:requiredArguments"), requiredArguments);
        }

    }

    private static void setRequiredArguments(ConnectionContext connection, ProjectContext project, QueryTemplate.Builder builder) throws DataException {
        // Two arguments: login, from the connection's owner, at depth 1, and the project number at
        // depth 3.
        builder.putValue("other:requiredArguments", "{'arguments':[{'name':'login','value':'" + GitHubApiUtils.getOwnerLogin(connection) + "','type':'string','ArgumentType':'String!','depth':'1'},{'name':'number','value':'" + project.getProperty("other:projectnumber") + "','type':'integer','ArgumentType':'Int!','depth':'3'}]}");
    }

    /**
     * Adds one string argument to a required-arguments string that uses single quotes, or creates
     * the whole wrapper when the string is null or empty. The value is escaped before it is
     * inserted.
     */
    public static String buildArgument(String name, String value, int depth, String requiredArguments) {
        value = StringUtil.escape(value, false);
        if (!StringUtil.isNullOrEmpty(requiredArguments)) {
            // +1 keeps the last '}' and drops the ']' and anything after it. For example,
            // {'arguments':[{'name':'a'}]} becomes
            // {'arguments':[{'name':'a'},{'name':'owner',...}]}. With no '}]' in the string the
            // index becomes 0 and the result starts with the comma.
            int closeIndex = requiredArguments.lastIndexOf("}]");
            ++closeIndex;
            requiredArguments = requiredArguments.substring(0, closeIndex) + ",{'name':'" + name + "','value':'" + value + "','type':'string','ArgumentType':'String!','depth':'" + depth + "'}]}";
        } else {
            requiredArguments = "{'arguments':[{'name':'" + name + "','value':'" + value + "','type':'string','ArgumentType':'String!','depth':'" + depth + "'}]}";
        }

        return requiredArguments;
    }

    /**
     * Lower-cases the whole string, removes underscores and upper-cases only the letter after each
     * underscore, for example 'ItemDue_Date' becomes 'itemdueDate'. Null or empty input is
     * returned as it is.
     */
    public static String toCamelCase(String s) {
        if (StringUtil.isNullOrEmpty(s)) {
            return s;
        } else {
            s = StringUtil.lowerCase(s);
            StringBuilder result = new StringBuilder();
            boolean nextUpper = false;
            char[] chars = s.toCharArray();

            for (int i = 0; i < chars.length; ++i) {
                char c = chars[i];
                if (nextUpper) {
                    c = StringUtil.upperCase(c);
                    nextUpper = false;
                }

                // Each underscore arms nextUpper again, so runs of underscores collapse ('a__b'
                // gives 'aB'), and a trailing underscore just disappears.
                if (c == '_') {
                    nextUpper = true;
                } else {
                    result.append(c);
                }
            }

            return result.toString();
        }
    }
}
