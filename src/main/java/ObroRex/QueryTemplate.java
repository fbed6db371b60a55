/*
 * Holds the name, prefix, suffix, alias, type and a key/value table for a query, created through
 * the fluent Builder. The builder starts with empty strings, type "TABLE" and an empty table.
 * build() copies references, so a template shares its Hashtable with the builder, and later
 * putValue calls on that builder show up in the template.
 */
package ObroRex;

import java.util.Hashtable;

public class QueryTemplate {
	// region Fields
	private final String name;
	private final String prefix;
	private final String suffix;
	private final String alias;
	private final String type;
	private final Hashtable values;
	// endregion
	// region Constructors
	private QueryTemplate(final Builder builder) {
		this.name = builder.name;
		this.prefix = builder.prefix;
		this.suffix = builder.suffix;
		this.alias = builder.alias;
		this.values = builder.values;
		this.type = builder.type;
	}
	// endregion
	// region Getters
	public String getName() {
		return this.name;
	}
	public String getPrefix() {
		return this.prefix;
	}
	public String getSuffix() {
		return this.suffix;
	}
	public String getAlias() {
		return this.alias;
	}
	public String getType() {
		return this.type;
	}
	public Hashtable getValues() {
		return this.values;
	}
	/**
	 * Returns null for a missing key; otherwise the stored value is cast to String.
	 */
	public String getValue(final String key) {
		return this.values.containsKey(key) ? (String)this.values.get(key) : null;
	}
	// endregion
	// region Builder
	/**
	 * Builder for {@link QueryTemplate}
	 *
	 */
	public static final class Builder implements Cloneable {
		// region Fields
		private String name;
		private String prefix;
		private String suffix;
		private String alias;
		private String type;
		private Hashtable values;
		// endregion
		// region Constructors
		public Builder() {
			this.name = "";
			this.prefix = "";
			this.suffix = "";
			this.alias = "";
			this.type = "TABLE";
			this.values = new Hashtable();
		}
		// endregion
		// region Setters
		public Builder setName(final String value) {
			this.name = value;
			return this;
		}
		public Builder setPrefix(final String value) {
			this.prefix = value;
			return this;
		}
		public Builder setSuffix(final String value) {
			this.suffix = value;
			return this;
		}
		public Builder setAlias(final String value) {
			this.alias = value;
			return this;
		}
		public Builder setType(final String value) {
			this.type = value;
			return this;
		}
		public Builder setValues(final Hashtable value) {
			this.values = value;
			return this;
		}
		public Builder putValue(final String key, final String value) {
			// setValues may have left the table null, so putValue creates a new one before
			// inserting.
			if (this.values == null) { this.values = new Hashtable(); }
			this.values.put(key, value);
			return this;
		}
		// endregion
		// region Build Method
		public QueryTemplate build() {
			return new QueryTemplate(this);
		}
		@Override
		public Object clone() {
			// The copy gets its own shallow clone of the table, so putValue on the copy does not
			// affect the original; a null table stays null.
			return new QueryTemplate.Builder().setName(this.name).setPrefix(this.prefix).setSuffix(this.suffix).setAlias(this.alias).setType(this.type).setValues(this.values == null ? null : (Hashtable)this.values.clone());
		}
		// endregion
	}
	// endregion
}
