/*
 * Builds, for one project custom field, the GraphQL path, the models and the column metadata used
 * by a generated child view and by the item table. The constructor picks, by data type, a path
 * fragment, a common-model flag, a scalar flag, an optional model list and one main column; text
 * is the fallback. Iteration fields may also get extra column properties. describe produces the
 * view template with a cursor pagination descriptor, toColumn makes the single main column, and
 * buildColumns merges common-model or ItemId columns with model columns or the main column. All
 * state is set in the constructor and only read afterwards.
 */
package ObroRex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Maps one GitHub Projects V2 custom field type to the underlying GitHub schema usage and generated column shape.
 * The mapper owns the data-type specific path, model, pagination, description, and argument metadata.
 */

public class ProjectFieldMapping {
    /**
     * Fragment under the project item node, ending in "/"; describe prepends "/node/... on
     * ProjectV2Item/" to it.
     */
    private String path;
    private boolean useCommonModel;
    private boolean scalar;
    /**
     * Name, relative path, description and SQL type of the one column toColumn builds;
     * buildColumns uses it only when there is no model list.
     */
    private String mainColumn;
    private String relativePath;
    private String description;
    private int sqlType;
    private ModelList model;
    /**
     * Decides whether toColumn names the column after the field itself and adds the item-table
     * properties.
     */
    private final boolean topLevel;
    private final String fieldName;
    /**
     * Trimmed, upper-cased copy of the type, read by connectionTypeName and toColumn.
     */
    private final String dataType;
    /**
     * Flat list of alternating property keys and values; set only for iteration fields given
     * non-empty settings.
     */
    private ArrayList<String> extraArgs;

    /**
     * Configures one GitHub Projects V2 field using the custom field data type and optional iteration filter.
     */

    public ProjectFieldMapping(String fieldName, String type, String iterationSettings, boolean topLevel) {
        this.topLevel = topLevel;
        this.fieldName = fieldName;
        this.dataType = StringUtil.toUpper(StringUtil.trim(type));

        ModelList reviewerModels;
        // The switch matches the raw type text, so only exact upper-case names pick a branch; any
        // other value takes the text mapping.
        switch(type) {
            case "ASSIGNEES":
                this.configureSource("fieldValueByName/... on ProjectV2ItemFieldUserValue/users/edges/node/", false, true, new ModelList("MODEL_USERS.RSD"));
                this.configureColumn("Login", "login", "The username used to login.", Types.VARCHAR);
                break;
            case "LABELS":
                this.configureSource("fieldValueByName/... on ProjectV2ItemFieldLabelValue/labels/edges/node/", false, true, new ModelList("REPOSITORY_LABELS.RSD"));
                this.configureColumn("Name", "name", "Identifies the label name.", Types.VARCHAR);
                break;
            case "NUMBER":
                this.configureSource("fieldValueByName/... on ProjectV2ItemFieldNumberValue/", true, false, null);
                this.configureColumn("Number", "number", "Number as a float.", Types.DOUBLE);
                break;
            case "ITERATION":
                this.configureSource("fieldValueByName/... on ProjectV2ItemFieldIterationValue/", true, false, new ModelList("MODEL_FIELDVALUEITERATION.RSD"));
                this.configureColumn("Title", "title", "The tile of the iteration.", Types.VARCHAR);
                this.setIterationFilter(iterationSettings);
                break;
            case "DATE":
                this.configureSource("fieldValueByName/... on ProjectV2ItemFieldDateValue/", true, false, null);
                this.configureColumn("Date", "date", "Date value for the field.", Types.DATE);
                break;
            case "LINKED_PULL_REQUESTS":
                this.configureSource("fieldValueByName/... on ProjectV2ItemFieldPullRequestValue/pullRequests/edges/node/", false, true, new ModelList("REPOSITORY_PULLREQUESTS.RSD"));
                this.configureColumn("Number", "number", "Identifies the pull request number.", Types.INTEGER);
                break;
            case "MILESTONE":
                this.configureSource("fieldValueByName/... on ProjectV2ItemFieldMilestoneValue/milestone/", false, false, new ModelList("REPOSITORY_MILESTONES.RSD"));
                this.configureColumn("Title", "title", "Identifies the title of the milestone.", Types.VARCHAR);
                break;
            case "SINGLE_SELECT":
                this.configureSource("fieldValueByName/... on ProjectV2ItemFieldSingleSelectValue/", true, false, new ModelList("MODEL_FIELDVALUESINGLESELECT.RSD"));
                this.configureColumn("Name", "name", "The name of the selected single select option.", Types.VARCHAR);
                break;
            default:
                this.configureSource("fieldValueByName/... on ProjectV2ItemFieldTextValue/", true, false, null);
                this.configureColumn("Text", "text", "Text value of a field.", Types.VARCHAR);
                break;
            // The five reviewer models share one list; only the node model is added with true as
            // its last argument.
            case "REVIEWERS":
                reviewerModels = new ModelList();
                reviewerModels.add("MODEL_NODE.RSD", "... on Node/", "Node", true);
                reviewerModels.add("MODEL_USERS.RSD", "... on User/", "User", false);
                reviewerModels.add("MODEL_BOT.RSD", "... on Bot/", "Bot", false);
                reviewerModels.add("INFORMATION_ORGANIZATIONMANNEQUINS.RSD", "... on Mannequin/", "Mannequin", false);
                reviewerModels.add("INFORMATION_ORGANIZATIONTEAMS.RSD", "... on Team/", "Team", false);
                this.configureSource("fieldValueByName/... on ProjectV2ItemFieldReviewerValue/reviewers/nodes/", false, true, reviewerModels);
                this.configureColumn("Login", "login", "The username.", Types.VARCHAR);
                break;
            case "REPOSITORY":
                this.configureSource("fieldValueByName/... on ProjectV2ItemFieldRepositoryValue/repository/", false, false, new ModelList("INFORMATION_REPOSITORIES.RSD"));
                this.configureColumn("NameWithOwner", "nameWithOwner", "The repository's name with owner.", Types.VARCHAR);
        }

    }

    private void configureSource(String path, boolean useCommonModel, boolean scalar, ModelList model) {
        this.path = path;
        this.useCommonModel = useCommonModel;
        this.scalar = scalar;
        this.model = model;
    }

    private void configureColumn(String mainColumn, String relativePath, String description, int sqlType) {
        this.mainColumn = mainColumn;
        this.relativePath = relativePath;
        this.description = description;
        this.sqlType = sqlType;
    }

    /**
     * Leaves extraArgs null when there are no settings, which makes toColumn skip the extra
     * properties.
     */
    private void setIterationFilter(String settings) {
        if (!StringUtil.isEmpty(settings)) {
            JsonReader reader = new JsonReader();
            reader.setBuildDom(true);
            reader.setInput(settings);
            reader.parse();
            reader.setXPath("/json/");
            this.extraArgs = new ArrayList();
            this.extraArgs.add("other:projectiterationfieldcurrentiteration");
            // The value is the child count under the JSON root plus one, so a root with 3 children
            // stores "4".
            this.extraArgs.add(StringUtil.fromInt(reader.getCount() + 1));
        }

    }

    /**
     * Builds the view template. The required name argument carries the field name, and the
     * pagination descriptor is derived from the full item path.
     */
    public QueryTemplate.Builder describe(SchemaInfo schema) {
        QueryTemplate.Builder template = new QueryTemplate.Builder();
        template.setType("VIEW");
        template.setPrefix("Lists information and values of the '" + this.fieldName + "' field for the project items.");
        template.putValue("other:itemschildtablesourcefieldname", this.fieldName);
        template.putValue("other:itemschildtablesourcefielddatatype", this.dataType);
        String fullPath = "/node/... on ProjectV2Item/" + this.path;
        template.putValue("other:possiblePaths", "{'path':'" + fullPath + "'}");
        template.putValue("other:requiredArguments", ProjectItemsExporter.buildArgument("name", this.fieldName, 3, null));
        template.putValue("other:paginationObjects", this.buildPagination(fullPath));
        template.setAlias(schema.getCatalog());
        template.setSuffix(schema.getSchema());
        return template;
    }

    private String buildPagination(String fullPath) {
        String[] parts = StringUtil.split(fullPath, true, "/", true);
        // depth is the index of the "edges" or "nodes" segment in the split path, and the
        // connection is the segment before it, for example "users" for assignees. This needs a
        // path that contains one of those segments.
        int depth = Math.max(StringUtil.indexOf(parts, "edges"), StringUtil.indexOf(parts, "nodes"));
        String connectionName = parts[depth - 1];
        String typeName = this.connectionTypeName();
        return "{'" + connectionName + "':{'cursorPath':'after','cursorType':'String','pageSizeArgumentPath':'first','pageSizeArgumentType':'Int','depth':'" + depth + "','paginationType':'Cursor','isConnection':'True','fields':[{'name':'edges','type':'[" + typeName + "Edge]'},{'name':'nodes','type':'[" + typeName + "]'},{'name':'pageInfo','type':'PageInfo!'}],'pageInfo':['endCursor','hasNextPage','hasPreviousPage','startCursor']}}";
    }

    /**
     * Names the GraphQL node type used in the edges and nodes field types of the pagination
     * descriptor; types without a case give null.
     */
    private String connectionTypeName() {
        switch(this.dataType) {
            case "ASSIGNEES":
                return "User";
            case "LABELS":
                return "Label";
            case "LINKED_PULL_REQUESTS":
                return "PullRequest";
            case "REVIEWERS":
                return "RequestedReviewer";
            default:
                return null;
        }
    }

    public boolean isScalar() {
        return this.scalar;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public ColumnMetadata.ColumnMetadataBuilder toColumn(QueryDefinition query) {
        ColumnMetadata.ColumnMetadataBuilder column = new ColumnMetadata.ColumnMetadataBuilder();
        column.setName(this.mainColumn);
        // Top-level columns and non-scalar ones use the field path plus the relative path, for
        // example ".../ProjectV2ItemFieldNumberValue/number". Scalar child columns keep only the
        // relative part, such as "login".
        String columnPath = this.topLevel || !this.scalar ? this.path + this.relativePath : this.relativePath;
        column.setProperty("other:relativePath", columnPath);
        column.setDescription(this.description);
        if (this.scalar) {
            // Scalar fields always use VARCHAR whatever type was configured.
            column.setDataType(DataTypes.nameOf(Types.VARCHAR));
        } else {
            column.setDataType(DataTypes.nameOf(this.sqlType));
        }

        Iterator iterator;
        String key;
        // At top level the column takes the field's own name. A scalar one also points to its
        // child table and to the matching main columns there; reviewers map to four login and name
        // columns.
        if (this.topLevel) {
            column.setName(this.fieldName);
            if (this.scalar) {
                column.setProperty("other:projectitemscorrespondingmaincolumns", !StringUtil.equalsIgnoreCase(this.dataType, "REVIEWERS") ? this.mainColumn : "UserLogin,BotLogin,MannequinLogin,TeamName");
                column.setProperty("other:projectitemscorrespondingtable", ProjectItemsExporter.toCamelCase("Item" + this.fieldName));
            }

            if (this.extraArgs != null) {
                iterator = this.extraArgs.iterator();

                // extraArgs holds key/value pairs
                while(iterator.hasNext()) {
                    key = (String)iterator.next();
                    // Reads two items per pass, which works because setIterationFilter always adds
                    // a key and its value together.
                    column.setProperty(key, (String)iterator.next());
                }
            }
        } else if (!this.scalar) {
            // Non-scalar child columns are prefixed with the field name, so a field "Points" of
            // type NUMBER gives "PointsNumber".
            column.setName(this.fieldName + column.name);
        }

        // Only non-scalar columns get the field name as their required argument.
        applyTableInfo(column, query, null, this.scalar ? null : this.fieldName);
        return column;
    }

    /**
     * Copies catalog, schema and table from the query. It sets the path and the required argument
     * only when they are non-empty, and always marks the column read-only.
     */
    private static void applyTableInfo(ColumnMetadata.ColumnMetadataBuilder column, QueryDefinition query, String path, String argumentName) {
        column.setCatalog(query.getCatalog());
        column.setSchema(query.getSchema());
        column.setTable(query.getTable());
        if (!StringUtil.isEmpty(path)) {
            column.setProperty(StringUtil.normalizeKey("other:relativePath"), path);
        }

        if (!StringUtil.isEmpty(argumentName)) {
            column.setProperty(StringUtil.normalizeKey("other:requiredArguments"), ProjectItemsExporter.buildArgument("name", argumentName, 1, null));
        }

        column.setReadOnly(true);
    }

    /**
     * Builds the GitHub metadata columns required to expose this field in generated ProjectItems child tables.
     */

    public ArrayList<ColumnMetadata.ColumnMetadataBuilder> buildColumns(ConnectionContext connection, QueryDefinition query, boolean allowKeys) throws DataException {
        // Columns are added in order: common-model columns, or an ItemId key for scalar fields,
        // then the model columns or the single main column. Mappings with neither flag set, such
        // as milestone and repository, start straight with their model columns.
        ArrayList columns = new ArrayList();
        if (this.useCommonModel) {
            columns.addAll(buildModelColumns(connection, query, "MODEL_FIELDVALUECOMMON.RSD", this.fieldName, this.path, this.fieldName, allowKeys));
        } else if (this.scalar) {
            columns.add(idColumn(query, true));
        }

        if (this.model != null) {
            // Scalar fields pass an empty argument, so applyTableInfo adds no required argument
            // and names get only the model prefix.
            String argumentName = this.scalar ? "" : this.fieldName;

            for(int index = 0; index < this.model.size(); ++index) {
                String modelName = this.model.getModel(index);
                String prefix = this.model.getPrefix(index);
                String modelPath = this.model.getPath(index);
                // A model may supply key columns only when both the caller and that model entry
                // allow keys.
                boolean modelAllowsKeys = allowKeys && this.model.allowsKeys(index);
                // Scalar fields use each model's own path; the others nest every model's columns
                // under the field path.
                String basePath = this.scalar ? modelPath : this.path;
                columns.addAll(buildModelColumns(connection, query, modelName, prefix + argumentName, basePath, argumentName, modelAllowsKeys));
            }
        } else {
            columns.add(this.toColumn(query));
        }

        return columns;
    }

    /**
     * Builds the synthetic ItemId key column used by project child tables.
     */

    public static ColumnMetadata.ColumnMetadataBuilder idColumn(QueryDefinition query, boolean filterable) {
        ColumnMetadata.ColumnMetadataBuilder column = new ColumnMetadata.ColumnMetadataBuilder();
        applyTableInfo(column, query, null, null);
        column.setName("ItemId");
        column.setKey(true);
        column.setDescription("The ID of the item.");
        column.setProperty("other:relativePath", "id");
        // Only the filterable variant carries the filter, argument type, depth and mirror
        // properties; buildColumns asks for it when it adds ItemId.
        if (filterable) {
            column.setProperty("other:filter", "id:=");
            column.setProperty("other:argumentType", "ID!");
            column.setProperty("other:depth", "1");
            column.setProperty("other:mirror", StringUtil.fromBoolean(true));
        }

        return column;
    }

    /**
     * Customizes model columns for one field value shape, rewriting names and structural GitHub paths.
     */

    public static ArrayList<ColumnMetadata.ColumnMetadataBuilder> buildModelColumns(ConnectionContext connection, QueryDefinition query, String modelName, String namePrefix, String basePath, String argumentName, boolean allowKeys) throws DataException {
        // A null prefix or base path is treated as empty.
        String prefix = StringUtil.defaultIfNull(namePrefix, "");
        String pathPrefix = StringUtil.defaultIfNull(basePath, "");
        ObjectKind kind = GitHubSchemaProvider.typeFromPrefix(modelName);
        ArrayList result = new ArrayList();
        ArrayList modelColumns = MetadataHelper.getColumns(query.getTable(), modelName, connection);

        for(int index = 0; index < modelColumns.size(); ++index) {
            ColumnMetadata.ColumnMetadataBuilder column = (ColumnMetadata.ColumnMetadataBuilder)modelColumns.get(index);
            Hashtable properties = column.properties;
            // Skips hidden and pseudo columns and any column with a mirror or depth property, such
            // as a filterable ItemId column built by idColumn.
            if (!column.hidden && !column.pseudo && StringUtil.isEmpty((String)properties.get("other:mirror")) && StringUtil.isEmpty((String)properties.get("other:depth"))) {
                ProjectViewLoader.removeExcludedKeys(properties);
                String columnPath = (String)properties.get(StringUtil.normalizeKey("other:relativePath"));
                column.setName(prefixName(prefix, column.name));
                String relatedView;
                // Model kinds other than NONE and PROJECT get an empty related view; the others
                // are qualified against the query.
                if (kind != ObjectKind.NONE && kind != ObjectKind.PROJECT) {
                    relatedView = "";
                } else {
                    relatedView = ProjectViewLoader.qualifiedName(column.relatedObject, query);
                }

                column.setRelatedView(relatedView);
                // The column path is the base path followed by the model column's own relative
                // path.
                applyTableInfo(column, query, pathPrefix + columnPath, argumentName);
                // When keys are not allowed, a key column becomes unique instead of being dropped.
                if (!allowKeys && column.key) {
                    column.setKey(false);
                    column.setUnique(true);
                }

                result.add(column);
            }
        }

        return result;
    }

    /**
     * With prefix "User": "Login" becomes "UserLogin", "UserId" stays as it is because an
     * upper-case letter follows the prefix, "Username" becomes "UserUsername", and "User" becomes
     * "UserUser".
     */
    private static String prefixName(String prefix, String name) {
        if (StringUtil.isEmpty(prefix)) {
            return name;
        } else if (!name.startsWith(prefix)) {
            return prefix + name;
        } else {
            int length = prefix.length();
            return length < name.length() && !Character.isUpperCase(name.charAt(length)) ? prefix + name : name;
        }
    }
}
