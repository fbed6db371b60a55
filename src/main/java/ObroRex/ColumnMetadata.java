/*
 * Describes one column for a listing by wrapping its builder rather than copying it: every getter
 * of ColumnMetadata reads the builder's field at the moment of the call, so setter calls made
 * after build() show through objects already built. Each builder setter assigns one field and
 * returns the builder for chaining, and the short-named setters forward to their fuller twins.
 * Extra attributes go into an Attributes table whose key-based methods pass every key through
 * StringUtil.normalizeKey, so a key written one way is found when asked for another way.
 */
package ObroRex;

import java.util.Hashtable;

/**
 * A column as a definition file describes it, for the column listing (sys_tablecolumns). Built
 * through {@link ColumnMetadataBuilder}; attribute keys are kept in lower case.
 */
public class ColumnMetadata {
  /**
   * Shared, not owned: each build() call wraps this same builder, so two ColumnMetadata objects
   * from one builder always report the same values.
   */
  private final ColumnMetadataBuilder b;

  private ColumnMetadata(ColumnMetadataBuilder builder) {
    this.b = builder;
  }

  public String getTableName() {
    return b.table;
  }

  public String getCatalogName() {
    return b.catalog;
  }

  public String getSchemaName() {
    return b.schema;
  }

  /** The column's name: its unique name when one was given. */
  public String getColumnName() {
    // StringUtil.isEmpty decides the fallback, so a null or empty uniqueName gives name; with name
    // "Id" and uniqueName "Account_Id" the result is "Account_Id".
    return StringUtil.isEmpty(b.uniqueName) ? b.name : b.uniqueName;
  }

  public boolean isKey() {
    return b.key;
  }

  public boolean isReadOnly() {
    return b.readOnly;
  }

  public boolean isRequired() {
    return b.required;
  }

  /** Null when the definition does not say. */
  public Boolean isNullable() {
    return b.nullable;
  }

  public boolean isDbGenerated() {
    return b.dbGenerated;
  }

  public boolean isHidden() {
    return b.hidden;
  }

  public String getDataTypeName() {
    return b.dataType;
  }

  public boolean isPseudoColumn() {
    return b.pseudo;
  }

  public String getInternalName() {
    return b.internalName;
  }

  public boolean isFilterable() {
    // The Boolean stays null until setFilterable is called; the null check treats that unset case
    // as false and keeps the unboxing from throwing.
    return b.filterable != null && b.filterable;
  }

  public String getFilterName() {
    return b.filterName;
  }

  public String getAggregate() {
    return b.aggregate;
  }

  public String getDescription() {
    return b.description;
  }

  public String getValues() {
    return b.values;
  }

  public String getDefault() {
    return b.defaultValue;
  }

  /** The related view when one was set, else the definition's references. */
  public String getReferences() {
    // Only null counts as unset here, so an empty relatedView still wins; relatedObject defaults
    // to "", so the result is null only when setReferences(null) was called and no view was set.
    return b.relatedView != null ? b.relatedView : b.relatedObject;
  }

  public String getPrecision() {
    return b.precision;
  }

  public String getScale() {
    return b.scale;
  }

  /** -1 when unknown. */
  public int getColumnSize() {
    return b.columnSize;
  }

  /**
   * The live attribute table, not a copy; entries put through it land in the builder and go
   * through the same key normalizing.
   */
  public Hashtable getProperties() {
    return b.properties;
  }

  /** Attribute keys in lower case, so any spelling finds one. */
  static class Attributes extends Hashtable<String, String> {
    /**
     * The cast means a key that is not a String throws ClassCastException in any of the four
     * overrides below.
     */
    private static String key(Object k) {
      return StringUtil.normalizeKey((String) k);
    }

    @Override
    public synchronized String put(String k, String v) {
      // Hashtable refuses null values, so a null value removes the key instead; either way the
      // previous value for the normalized key is returned.
      return v == null ? super.remove(key(k)) : super.put(key(k), v);
    }

    @Override
    public synchronized String get(Object k) {
      return super.get(key(k));
    }

    @Override
    public synchronized String remove(Object k) {
      return super.remove(key(k));
    }

    @Override
    public synchronized boolean containsKey(Object k) {
      return super.containsKey(key(k));
    }
  }

  /**
   * Builds a column; the fields are open to the listings that rework a definition's columns.
   */
  public static class ColumnMetadataBuilder {
    public String name;
    public String fieldName;
    public String uniqueName;
    public String table;
    public String catalog;
    public String schema;
    public String path;
    /**
     * Text fields default to "" rather than null, so their getters return empty text when nothing
     * was set; dataType starts as "string".
     */
    public String dataType = "string";
    public String description = "";
    public boolean key;
    public boolean unique;
    public boolean readOnly;
    public boolean required;
    /**
     * Boxed so that "not stated" (null) stays apart from false; isNullable hands that null on to
     * callers.
     */
    public Boolean nullable;
    public boolean dbGenerated;
    public boolean hidden;
    public boolean pseudo;
    public boolean skipped;
    public Boolean filterable;
    public String internalName = "";
    public String filterName = "";
    public String aggregate = "";
    public String values = "";
    public String defaultValue = "";
    public String relatedObject = "";
    public String relatedView;
    public String precision = "";
    public String scale = "";
    /**
     * -1 marks a size the definition did not give.
     */
    public int columnSize = -1;
    public final Hashtable<String, String> properties = new Attributes();
    /**
     * The same table under a second name; writes through options and through properties reach one
     * Attributes instance.
     */
    public final Hashtable<String, String> options = properties;

    /**
     * Sets fieldName as well as name, where setName sets only name; later setName calls leave
     * fieldName at the earlier value.
     */
    public ColumnMetadataBuilder setColumnName(String name) {
      this.name = name;
      this.fieldName = name;
      return this;
    }

    public ColumnMetadataBuilder setName(String name) {
      this.name = name;
      return this;
    }

    public ColumnMetadataBuilder setUniqueName(String uniqueName) {
      this.uniqueName = uniqueName;
      return this;
    }

    public ColumnMetadataBuilder setTableName(String table) {
      this.table = table;
      return this;
    }

    /**
     * setTable, setCatalog, setSchema, setKeyField, setDataType and setProperty only forward to
     * their fuller-named twins, so either spelling gives the same builder state.
     */
    public ColumnMetadataBuilder setTable(String table) {
      return setTableName(table);
    }

    public ColumnMetadataBuilder setCatalogName(String catalog) {
      this.catalog = catalog;
      return this;
    }

    public ColumnMetadataBuilder setCatalog(String catalog) {
      return setCatalogName(catalog);
    }

    public ColumnMetadataBuilder setSchemaName(String schema) {
      this.schema = schema;
      return this;
    }

    public ColumnMetadataBuilder setSchema(String schema) {
      return setSchemaName(schema);
    }

    /** The qualified name of the column's source field. */
    public ColumnMetadataBuilder setPath(String path) {
      this.path = path;
      return this;
    }

    public ColumnMetadataBuilder setKey(boolean key) {
      this.key = key;
      return this;
    }

    public ColumnMetadataBuilder setKeyField(boolean key) {
      return setKey(key);
    }

    /** A column whose values are unique without being the key. */
    public ColumnMetadataBuilder setUnique(boolean unique) {
      this.unique = unique;
      return this;
    }

    public ColumnMetadataBuilder setDataTypeName(String dataType) {
      this.dataType = dataType;
      return this;
    }

    public ColumnMetadataBuilder setDataType(String dataType) {
      return setDataTypeName(dataType);
    }

    public ColumnMetadataBuilder setDescription(String description) {
      this.description = description;
      return this;
    }

    public ColumnMetadataBuilder setFilterable(Boolean filterable) {
      this.filterable = filterable;
      return this;
    }

    public ColumnMetadataBuilder setInternalName(String internalName) {
      this.internalName = internalName;
      return this;
    }

    public ColumnMetadataBuilder setFilterName(String filterName) {
      this.filterName = filterName;
      return this;
    }

    public ColumnMetadataBuilder setAggregate(String aggregate) {
      this.aggregate = aggregate;
      return this;
    }

    public ColumnMetadataBuilder setHidden(boolean hidden) {
      this.hidden = hidden;
      return this;
    }

    public ColumnMetadataBuilder setColumnSize(int columnSize) {
      this.columnSize = columnSize;
      return this;
    }

    public ColumnMetadataBuilder setReadOnly(boolean readOnly) {
      this.readOnly = readOnly;
      return this;
    }

    public ColumnMetadataBuilder setRequired(boolean required) {
      this.required = required;
      return this;
    }

    /** The table the column refers to. */
    public ColumnMetadataBuilder setReferences(String references) {
      this.relatedObject = references;
      return this;
    }

    /** The view the column is listed as referring to, in place of its references. */
    public ColumnMetadataBuilder setRelatedView(String relatedView) {
      this.relatedView = relatedView;
      return this;
    }

    public ColumnMetadataBuilder setValues(String values) {
      this.values = values;
      return this;
    }

    public ColumnMetadataBuilder setDefault(String defaultValue) {
      this.defaultValue = defaultValue;
      return this;
    }

    public ColumnMetadataBuilder setPseudoColumn(boolean pseudo) {
      this.pseudo = pseudo;
      return this;
    }

    public ColumnMetadataBuilder setPrecision(String precision) {
      this.precision = precision;
      return this;
    }

    public ColumnMetadataBuilder setScale(String scale) {
      this.scale = scale;
      return this;
    }

    public ColumnMetadataBuilder setDbGenerated(boolean dbGenerated) {
      this.dbGenerated = dbGenerated;
      return this;
    }

    public ColumnMetadataBuilder setNullable(boolean nullable) {
      // Stores a boxed value, so once this is called isNullable no longer returns null; only
      // writing the public field resets it.
      this.nullable = nullable;
      return this;
    }

    public ColumnMetadataBuilder putValue(String key, String value) {
      // A null value removes the attribute, because Attributes.put turns a null into a remove.
      properties.put(key, value);
      return this;
    }

    public ColumnMetadataBuilder setProperty(String key, String value) {
      return putValue(key, value);
    }

    /**
     * Wraps this builder without copying, so it may be called more than once and every result
     * keeps tracking later changes.
     */
    public ColumnMetadata build() {
      return new ColumnMetadata(this);
    }
  }
}
