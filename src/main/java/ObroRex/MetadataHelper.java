/*
 * Reads and writes schema metadata. Records are read by running a query through the connection's
 * query engine and turning each row into a PropertySet. Column and table discovery use
 * RemoteReader item descriptions: columns come from items whose info:type is data or input, tables
 * from every listed item whose file name passes an optional wildcard. Their info:* and other:*
 * values are mapped onto ColumnMetadata or QueryTemplate builders with defaults. The fill methods
 * write one metadata row into a ResultWriter that must carry the connection. Empty catalog and
 * schema names fall back to the connection's values. Column reads rethrow failures through
 * ErrorReport.wrap, while table discovery skips items that fail.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Metadata helpers used to introspect the system.
 */
public class MetadataHelper {
    /**
     * Copies the contents of one property set into another.
     * 
     * @param source
     *            source properties
     * @param target
     *            target properties
     */
    public static void copyProperties(PropertySet source, PropertySet target)
            throws DataException {
        // The target's parent is cleared and its context replaced by the source's before any value
        // is copied.
        target.setParent(null);
        target.setContext(source.getContext());
        for (String key : source.getKeys()) {
            // Each value of a multi-valued key is copied at its own index, so a key with three
            // values sets indexes 0, 1 and 2; keys absent from source stay as they were on target.
            for (int i = 0; i < source.getCount(key); i++)
                target.setValue(key, source.getValueAt(key, i), i);
        }
    }

    /**
     * Reads records from a resource located at the specified location.
     * 
     * @param resourceName
     *            the resource locator
     * @param currentConnection
     *            the request context
     * @return an array of PropertySet objects
     * @throws DataException
     */
    public static PropertySet[] readRecords(String resourceName,
            ConnectionContext currentConnection) throws DataException {
        // Parses the locator with SourceLocation.parse and delegates to the SourceLocation
        // overload.
        return readRecords(SourceLocation.parse(resourceName), currentConnection);
    }

    /**
     * Reads records from a specific schema object.
     * 
     * @param sourceLocation
     *            the schema object locator
     * @param currentConnection
     *            the request context
     * @return an array of PropertySet objects
     * @throws DataException
     */
    public static PropertySet[] readRecords(SourceLocation sourceLocation,
            ConnectionContext currentConnection) throws DataException {
        // The location is wrapped in a TableSource inside a ResultSource, so reading a resource
        // becomes an ordinary query run by executeRecords.
        QueryStatement qs = new ResultSource(currentConnection, new TableSource(
                sourceLocation, 1));
        return MetadataHelper.executeRecords(qs, currentConnection);
    }

    /**
     * Executes the specified query against the system.
     * 
     * @param query
     *            a parsed query instance
     * @param currentConnection
     *            the request context
     * @return an array of PropertySet objects
     * @throws DataException
     */
    public static PropertySet[] executeRecords(QueryStatement query,
            ConnectionContext currentConnection) throws DataException {
        try {
            // The query runs on the connection's query engine, and each cursor row becomes one
            // PropertySet keyed by column name.
            ResultCursor cursor = currentConnection.getQueryEngine().execute(query, new QueryOptions(), 0);
            try {
                ArrayList resultSets = new ArrayList();
                while (cursor.next()) {
                    PropertySet newSet = PropertySets.create();
                    for (RuntimeColumn column : cursor.getColumns()) {
                        // Values are read by column key but stored under the column name; null
                        // becomes an empty string and anything else its toString form, so Id 5 and
                        // a null Name give Id="5" and Name="".
                        Object obj = cursor.getValue(column.getKey());
                        newSet.add(column.getColumnName(), obj == null ? "" : obj
                                .toString());
                    }
                    resultSets.add(newSet);
                }
                // An empty cursor yields an empty array, not null.
                return (PropertySet[]) resultSets
                        .toArray(new PropertySet[0]);
            } finally {
                // The cursor is closed even when reading a row fails; any exception, including one
                // from execute, is rethrown through ErrorReport.wrap.
                cursor.close();
            }
        } catch (Exception e) {
            throw ErrorReport.wrap(e);
        }
    }

    /**
     * Retrieves columns of a schema object as an array list of builder
     * objects.
     * 
     * @param metaName
     *            the first part of the two part schema object identifier
     * @param sourceName
     *            the second part of the two part schema object identifier
     * @param currentConnection
     *            the request context
     * @return an array list of ColumnMetadata.Builder objects
     * @throws DataException
     */
    public static ArrayList<ColumnMetadata.ColumnMetadataBuilder> getColumns(String metaName, String sourceName, 
            ConnectionContext currentConnection) throws DataException {
        // Null catalog and schema make collectColumns fall back to the connection's catalog and
        // schema.
        return getColumns(null, null, metaName, sourceName, currentConnection);
    }

    /**
     * Retrieves columns of a schema object as an array list of builder
     * objects.
     * 
     * @param catalogName
     *            the catalog name
     * @param schemaName
     *            the schema name
     * @param metaName
     *            the first part of the two part schema object identifier
     * @param sourceName
     *            the second part of the two part schema object identifier
     * @param currentConnection
     *            the request context
     * @return an array list of ColumnMetadata.Builder objects
     * @throws DataException
     */
    public static ArrayList<ColumnMetadata.ColumnMetadataBuilder> getColumns(String catalogName, String schemaName,
            String metaName, String sourceName, ConnectionContext currentConnection)
            throws DataException {
        // The list is returned even when empty, which happens for an empty source name or when no
        // data or input items exist; builders stay unbuilt so callers can still change them.
        ArrayList<ColumnMetadata.ColumnMetadataBuilder> tm = new ArrayList<ColumnMetadata.ColumnMetadataBuilder>();
        collectColumns(catalogName, schemaName, metaName, sourceName, tm,
                currentConnection, true);
        return tm;
    }

    /**
     * Adds properties to the schema object container.
     * 
     * @param template
     *            the properties to append
     * @param sourceContainer
     *            the container object
     * @throws DataException
     */
    public static void fillTableMetadata(QueryTemplate template,
            ResultWriter sourceContainer) throws DataException {
        
    	// The ResultWriter must carry the connection under the attribute connection, which
    	// supplies the catalog and schema defaults.
    	ConnectionContext currentConnection = (ConnectionContext) sourceContainer
                .getAttribute("connection");
        
        // The template's alias and suffix serve as catalog and schema names, falling back to the
        // connection's when empty; the prefix is written as the description, and an empty type
        // defaults to TABLE.
        sourceContainer.put("BaseCatalogName", StringUtil
                .defaultIfEmpty(template.getAlias(), currentConnection.getCatalog()));

        sourceContainer.put("BaseSchemaName", StringUtil
                .defaultIfEmpty(template.getSuffix(), currentConnection.getSchema()));

        sourceContainer.put("TableName", template.getName());
        sourceContainer.put("Description", template.getPrefix());
        sourceContainer.put("TableType", StringUtil.defaultIfEmpty(template.getType(),
                "TABLE"));
        
        // Each entry of the template's value table is written under its own key after the fixed
        // entries, with values cast to String.
        Enumeration keys = template.getValues().keys();
        
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            sourceContainer.put(key, (String) template.getValues().get(key));
        }

        // endRow closes the row, so each call writes one table row.
        sourceContainer.endRow();
    }

    /**
     * Adds properties to the schema object container.
     * 
     * @param metadata
     *            the properties to append
     * @param sourceContainer
     *            the container object
     * @throws DataException
     */
    public static void fillColumnMetadata(ColumnMetadata metadata,
            ResultWriter sourceContainer) throws DataException {
        // The metadata's own table name becomes the row's TableName.
        fillColumnMetadata(metadata, sourceContainer, metadata.getTableName());
    }

    /**
     * Adds properties to the schema object container.
     * 
     * @param metadata
     *            the properties to append
     * @param sourceContainer
     *            the container object
     * @param tableName
     *            the schema object name
     * @throws DataException
     */
    public static void fillColumnMetadata(ColumnMetadata metadata,
            ResultWriter sourceContainer, String tableName) throws DataException {
        // Same connection requirement as fillTableMetadata; an empty catalog or schema on the
        // metadata falls back to the connection's.
        ConnectionContext currentConnection = (ConnectionContext) sourceContainer
                .getAttribute("connection");
        
        sourceContainer.put("TableName", tableName);
        sourceContainer.put("BaseCatalogName",
                StringUtil.isNullOrEmpty(metadata.getCatalogName()) ? currentConnection.getCatalog()
                        : metadata.getCatalogName());
        sourceContainer.put("BaseSchemaName", StringUtil.isNullOrEmpty(metadata
                .getSchemaName()) ? currentConnection.getSchema() : metadata.getSchemaName());

        // Boolean flags are written as text through StringUtil.formatBoolean.
        sourceContainer.put("IsKey", StringUtil.formatBoolean(metadata.isKey()));
        sourceContainer.put("IsReadOnly", StringUtil.formatBoolean(metadata.isReadOnly()));
        sourceContainer.put("IsRequired", StringUtil.formatBoolean(metadata.isRequired()));
        // IsNullable is left out entirely when nullability is unknown (null) rather than written
        // as false; collectColumns sets it only when info:isnullable is non-empty.
        Boolean isnullable = metadata.isNullable();
        if (isnullable != null)
            sourceContainer.put("IsNullable", StringUtil.formatBoolean(isnullable));
        sourceContainer.put("IsDBGenerated", StringUtil.formatBoolean(metadata.isDbGenerated()));
        sourceContainer.put("IsHidden", StringUtil.formatBoolean(metadata.isHidden()));

        sourceContainer.put("ColumnName", metadata.getColumnName());
        sourceContainer.put("DataTypeName", metadata.getDataTypeName());
        sourceContainer.put("IsPseudoColumn", StringUtil.formatBoolean(metadata
                .isPseudoColumn()));

        sourceContainer.put("other:internalname", metadata.getInternalName());
        sourceContainer.put("other:filterable", StringUtil.formatBoolean(metadata
                .isFilterable()));
        sourceContainer.put("other:filtername", metadata.getFilterName());
        sourceContainer.put("other:aggregate", metadata.getAggregate());

        sourceContainer.put("Description", metadata.getDescription());
        sourceContainer.put("Values", metadata.getValues());
        sourceContainer.put("default", metadata.getDefault());

        sourceContainer.put("References", metadata.getReferences());
        sourceContainer.put("NumericPrecision", metadata.getPrecision());
        sourceContainer.put("NumericScale", metadata.getScale());
        // ColumnSize is written only when it is 0 or more; -1 is the default collectColumns gives
        // when info:columnsize does not parse.
        if (metadata.getColumnSize() > -1)
            sourceContainer
                    .put("ColumnSize", metadata.getColumnSize() + "");

        // Extra properties follow the fixed ones, each under its own key, before endRow closes the
        // row.
        Enumeration keys = metadata.getProperties().keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            sourceContainer.put(key, (String) metadata.getProperties()
                    .get(key));
        }
        sourceContainer.endRow();
    }

    /**
     * Fills tm with builders when toBuilders is true, or with built ColumnMetadata otherwise. An
     * empty source name leaves tm as it was; a failure while reading reaches the caller.
     */
    private static void collectColumns(String catalogName, String schemaName, 
            String metaName, String sourceName, List tm,
            ConnectionContext currentConnection, boolean toBuilders)
            throws DataException {
        if (StringUtil.isNullOrEmpty(sourceName))
            return;

        // Each record read from the resolved resource describes one candidate column.
        try {
            RemoteReader reader = new RemoteReader(currentConnection,  null);
            for (PropertySet prop : reader.readItems(reader.resolve(sourceName))) {
                
            	// Items with no info:type, or with a type that is neither data nor input (ignoring
            	// case), are skipped; && binds tighter than ||, so the test reads type == null ||
            	// (not data && not input).
            	String type = prop.getValue("info:type");
                if (type == null
                        || !type.equalsIgnoreCase("data")
                                && !type.equalsIgnoreCase("input"))
                    continue;

                // Missing values fall back to defaults: data type string, column size -1, flags
                // false, text fields empty, and schema and catalog from the connection; an item of
                // type input becomes a pseudo column.
                ColumnMetadata.ColumnMetadataBuilder cmb = new ColumnMetadata.ColumnMetadataBuilder()
                        .setColumnName(prop.getValue("info:name"))
                        .setTableName(metaName)
                        .setSchemaName(StringUtil.defaultIfEmpty(schemaName, currentConnection.getSchema()))
                        .setCatalogName(StringUtil.defaultIfEmpty(catalogName,
                                currentConnection.getCatalog()))
                        .setKey(
                                StringUtil.parseBoolean(prop.getValue("info:iskey"),
                                        false))
                        .setDataTypeName(
                                StringUtil.defaultIfEmpty(prop.getValue("info:datatype"),
                                        "string"))
                        .setDescription(
                                StringUtil.defaultIfEmpty(prop.getValue("info:description"),
                                        ""))
                        .setFilterable(
                                Boolean.valueOf(StringUtil.parseBoolean(prop.getValue("info:filterable"), false)))
                        .setInternalName(
                                StringUtil.defaultIfEmpty(prop.getValue("other:internalname"), ""))
                        .setFilterName(
                                StringUtil.defaultIfEmpty(prop.getValue("other:filtername"), ""))
                        .setAggregate(
                                StringUtil.defaultIfEmpty(prop.getValue("other:aggregate"), ""))
                        .setHidden(
                                StringUtil.parseBoolean(prop.getValue("other:ishidden"),
                                        false))
                        .setColumnSize(
                                StringUtil.parseInt(prop
                                        .getValue("info:columnsize"), -1))
                        .setReadOnly(
                                StringUtil.parseBoolean(prop.getValue("info:isreadonly"),
                                        false))
                        .setRequired(
                                StringUtil.parseBoolean(prop.getValue("info:required"),
                                        false))
                        .setReferences(
                                StringUtil.defaultIfEmpty(prop.getValue("info:references"),
                                        ""))
                        .setValues(
                                StringUtil.defaultIfEmpty(prop.getValue("info:values"),
                                        ""))
                        .setDefault(
                                StringUtil.defaultIfEmpty(prop.getValue("info:default"),
                                        ""))
                        .setPseudoColumn(
                                StringUtil.areEqual(
                                        prop.getValue("info:type"), "input"))
                        .setPrecision(
                                StringUtil
                                        .defaultIfEmpty(
                                                prop.getValue("info:precision"),
                                                ""))
                        .setScale(
                                StringUtil
                                        .defaultIfEmpty(prop.getValue("info:scale"),
                                                "")).setDbGenerated(
                                StringUtil.parseBoolean(
                                        prop.getValue("info:isdbgenerated"),
                                        false));
                // Nullable stays unset when info:isnullable is empty, which keeps IsNullable out
                // of fillColumnMetadata's output.
                if (!StringUtil.isNullOrEmpty(prop.getValue("info:isnullable")))
                    cmb
                            .setNullable(StringUtil.parseBoolean(
                                    prop.getValue("info:isnullable"), false));
                // Repeated info:value entries are joined with commas and, when any exist, replace
                // the info:values set above; values a and b give a,b once the trailing comma is
                // cut off.
                StringBuilder sb = new StringBuilder();
                int n = prop.getCount("info:value");
                for (int i = 0; i < n; i++)
                    sb.append(prop.getValueAt("info:value", i)).append(
                            ",");
                if (sb.length() > 0)
                    cmb.setValues(sb.substring(0, sb.length() - 1));
                // Each other:* value is also stored on the builder under its original key.
                for (String okey : prop.getKeysMatching("other:*"))
                    cmb.putValue(okey, prop.getValue(okey));
                // toBuilders chooses between mutable builders and built ColumnMetadata; getColumns
                // passes true.
                if (toBuilders)
                    tm.add(cmb);
                else
                    tm.add(cmb.build());
            }
        } catch (Exception e) {
            // Any failure, including one from the reader, is rethrown through ErrorReport.wrap,
            // and tm may already hold the columns added before it.
            throw ErrorReport.wrap(e);
        }
    }

    /**
     * Returns all schema objects available within the system as an array
     * list of builder objects.
     * 
     * @param catalogName
     *            the catalog name
     * @param schemaName
     *            the schema name
     * @param filterOnly
     *            wildcard pattern to match object names
     * @param currentConnection
     *            the request context
     * @return an array list of QueryTemplate.Builder objects
     */
    public static ArrayList<QueryTemplate.Builder> getTables(String catalogName, String schemaName,
            String filterOnly, ConnectionContext currentConnection) {
        // Public callers get every matching item, whether internal or not.
        return MetadataHelper.getTables(catalogName,
        		schemaName,
                filterOnly,
                currentConnection,
                false);
    }

    /**
     * onlyInternal limits results to items whose other:isinternal parses as true.
     */
    private static ArrayList<QueryTemplate.Builder> getTables(String catalogName, String schemaName,
            String filterOnly, ConnectionContext currentConnection,
            boolean onlyInternal) {
        ArrayList<QueryTemplate.Builder> tm = new ArrayList<QueryTemplate.Builder>();
        // Collects builders, not built templates.
        collectTables(catalogName, schemaName, filterOnly, currentConnection, tm, true,
                onlyInternal);
        return tm;
    }

    private static void collectTables(String catalogName, String schemaName, 
            String filterOnly,
            ConnectionContext currentConnection, List tm, boolean toBuilders,
            boolean onlyInternal) {
    	
        // Empty catalog and schema names are replaced by the connection's before any item is
        // built.
        if (StringUtil.isNullOrEmpty(catalogName))
        	catalogName = currentConnection.getCatalog();
        
        if (StringUtil.isNullOrEmpty(schemaName))
            schemaName = currentConnection.getSchema();
        
        RemoteReader currentReader = new RemoteReader(currentConnection,  null);
        
        // A failure while listing ends collection, leaves tm with whatever was already added, and
        // is not reported to the caller.
        try {
        	
            // Each listed item is a candidate, and its rsb:filename is both the name matched and
            // the resource later resolved.
            List list = currentReader.listItems();
            // A null or empty filter accepts every item; otherwise names must pass
            // StringUtil.matchesWildcard.
            boolean allTables = StringUtil.isNullOrEmpty(filterOnly);
            
            for (PropertySet bag : (List<PropertySet>) list) {
            	
                String fileName = bag.getValue("rsb:filename");
                
                if (allTables || StringUtil.matchesWildcard(filterOnly, fileName)) {
                	
                    Object obj = null;
                    // toBuilders sets buildTable's toTemplates argument: true here yields unbuilt
                    // builders, false yields built QueryTemplates.
                    if (toBuilders)
                        obj = buildTable(catalogName, schemaName, fileName, currentConnection,
                                false, onlyInternal);
                    else
                        obj = buildTable(catalogName, schemaName, fileName, currentConnection, 
                                true, onlyInternal);
                    
                    // Null means buildTable skipped the item because of an empty name, no records,
                    // a failed internal check, or a failure.
                    if (obj != null)
                        tm.add(obj);
                }
            }
        } catch (Exception e) {
        }
    }

    private static Object buildTable(String catalogName, String schemaName, String resourceName,
            ConnectionContext connectionContext, boolean toTemplates,
            boolean internalOnly) {
        // An empty name yields null without any attempt to resolve it.
        if (StringUtil.isNullOrEmpty(resourceName))
            return null;
        
        try {
            RemoteReader reader = new RemoteReader(connectionContext,  null);
            // Only the first record read from the resource describes the table; an empty read
            // yields null.
            List systemList = reader.readItems(reader.resolve(resourceName));
            if (systemList.size() == 0)
                return null;
            PropertySet system = (PropertySet) systemList.get(0);
            // With internalOnly set, a missing or non-true other:isinternal excludes the item.
            if (internalOnly
                    && !StringUtil.parseBoolean(system.getValue("other:isinternal"),
                            false))
                return null;
            QueryTemplate.Builder qtm = new QueryTemplate.Builder();
            // info:methods defaults to get; a value equal to get makes the object a VIEW and any
            // other value a TABLE, so get,post becomes TABLE.
            String sourceType = StringUtil.defaultIfEmpty(system
                    .getValue("info:methods"), "get");
            // Catalog goes into the alias and schema into the suffix, the title becomes the name
            // and the description the prefix; fillTableMetadata reads them back in the same roles.
            qtm.setAlias(StringUtil.isNullOrEmpty(catalogName) ? connectionContext
                    .getCatalog() : catalogName)
                    .setSuffix(StringUtil.isNullOrEmpty(schemaName) ? connectionContext
                            .getSchema()
                            : schemaName)
                    .setName(system.getValue("info:title"))
                    .setPrefix(system.getValue("info:description"))
                    .setType(StringUtil.areEqual(sourceType, "get") ? "VIEW"
                            : "TABLE").putValue("rsb:filename",
                            resourceName);
            // The effective method list, including the get default, is stored with the template's
            // values.
            qtm.putValue("info:methods", sourceType);
            // other:ishidden is stored as IsHidden; every other other:* key is stored in the form
            // StringUtil.normalize gives it.
            for (String okey : system.getKeysMatching("other:*")) {
                String value = system.getValue(okey);
                if (StringUtil.areEqual("other:ishidden", okey))
                    qtm.putValue("IsHidden", value);
                else
                    qtm.putValue(StringUtil.normalize(okey), value);
            }
            // toTemplates chooses between the built QueryTemplate and the builder itself.
            return toTemplates ? qtm.build()
                    : qtm;
        } catch (Exception e) {
            // Any failure while reading or building makes this item yield null, which
            // collectTables skips.
            return null;
        }
    }
}
