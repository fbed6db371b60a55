/*
 * Turns an INSERT, UPSERT, UPDATE or DELETE statement into one REST request. Column values come
 * from the WHERE clause and SET list, or from a temporary table, and are gathered into one
 * RowKeyBuilder per result row. Each value is checked and adjusted, then written into a shared
 * JSON body or, for URI_PATH parameters, used to build the request path. execute drives this,
 * sends the request through the superclass, and buildResults matches each row context with the
 * rows stored by addRecord to report success per row. Only the first error is kept, and stored
 * schema rows are cached per table and filter.
 */
package ObroRex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ApiQueryExecutor extends RestCommand {
   /**
    * Maps a write operation to the definition property that holds its endpoint list; any other
    * operation yields null. getPathKey and getParamTypeKey below use the same mapping for the body
    * path and parameter type properties.
    */
   public static String getEndpointKey(QueryType operation) {
      String key;
      if(operation == QueryType.INSERT) {
         key = "other:insertendpoint";
         return key;
      } else if(operation == QueryType.UPSERT) {
         key = "other:upsertendpoint";
         return key;
      } else if(operation == QueryType.UPDATE) {
         key = "other:updateendpoint";
         return key;
      } else {
         key = null;
         if(operation == QueryType.DELETE) {
            key = "other:deleteendpoint";
         }

         return key;
      }
   }

   public static String getPathKey(QueryType operation) {
      String key;
      if(operation == QueryType.INSERT) {
         key = "other:insertpath";
         return key;
      } else if(operation == QueryType.UPSERT) {
         key = "other:upsertpath";
         return key;
      } else if(operation == QueryType.UPDATE) {
         key = "other:updatepath";
         return key;
      } else {
         key = null;
         if(operation == QueryType.DELETE) {
            key = "other:deletepath";
         }

         return key;
      }
   }

   public static String getParamTypeKey(QueryType operation) {
      String key;
      if(operation == QueryType.INSERT) {
         key = "other:insertparamtype";
         return key;
      } else if(operation == QueryType.UPSERT) {
         key = "other:upsertparamtype";
         return key;
      } else if(operation == QueryType.UPDATE) {
         key = "other:updateparamtype";
         return key;
      } else {
         key = null;
         if(operation == QueryType.DELETE) {
            key = "other:deleteparamtype";
         }

         return key;
      }
   }

   /**
    * Created anew in each execute and closed in its finally block; expandRows uses it to resolve
    * and read table-valued parameters.
    */
   private TempTableResolver fieldResolver;
   /**
    * Column/value pairs from URI_PATH parameters, used by resolveBodyTemplate to build the request
    * path; each column name may appear only once.
    */
   private final ArrayList<NameValuePair> setClauses = new ArrayList();
   /**
    * A single body shared by all rows: every BODY value of every row context is written here
    * before the request is sent.
    */
   private final JsonWriter jsonWriter = new JsonWriter();
   /**
    * Holds only the first error; recordError ignores later ones.
    */
   private ProcessingException firstError;
   /**
    * One entry per result row, in the order the rows were read; null until execute or the
    * outermost expandRows fills it.
    */
   private ArrayList<RowKeyBuilder> rowContexts;
   /**
    * Rows passed to addRecord, in arrival order; buildResults pairs them with row contexts by
    * index or by key.
    */
   private final ArrayList<PropertySet> existingRows = new ArrayList();
   /**
    * Keyed by table name plus filter text; each value maps a row key to the stored row (see
    * lookupRow).
    */
   private final HashMap<String, HashMap<String, PropertySet>> lookupCache = new HashMap();

   @Override
   public Query asQuery() {
      return this;
   }

   @Override
   public void addRecord(ResultWriter resultWriter) throws ProcessingException {
      PropertySet currentRow = resultWriter.getCurrentRow();
      PropertySet copy = resultWriter.createRow();
      copy.setSchema(currentRow.getSchema());
      MetadataHelper.copyProperties(currentRow, copy);
      this.existingRows.add(copy);
   }

   @Override
   public void execute() throws ProcessingException {
      // The path property for this operation says where row values go in the JSON body; when it is
      // empty, "json" is used as the base.
      String pathKey = getPathKey(this.operation);
      String basePath = StringUtils.defaultIfEmpty(this.definition.getProperty(pathKey), "json");
      String tempTableName = FilterUtils.getTempTableName(this.parentScope);
      // When the statement names a temporary table, bulk mode applies: each table row becomes one
      // result row, and results are written back to a temporary table.
      boolean fromTempTable = !StringUtils.isEmpty(tempTableName);
      this.fieldResolver = new TempTableResolver(this.writer);

      try {
         if(fromTempTable) {
            String tableName = this.definition.getTableName();
            // A synthetic node that refers to the temporary table lets the table be expanded the
            // same way as a nested table-valued column.
            ConfigNode tableNode = new ConfigNode(tableName, tableName);
            Hashtable properties = new Hashtable();
            properties.put("other:referencesTemporaryTable", StringUtils.fromBoolean(true));
            properties.put("other:references", this.definition.getTableName());
            properties.put(pathKey, basePath);
            // An empty base path and no parent row make this the outermost expansion, so
            // expandRows creates rowContexts and catches each row's error itself.
            this.expandRows("", null, new ParamValue(this.operation, ValueLocation.NONE, ConfigNode.withProperties(tableNode, properties), tempTableName));
         } else {
            // Single-row mode: values come only from the WHERE clause and the SET list.
            this.rowContexts = new ArrayList(1);
            RowKeyBuilder rowContext = new RowKeyBuilder(this.operation, this.config);
            this.rowContexts.add(rowContext);
            collectColumns(this.operation, this.parentScope, this.config, rowContext);

            try {
               // The single row takes index 0 in the base path.
               String rowPath = StringUtils.replaceIndex(basePath, "0");
               this.processRecord(this.definition, this.config, rowPath, rowContext);
               this.resolveBodyTemplate();
            } catch (ProcessingException e) {
               // The error is kept rather than thrown so buildResults can still report the row;
               // outside bulk mode, checkError rethrows it.
               this.recordError(e);
            }
         }
      } finally {
         // Runs whether or not collection failed, so the resolver is closed before any request is
         // sent.
         this.fieldResolver.close();
      }

      boolean succeeded = false;
      if(this.firstError == null) {
         try {
            // The request is sent only when no row failed and needsFileRename allows it; a skipped
            // request leaves succeeded false.
            if(this.needsFileRename()) {
               // The body is read from the JSON writer only now, after every row has been written
               // into it.
               this.body = this.jsonWriter.toString();
               super.execute();
               succeeded = true;
            }
         } catch (ProcessingException e) {
            this.recordError(e);
         }
      }

      this.buildResults(fromTempTable, succeeded);
   }

   /**
    * Builds one result row per row context and writes them either to the temporary table (bulk
    * mode) or to the writer, after a leading row that carries the affected-row count. A row counts
    * as succeeded only when there is no error and the request was actually sent.
    */
   private void buildResults(boolean fromTempTable, boolean succeeded) throws ProcessingException {
      // Throws here, before any row is written, when the error cannot be reported per row.
      String errorMessage = this.checkError(fromTempTable);
      Vector results = new Vector();
      boolean isInsert;
      if(this.operation != QueryType.INSERT && this.operation != QueryType.UPSERT) {
         isInsert = false;
      } else {
         isInsert = true;
      }

      int affectedRows = 0;

      for(int i = 0; i < this.rowContexts.size(); ++i) {
         RowKeyBuilder rowContext = this.rowContexts.get(i);
         PropertySet defaultRow = rowContext.getValues();
         PropertySet resultRow = null;
         boolean rowSucceeded;
         if(errorMessage == null && succeeded) {
            rowSucceeded = true;
         } else {
            rowSucceeded = false;
         }

         // A row returned by the request is used as the result when one exists for this index;
         // otherwise the row context's own values stand in.
         if(rowSucceeded && i < this.existingRows.size()) {
            if(isInsert) {
               // Inserts pair the i-th returned row with the i-th row context.
               resultRow = this.existingRows.get(i);
            } else {
               String key = rowContext.getColumnKey();
               String criteriaKey = rowContext.getCriteriaKey();
               // When the key built from the set columns differs from the key built from the
               // criteria, returned rows are matched by key instead of by position.
               if(!StringUtils.isSame(criteriaKey, key)) {
                  boolean keyTaken = false;

                  // A row with the criteria key is remembered and the scan continues; the first
                  // row whose key equals the column key becomes the result, sets keyTaken and ends
                  // the scan.
                  for(PropertySet existingRow : this.existingRows) {
                     String existingKey = RowKeyBuilder.buildValueKey(existingRow, this.config);
                     if(StringUtils.isSame(existingKey, criteriaKey)) {
                        resultRow = existingRow;
                     } else if(StringUtils.isSame(existingKey, key)) {
                        // another row already holds the new key
                        resultRow = existingRow;
                        keyTaken = true;
                        break;
                     }
                  }

                  // keyTaken marks the row as failed; if no returned row matched either key, the
                  // row context's values are reported.
                  if(keyTaken) {
                     rowSucceeded = false;
                  } else if(resultRow == null) {
                     resultRow = defaultRow;
                  }
               } else {
                  // When the key is unchanged, the returned row at the same index is used.
                  resultRow = this.existingRows.get(i);
               }
            }
         } else {
            resultRow = defaultRow;
         }

         if(rowSucceeded) {
            ++affectedRows;
         }

         // Outside bulk mode, a result row with no properties is skipped entirely.
         if(fromTempTable || resultRow.getNames().length > 0) {
            if(rowSucceeded) {
               resultRow.setValue("Success", StringUtils.fromBoolean(true));
            } else {
               // Failed rows get AffectedRows 0 and the error message, which is null when only the
               // request was skipped; Success is written as false for INSERT and UPSERT and as
               // true for UPDATE and DELETE.
               resultRow.setValue("Success", StringUtils.fromBoolean(!isInsert));
               resultRow.setValue("AffectedRows", "0");
               resultRow.setValue("ErrorMessage", errorMessage);
            }

            // Outside bulk mode only succeeded rows are returned; bulk mode returns every row, so
            // each temporary-table row gets its outcome.
            if(fromTempTable || rowSucceeded) {
               results.add(resultRow);
            }
         }
      }

      if(fromTempTable) {
         // Only columns marked as included are written back to the temporary table.
         ContextConfig resultColumns = new ContextConfig();

         for(int i = 0; i < this.config.size(); ++i) {
            ConfigNode column = this.config.get(i);
            if(column.isIncluded()) {
               resultColumns.add(column);
            }
         }

         BulkRowsTableManager tempTables = this.context.getTempTableManager();
         FilterUtils.writeRows(resultColumns.getNodes(), tempTables, results);
      } else {
         // Example: two succeeded rows produce a first row with @affectedrows "2", followed by the
         // two result rows.
         this.writer.getCurrentRow().setValue("@affectedrows", StringUtils.fromInt(affectedRows));
         this.writer.nextRow();

         for(PropertySet row : (Vector<PropertySet>)results) {
            MetadataHelper.copyProperties(row, this.writer.getCurrentRow());
            this.writer.nextRow();
         }
      }

   }

   private void recordError(ProcessingException error) {
      if(this.firstError == null) {
         this.firstError = error;
      }

   }

   /**
    * Returns null when there is no error. In bulk mode a non-fatal error is returned as its
    * message so each row can carry it; any other error is thrown.
    */
   private String checkError(boolean fromTempTable) throws ProcessingException {
      if(this.firstError == null) {
         return null;
      } else {
         if(fromTempTable && !StatementErrors.isFatal(this.firstError)) {
            return this.firstError.getMessage();
         } else {
            throw this.firstError;
         }
      }
   }

   /**
    * Handles one row: special cases may first add entries, then each entry is validated and
    * adjusted before it is routed. Nested entries expand into child rows, BODY entries go into the
    * JSON body, and URI_PATH entries feed the path only while no path has been chosen; any other
    * entry is left out of the request.
    */
   private void processRecord(QueryDefinition definition, ContextConfig columns, String basePath, RowKeyBuilder rowContext) throws ProcessingException {
      // Must run before the loop, because the entries it adds are then iterated by the loop.
      this.applySpecialCases(definition, columns, rowContext);

      for(KeyEntry entry : rowContext.getEntries()) { ParamValue param = (ParamValue)entry;
         this.validateValue(param);
         // Adjustment runs after validation, so rewritten values such as the team Privacy mapping
         // are never checked against a values list.
         this.adjustColumnValue(definition, param, rowContext);
         if(param.isNested()) {
            this.expandRows(basePath, rowContext, param);
         } else if(StringUtils.equalsIgnoreCase(param.getParamType(), "BODY")) {
            this.writeValue(basePath, rowContext, param);
         } else if(StringUtils.isEmpty(this.path) && StringUtils.isSame(param.getParamType(), "URI_PATH")) {
            this.addSetColumn(param);
         }
      }
   }

   /**
    * Null values pass unchecked. Otherwise the value is converted to the column's SQL type and,
    * when the column has a comma-separated values property, must appear in that list.
    */
   private void validateValue(ParamValue param) throws ProcessingException {
      String value = param.getValue();
      if(value != null) {
         ConfigNode node = param.getNode();
         Object converted = this.context.getConverter().convert(value, node.getType(), 0);
         String allowedValues = node.getProperty("values");
         // Example: a values property of "open,closed" and a value of "draft" throws, naming the
         // column and listing the allowed values.
         if(!StringUtils.isEmpty(allowedValues) && !StringUtils.contains(StringUtils.split(allowedValues, true, ",", true), value, false)) {
            String columnName = node.getName();
            throw StatementErrors.error("The value [{0}] is not supported by '{1}'. Supported values are: {2}.", value, columnName, allowedValues);
         }

         // boolean columns keep the converted value
         if(node.getType() == Types.BOOLEAN) {
            param.setValue(StringUtils.fromBoolean(((Boolean)converted).booleanValue()));
         }
      }

   }

   /**
    * Multi-value entries are split on commas and written one element at a time with the element
    * type; for example, "a,b" at relative path labels writes labels[0]=a and labels[1]=b under the
    * base path. Otherwise the whole raw value goes to one path with the value type.
    */
   private void writeValue(String basePath, RowKeyBuilder rowContext, ParamValue param) throws ProcessingException {
      String value = param.getRawValue();
      String relativePath = param.resolvePath(rowContext);
      if(param.isMultiValue() && value != null) {
         String[] values = StringUtils.split(value, true, ",", true);

         for(int i = 0; i < values.length; ++i) {
            this.jsonWriter.put(this.buildPath(basePath, relativePath, i), values[i], param.getElementType());
         }
      } else {
         this.jsonWriter.put(this.buildPath(basePath, relativePath, -1), value, param.getValueType());
      }

   }

   /**
    * Outside INSERT and UPSERT, a URI_PATH value taken from the SET list is rejected, while
    * criteria and table values are accepted; a column given twice is also rejected.
    */
   private void addSetColumn(ParamValue param) throws ProcessingException {
      String columnName = param.getNode().getName();
      if(this.operation != QueryType.INSERT && this.operation != QueryType.UPSERT && param.getLocation() == ValueLocation.COLUMNS) {
         throw StatementErrors.error("The column '{0}' cannot be used for this operation.", columnName);
      } else {
         for(NameValuePair setClause : this.setClauses) {
            if(StringUtils.isSame(setClause.name, columnName)) {
               throw StatementErrors.error("The column '{0}' has been set multiple times in the statement.", columnName);
            }
         }

         this.setClauses.add(new NameValuePair(columnName, param.getRawValue()));
      }
   }

   /**
    * Builds the request path only once, from the comma-separated endpoint list and the collected
    * pairs. After the path is non-empty, later rows neither change it nor add pairs, because
    * processRecord checks the path first.
    */
   private void resolveBodyTemplate() throws ProcessingException {
      if(StringUtils.isEmpty(this.path)) {
         String endpointKey = getEndpointKey(this.operation);
         String[] endpoints = StringUtils.split(this.definition.getProperty(endpointKey), true, ",", true);
         this.path = FilterUtils.buildPath(this.setClauses, endpoints);
      }

   }

   /**
    * Reads the rows of the table that a parameter refers to and writes each row as an element
    * under the parameter's path. The first call, made while rowContexts is null, owns the result
    * rows: each read row becomes a row context, and after the first error the remaining rows are
    * still added but no longer processed, so they report failure. Nested calls add no row contexts
    * and let their errors propagate to the enclosing row.
    */
   private void expandRows(String basePath, RowKeyBuilder parentRow, ParamValue param) throws ProcessingException {
      ConfigNode node = param.getNode();
      String value = param.getRawValue();
      String relativePath = param.resolvePath(parentRow);
      String tableReference = this.fieldResolver.resolveTable(value, node);
      QueryDefinition nestedDefinition = FilterUtils.findTable(this.context, this.definition.getCatalog(), this.definition.getSchema(), tableReference, true, true);
      ContextConfig nestedColumns = ConnectionUtil.getColumnConfig(this.context, nestedDefinition.getCatalog(), nestedDefinition.getSchema(), nestedDefinition.getTableName());
      ResultSetCursor cursor = this.fieldResolver.query(null, value, node, nestedColumns, false);
      boolean isObject = param.isObject();
      // Rows are processed only when the cursor has at least one row and at least one column.
      if(cursor != null && cursor.getRowCount() != 0 && cursor.getColumnNames().length != 0) {
         boolean ownsRowContexts;
         if(this.rowContexts == null) {
            ownsRowContexts = true;
         } else {
            ownsRowContexts = false;
         }

         if(ownsRowContexts) {
            this.rowContexts = new ArrayList(cursor.getRowCount());
         }

         for(int rowIndex = 0; cursor.next(); ++rowIndex) {
            // Object parameters write every row to the same unindexed path, while arrays are
            // indexed by row; for example, relative path items with three rows gives items[0],
            // items[1] and items[2].
            String rowPath = this.buildPath(basePath, relativePath, isObject ? -1 : rowIndex);
            RowKeyBuilder rowContext = new RowKeyBuilder(this.operation, nestedColumns);
            collectTableColumns(this.operation, cursor, nestedColumns, rowContext);
            if(ownsRowContexts) {
               this.rowContexts.add(rowContext);
               if(this.firstError == null) {
                  try {
                     this.processRecord(nestedDefinition, nestedColumns, rowPath, rowContext);
                     this.resolveBodyTemplate();
                  } catch (ProcessingException e) {
                     this.recordError(e);
                  }
               }
            } else {
               this.processRecord(nestedDefinition, nestedColumns, rowPath, rowContext);
            }
         }

      } else {
         // An empty or missing nested table still writes an empty object or array, so the field is
         // present in the body; an empty outermost table leaves no row contexts.
         if(this.rowContexts == null) {
            this.rowContexts = new ArrayList(0);
         }

         this.jsonWriter.put(this.buildPath(basePath, relativePath, -1), isObject ? "{}" : "[]", JsonConstants.RAW);
      }
   }

   /**
    * An index of -1 means no index. Otherwise, a relative path containing [ and ] has its index
    * set through StringUtils.replaceIndex, and any other path gets [index] appended. Paths
    * starting with / ignore the base path; all others are joined to it. For example, base json,
    * relative tags and index 1 gives tags[1] joined under json.
    */
   private String buildPath(String basePath, String relativePath, int index) {
      boolean isAbsolute = StringUtils.startsWith(relativePath, "/", false);
      if(index > -1) {
         if(relativePath.contains("[") && relativePath.contains("]")) {
            relativePath = StringUtils.replaceIndex(relativePath, StringUtils.fromInt(index));
         } else {
            relativePath = relativePath + "[" + index + "]";
         }
      }

      if(isAbsolute) {
         return relativePath;
      }

      return GitHubApiUtils.joinPath(basePath, relativePath);
   }

   /**
    * Returns null when the row context has no value for the column; otherwise returns an equality
    * filter on that value as a string. A null filter appears as the text null in lookupRow's cache
    * key.
    */
   private PathQueryItem buildFilter(TableName table, String columnName, RowKeyBuilder rowContext) {
      boolean hasValue = rowContext.hasColumn(columnName);
      return !hasValue?null:new PathQueryItem(new SpecialElement(table, columnName), ComparisonOperator.EQUAL, new Operand(OperandType.STRING, rowContext.getColumnValue(columnName)));
   }

   /**
    * Same as buildFilter, but with an explicit value; a null value gives a null filter.
    */
   private PathQueryItem buildEqualityFilter(TableName table, String columnName, String value) {
      return value == null?null:new PathQueryItem(new SpecialElement(table, columnName), ComparisonOperator.EQUAL, new Operand(OperandType.STRING, value));
   }

   /**
    * Returns null when no stored row has the key.
    */
   private String lookupValue(TableName table, PathQueryItem filter, String columnName, String key) throws ProcessingException {
      PropertySet row = this.lookupRow(table, filter, key);
      String value;
      if(row == null) {
         value = null;
      } else {
         value = row.getValue(columnName);
      }

      return value;
   }

   /**
    * The first call for a given table and filter runs a query through loadLookup; later calls
    * reuse the cached map, which this class never clears.
    */
   private PropertySet lookupRow(TableName table, PathQueryItem filter, String key) throws ProcessingException {
      String tableName = table.getName();
      // The lookup table is loaded once per table name and filter and reused, so rows naming
      // another organization load their own rows.
      String cacheKey = tableName + "\0" + filter;
      HashMap rowsByKey = this.lookupCache.get(cacheKey);
      if(rowsByKey == null) {
         rowsByKey = loadLookup(this.context, table, filter);
         this.lookupCache.put(cacheKey, rowsByKey);
      }

      return (PropertySet)rowsByKey.get(key);
   }

   /**
    * Adds entries the statement did not supply, in two custom property cases.
    */
   private void applySpecialCases(QueryDefinition definition, ContextConfig columns, RowKeyBuilder rowContext) throws ProcessingException {
      // Deleting a custom property value: a criteria entry for the Value column is added with
      // delete path value, parameter type BODY and no value, so processRecord writes Value into
      // the body with a null value.
      if(this.operation == QueryType.DELETE && (this.scope == ScopeType.REPOSITORY && StringUtils.equalsIgnoreCase("CustomProperties", definition.getTableName())
            || this.scope == ScopeType.INFORMATION && StringUtils.equalsIgnoreCase("RepositoryCustomPropertyValues", definition.getTableName()))) {
         ConfigNode valueNode = columns.find("Value");
         Hashtable properties = new Hashtable();
         properties.put("other:deletepath", "value");
         properties.put("other:deleteparamtype", "BODY");
         ConfigNode deleteNode = ConfigNode.withProperties(valueNode, properties);
         rowContext.addEntry(new ParamValue(this.operation, ValueLocation.CRITERIA, deleteNode, null));
         return;
      }

      // Upserting a property schema that already has a stored row: columns left unset in the
      // statement are filled from that row. Nothing is added when there are no such columns or no
      // stored row.
      if(this.operation == QueryType.UPSERT && this.scope == ScopeType.INFORMATION && StringUtils.equalsIgnoreCase(definition.getTableName(), "RepositoryCustomPropertySchemas")) {
         ContextConfig rowColumns = rowContext.getUnresolvedColumns();
         if(rowColumns == null) {
            return;
         }

         String criteriaKey = rowContext.getColumnKey();
         TableName table = TableName.of(definition.getCatalog(), definition.getSchema(), definition.getTableName()).build();
         PropertySet existingRow = this.lookupRow(table, this.buildFilter(table, "OrganizationLogin", rowContext), criteriaKey);
         if(existingRow == null) {
            return;
         }

         // Required counts as true when it is not given. Example: Required "false" makes
         // notRequired true, so DefaultValue is sent with a null value instead of the stored one.
         boolean notRequired = !StringUtils.parseBoolean(rowContext.getColumnValue("Required"), true);

         // carry over the stored values of columns that were not set
         for(int i = 0; i < rowColumns.size(); ++i) {
            ConfigNode column = rowColumns.get(i);
            String columnName = column.getName();
            String value;
            if(notRequired && StringUtils.equalsIgnoreCase(columnName, "DefaultValue")) {
               value = null;
            } else {
               value = existingRow.getValue(columnName);
               // Empty stored values are not carried over.
               if(StringUtils.isEmpty(value)) {
                  continue;
               }
            }

            ParamValue param = new ParamValue(this.operation, ValueLocation.COLUMNS, column, value);
            // Carried-over multi-value columns (the stored AllowedValues array, the DefaultValue of a
            // multi_select property) are sent as one raw JSON value instead of being split on commas.
            if(param.isMultiValue() || StringUtils.equalsIgnoreCase(columnName, "AllowedValues") && StringUtils.startsWith(value, "[", false)
                  || StringUtils.equalsIgnoreCase(columnName, "DefaultValue") && StringUtils.equalsIgnoreCase(existingRow.getValue("ValueType"), "multi_select")) {
               param.setMultiValue(false);
               param.setValueType(JsonConstants.RAW);
            }

            rowContext.addEntry(param);
         }
      }
   }

   /**
    * Rewrites or checks individual values according to scope, table and column before they are
    * routed; values not matched here pass unchanged.
    */
   private void adjustColumnValue(QueryDefinition definition, ParamValue param, RowKeyBuilder rowContext) throws ProcessingException {
      ConfigNode node = param.getNode();
      String value = param.getValue();
      ValueLocation location = param.getLocation();
      if(this.scope == ScopeType.INFORMATION) {
         if(StringUtils.equalsIgnoreCase(node.getTableName(), "OrganizationTeams")) {
            // NotificationSetting is sent in lower case; Privacy maps VISIBLE to closed and SECRET
            // to secret, and other values pass as given.
            if(StringUtils.equalsIgnoreCase(node.getName(), "NotificationSetting")) {
               param.setValue(StringUtils.toLowerCase(value));
            } else if(StringUtils.equalsIgnoreCase(node.getName(), "Privacy")) {
               if(StringUtils.equalsIgnoreCase(value, "VISIBLE")) {
                  param.setValue("closed");
               } else if(StringUtils.equalsIgnoreCase(value, "SECRET")) {
                  param.setValue("secret");
               }
            }
         } else if(StringUtils.equalsIgnoreCase(node.getTableName(), "RepositoryCustomPropertySchemas")) {
            if(this.operation == QueryType.UPSERT && StringUtils.equalsIgnoreCase(node.getName(), "DefaultValue")) {
               String valueType;
               // The value type comes from the statement if given, otherwise from the stored
               // schema row; multi_select turns DefaultValue into a JSON array, unless it is the
               // carried-over raw one.
               if(rowContext.hasColumn("ValueType")) {
                  valueType = rowContext.getColumnValue("ValueType");
               } else {
                  String criteriaKey = rowContext.getColumnKey();
                  TableName table = TableName.of(definition.getCatalog(), definition.getSchema(), definition.getTableName()).build();
                  valueType = this.lookupValue(table, this.buildFilter(table, "OrganizationLogin", rowContext), "ValueType", criteriaKey);
               }

               if(StringUtils.equalsIgnoreCase(valueType, "multi_select") && param.getValueType() != JsonConstants.RAW) {
                  param.setMultiValue(true);
                  param.setPath(JsonConstants.ARRAY);
               }
            }
         } else if(StringUtils.equalsIgnoreCase(node.getTableName(), "RepositoryCustomPropertyValues") && this.operation == QueryType.UPSERT && StringUtils.equalsIgnoreCase(node.getName(), "Value")) {
            // Custom property values in the information scope take the organization from the row
            // itself.
            this.validateReference(param, rowContext, null);
         }
      } else if(this.scope == ScopeType.GIST) {
         if(StringUtils.equalsIgnoreCase(node.getTableName(), "Files") && StringUtils.equalsIgnoreCase(node.getName(), "Name")) {
            // Deleting a gist file sends its Name entry with no value.
            if(this.operation == QueryType.DELETE) {
               param.setValue(null);
            } else if(this.operation == QueryType.UPDATE) {
               // On update, the new name goes to the file's filename field and the current name
               // selects the files entry; both paths contain {Name}.
               if(location == ValueLocation.COLUMNS) {
                  param.setPath("files/{Name}/filename");
               } else if(location == ValueLocation.CRITERIA) {
                  param.setPath("files/{Name}");
               }
            }
         }
      } else if(this.scope == ScopeType.REPOSITORY) {
         if(StringUtils.equalsIgnoreCase(node.getTableName(), "Invitations")) {
            // Permission is limited to read, pull, write, push and admin unless the owner login
            // type is Organization; the error message lists only read, write and admin.
            if(StringUtils.equalsIgnoreCase(node.getName(), "Permission")
                  && !StringUtils.contains(new String[]{"read", "pull", "write", "push", "admin"}, value, false)
                  && !StringUtils.equalsIgnoreCase(GitHubApiUtils.getOwnerLoginType(this.context, null), "Organization")) {
               throw StatementErrors.error("The value [{0}] is not supported by '{1}'. Supported values are: {2}.", value, node.getName(),
                     "read,write,admin");
            }
         } else if(StringUtils.equalsIgnoreCase(node.getTableName(), "CustomProperties") && this.operation == QueryType.UPSERT && StringUtils.equalsIgnoreCase(node.getName(), "Value")) {
            // Repository custom property values use the owner login as the organization.
            this.validateReference(param, rowContext, GitHubApiUtils.getOwnerLogin(this.context));
         }
      }

   }

   /**
    * Requires a value and a Name, then looks up the property schema keyed by organization and name
    * and filtered by organization; a missing schema is reported as an invalid reference. A
    * multi_select schema turns the value into a comma-split JSON array.
    */
   private void validateReference(ParamValue param, RowKeyBuilder rowContext, String organization) throws ProcessingException {
      ConfigNode node = param.getNode();
      if(param.getValue() == null) {
         throw StatementErrors.error("A value must be specified for '{0}'.", node.getName());
      }

      String organizationLogin = organization == null ? rowContext.getColumnValue("OrganizationLogin") : organization;
      String propertyName = rowContext.getColumnValue("Name");
      if(StringUtils.isEmpty(propertyName)) {
         throw ErrorFactory.create(StatementErrors.format("Invalid reference. Could not find {0} with a value of '{1}'.", "Name", propertyName));
      }

      String schemaKey = RowKeyBuilder.buildKeyFromArray(new String[]{organizationLogin, propertyName});
      TableName schemaTable = TableName.of(this.definition.getCatalog(), "Information", "RepositoryCustomPropertySchemas").build();
      PropertySet schema = this.lookupRow(schemaTable, this.buildEqualityFilter(schemaTable, "OrganizationLogin", organizationLogin), schemaKey);
      if(schema == null) {
         throw ErrorFactory.create(StatementErrors.format("Invalid reference. Could not find {0} with a value of '{1}'.", "Name", propertyName));
      }

      if(StringUtils.equalsIgnoreCase(schema.getValue("ValueType"), "multi_select")) {
         param.setMultiValue(true);
         param.setPath(JsonConstants.ARRAY);
      }
   }

   /**
    * Returns false only for a gist Files update whose current and new Name are the same; execute
    * then sends no request, and the rows are reported as not succeeded. Every other case returns
    * true.
    */
   private boolean needsFileRename() throws ProcessingException {
      if(this.scope == ScopeType.GIST && StringUtils.equalsIgnoreCase(this.definition.getTableName(), "Files") && this.operation == QueryType.UPDATE && !this.rowContexts.isEmpty()) {
         RowKeyBuilder rowContext = this.rowContexts.get(0);
         String currentName = rowContext.getCriteriaValue("Name");
         String newName = rowContext.getColumnValue("Name");
         if(StringUtils.isSame(currentName, newName)) {
            return false;
         }
      }

      return true;
   }

   /**
    * WHERE comparisons become criteria entries before SET elements become column entries; SET
    * elements that name an unknown column or have no literal are skipped.
    */
   private static void collectColumns(QueryType operation, ParentScope scope, ContextConfig columns, RowKeyBuilder rowContext) throws ProcessingException {
      collectCondition(operation, scope.getWhere(), columns, rowContext);

      for(Element element : scope.getElements()) {
         ConfigNode column = columns.find(element.getName());
         Literal value = element.getLiteral();
         if(column != null && value != null) {
            String text = value.asString(null);
            rowContext.addEntry(new ParamValue(operation, ValueLocation.COLUMNS, column, text));
         }
      }

   }

   /**
    * AND nodes are walked on both sides and an OR node through its single child; each comparison
    * becomes a criteria entry on its column. Other node types add nothing, and the operator is
    * passed to splitComparison but not checked here.
    */
   private static void collectCondition(QueryType operation, FilterNode condition, ContextConfig columns, RowKeyBuilder rowContext) throws ProcessingException {
      if(condition instanceof AndFilterNode) {
         AndFilterNode andNode = (AndFilterNode)condition;
         collectCondition(operation, andNode.getLeft(), columns, rowContext);
         collectCondition(operation, andNode.getRight(), columns, rowContext);
      } else if(condition instanceof OrFilterNode) {
         collectCondition(operation, ((OrFilterNode)condition).getChild(), columns, rowContext);
      } else if(condition instanceof PathQueryItem) {
         PathQueryItem comparison = (PathQueryItem)condition;
         OperandValue columnOperand = new OperandValue();
         Operator operator = comparison.getOperator();
         OperandValue valueOperand = new OperandValue();
         ConnectionUtil.splitComparison(comparison, columnOperand, valueOperand, columns, operator, null);
         ConfigNode column = columnOperand.getNode();
         rowContext.addEntry(new ParamValue(operation, ValueLocation.CRITERIA, column, valueOperand.value));
      }

   }

   /**
    * Only cursor columns that hold a value become table entries, so a missing value leaves the
    * column out of the row instead of setting it to null.
    */
   private static void collectTableColumns(QueryType operation, ResultSetCursor cursor, ContextConfig columns, RowKeyBuilder rowContext) throws ProcessingException {
      String[] columnNames = cursor.getColumnNames();
      int count = columnNames.length;

      for(int i = 0; i < count; ++i) {
         String columnName = columnNames[i];
         int index = cursor.indexOf(columnName);
         if(index != -1 && cursor.hasValue(index)) {
            ConfigNode column = columns.find(columnName);
            String value = cursor.getString(index);
            rowContext.addEntry(new ParamValue(operation, ValueLocation.TABLE, column, value));
         }
      }

   }

   /**
    * Selects every configured column of the table, restricted by the filter, and maps each row by
    * its value key.
    */
   private static HashMap<String, PropertySet> loadLookup(ConnectionContext context, TableName table, PathQueryItem filter) throws ProcessingException {
      HashMap rowsByKey = new HashMap();
      SelectQuery query = new SelectQuery(null);
      query.setTable(table);
      ContextConfig columns = ConnectionUtil.getColumnConfig(context, table.getCatalog(), table.getSchema(), table.getName());
      ParameterList selectList = new ParameterList();

      for(int i = 0; i < columns.size(); ++i) {
         selectList.add(new SpecialElement(columns.getColumn(i).getName()));
      }

      query.setColumns(selectList);
      query.setWhere(filter);

      for(PropertySet row : MetadataHelper.readRecords(new SourceLocation(query), context)) {
         // Rows are keyed the same way as row contexts, so later lookups use a row context's column key.
         rowsByKey.put(RowKeyBuilder.buildValueKey(row, columns), row);
      }

      return rowsByKey;
   }
}
