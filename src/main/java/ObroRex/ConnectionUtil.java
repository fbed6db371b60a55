package ObroRex;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Connection helpers: parsing settings strings and the per-connection cache of ConnectionSettings.
 */
public class ConnectionUtil {
  /**
   * Parses "name=value;name=value". A value may be quoted with ' or " (a doubled quote inside is
   * one quote) or wrapped in {...} to hold ';'. Names keep their case; a later name wins.
   */
  public static Hashtable<String, String> parseSettings(String s) throws DataException {
    Hashtable<String, String> r = new Hashtable<String, String>();
    int i = 0;
    // A null or empty string gives an empty table.
    int n = s == null ? 0 : s.length();
    while (i < n) {
      int eq = s.indexOf('=', i);
      int semi = s.indexOf(';', i);
      // A segment with no '=' before the next ';' or the end is allowed only when blank:
      // "a=1;;b=2" and a trailing ';' pass, "a=1;b" fails.
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        String rest = (semi < 0 ? s.substring(i) : s.substring(i, semi)).trim();
        if (!rest.isEmpty()) {
          throw new DataException("The connection string has a setting without a value: '" + rest + "'.");
        }
        i = semi < 0 ? n : semi + 1;
        continue;
      }
      // Trimmed. An empty name, as in "=x", is parsed and then dropped below.
      String name = s.substring(i, eq).trim();
      int j = eq + 1;
      // Only spaces are skipped, so a value after a tab keeps the tab and is never read as quoted.
      while (j < n && s.charAt(j) == ' ') {
        j++;
      }
      StringBuilder value = new StringBuilder();
      // 0 marks a value that is empty at the end of the string; it matches no opening character.
      char q = j < n ? s.charAt(j) : 0;
      if (q == '\'' || q == '"' || q == '{') {
        char close = q == '{' ? '}' : q;
        j++;
        while (true) {
          if (j >= n) {
            throw new DataException("The value of '" + name + "' in the connection string is not closed with " + close + ".");
          }
          char c = s.charAt(j++);
          if (c == close) {
            // In quotes a doubled quote is one quote: 'it''s' gives it's. Braces have no escape,
            // so the first '}' ends the value.
            if (close != '}' && j < n && s.charAt(j) == close) {
              value.append(c);
              j++;
              continue;
            }
            break;
          }
          value.append(c);
        }
        // Text between the closing quote and the next ';' is dropped: "a='x' y;b=1" gives a=x.
        int end = s.indexOf(';', j);
        i = end < 0 ? n : end + 1;
      } else {
        int end = s.indexOf(';', j);
        // An unquoted value runs to ';' untrimmed on the right: "a= x ;" gives "x ".
        value.append(end < 0 ? s.substring(j) : s.substring(j, end));
        i = end < 0 ? n : end + 1;
      }
      // A later setting of the same name overwrites an earlier one.
      if (!name.isEmpty()) {
        r.put(name, value.toString());
      }
    }
    return r;
  }

  /** A value cached for the connection, or null. */
  public static Object getSetting(ConnectionSettings settings, String name) {
    // Cache names are lower-cased like property names, so "HttpClient" and "httpclient" are one
    // entry.
    return settings.getCache().get(name.toLowerCase(Locale.ROOT));
  }

  public static void putSetting(ConnectionSettings settings, String name, Object value) {
    settings.getCache().put(name.toLowerCase(Locale.ROOT), value);
  }

  public static void removeSetting(ConnectionSettings settings, String name) {
    settings.getCache().remove(name.toLowerCase(Locale.ROOT));
  }

  /** The value bound to a parameter marker, or null (also for no marker or no values). */
  public static BoundParameter findParameter(QueryOptions options, Literal marker) {
    return options == null || marker == null ? null : options.find(marker);
  }

  /** Checks that every parameter marker of the statement has a bound value. */
  public static void bind(SourceLocation location, QueryOptions options, Object connection) throws DataException {
    // Only the presence of a value is checked. The first unbound marker fails, named by its
    // parameter name or else by its index.
    for (Literal marker : location.getParameters())
      if (findParameter(options, marker) == null)
        throw new DataException("Unable to bind the parameter: " + (marker.getParameterName() != null
            ? marker.getParameterName() : String.valueOf(marker.getParameterIndex())) + ".");
  }

  /**
   * A request with the connection's HTTP client: Timeout (seconds), ProxyServer/ProxyPort with
   * ProxyUser/ProxyPassword and ProxyExceptions (or ProxyAutoDetect), a FirewallType=TUNNEL
   * firewall as an HTTP proxy, and SSLServerCert=* to accept any server certificate. The client is
   * made once per connection.
   */
  public static TestContext createRequest(ConnectionContext ctx) throws DataException {
    // Timeout defaults to 60 seconds; 0 or less sets no connect timeout. It is read on every call
    // and passed to TestContext.
    int timeout = ctx.getIntSetting("Timeout", 60);
    // The client is built once and cached in the connection settings. Proxy, firewall and SSL
    // settings take effect only when the client is built, until the cached HttpClient entry is
    // removed.
    HttpClient client = (HttpClient) getSetting(ctx.getSettings(), "HttpClient");
    if (client == null) {
      // NORMAL follows redirects, except from HTTPS to HTTP.
      HttpClient.Builder b = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL);
      if (timeout > 0) {
        b.connectTimeout(Duration.ofSeconds(timeout));
      }
      // With FirewallType=TUNNEL the Firewall* settings replace the Proxy* ones. The default port
      // is then 0 instead of 80, and ProxyExceptions is ignored.
      boolean tunnel = "TUNNEL".equalsIgnoreCase(ctx.getProperty("FirewallType"));
      String prefix = tunnel ? "Firewall" : "Proxy";
      String host = ctx.getProperty(prefix + "Server");
      if (!StringUtil.isEmpty(host)) {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, ctx.getIntSetting(prefix + "Port", tunnel ? 0 : 80)));
        // The list is wrapped in ';' so only a whole entry matches: "a.com;b.com" becomes
        // ";a.com;b.com;", and host "b.co" does not match. Spaces are removed, and list and host
        // both pass through StringUtil.normalize.
        String exceptions = ";" + StringUtil.normalize(ifNull(ctx.getProperty("ProxyExceptions"))).replace(" ", "") + ";";
        b.proxy(new ProxySelector() {
          public List<Proxy> select(URI uri) {
            boolean exempt = !tunnel && exceptions.contains(";" + StringUtil.normalize(uri.getHost()) + ";");
            return Collections.singletonList(exempt ? Proxy.NO_PROXY : proxy);
          }

          // Failures are not reported to the selector, so it keeps returning the same proxy.
          public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
          }
        });
        String user = ctx.getProperty(prefix + "User");
        if (!StringUtil.isEmpty(user)) {
          // A missing password is sent as an empty one.
          String password = ifNull(ctx.getProperty(prefix + "Password"));
          b.authenticator(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
              // Credentials answer only proxy challenges; a server's own authentication request
              // gets null.
              return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(user, password.toCharArray()) : null;
            }
          });
        }
      } else if ("true".equalsIgnoreCase(ctx.getProperty("ProxyAutoDetect"))) {
        // ProxyAutoDetect is read only when no proxy server is set; it uses the JVM's default
        // selector.
        b.proxy(ProxySelector.getDefault());
      }
      if ("*".equals(ctx.getProperty("SSLServerCert"))) {
        try {
          SSLContext ssl = SSLContext.getInstance("TLS");
          ssl.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
              return new X509Certificate[0];
            }
          }}, null);
          b.sslContext(ssl);
        } catch (Exception e) {
          throw new DataException("The TLS context could not be made: " + e.getMessage(), e);
        }
      }
      client = b.build();
      // Later calls on this connection reuse this client as built.
      putSetting(ctx.getSettings(), "HttpClient", client);
    }
    return new TestContext(ctx, client, timeout);
  }

  /** The settings of the connection the statement's writer carries. */
  public static ConnectionSettings getSettings(ResultWriter writer) {
    // The writer must carry a ConnectionContext under "connection"; any other object fails the
    // cast.
    return ((ConnectionContext) writer.getObject("connection")).getSettings();
  }

  /** Whether the statement asks that a retryable request be sent again without waiting (its ImmediateRetry option). */
  public static boolean isImmediateRetry(ResultWriter writer) {
    return "true".equalsIgnoreCase(writer.getOption("ImmediateRetry"));
  }

  /** The kinds of value a comparison compares a column with. */
  public enum ValueKind {
    SINGLE, LIST
  }

  /** The definition of the table through the connection's stages; a missing table is an error. */
  public static TableDefinition getTableDefinition(ConnectionContext ctx, String catalog, String schema, String name,
      boolean required, boolean views) throws DataException {
    try {
      // Only a name equal to the asked one, ignoring case, is taken from the listing; the first
      // such wins.
      for (TableMetadata t : ctx.getQueryEngine().getTables(catalog, schema, name, null)) {
        if (t.getName().equalsIgnoreCase(name)) {
          // A ClassCastException here is caught below and wrapped as a DataException.
          return (TableDefinition) t;
        }
      }
    } catch (DataException e) {
      // DataExceptions pass through unchanged; any other failure is wrapped with its message.
      throw e;
    } catch (Exception e) {
      throw new DataException(e.getMessage(), e);
    }
    // No match, an empty listing included, is a not-found error naming "schema.name", or "name"
    // alone when the schema is empty.
    throw new DataException("The table [" + (StringUtil.isEmpty(schema) ? "" : schema + ".") + name + "] does not exist.")
        .setNotFound(true);
  }

  public static TableMetadata getTableMetadata(ConnectionContext ctx, String catalog, String schema, String name,
      boolean required, boolean views) throws DataException {
    return getTableDefinition(ctx, catalog, schema, name, required, views);
  }

  /** The schema with its schema row through the connection's stages, or null when there is none of that name. */
  public static SchemaInfo findSchema(ConnectionInfo ctx, String catalog, String schema) throws DataException {
    // The query is SELECT * FROM the catalog's sys_schemas WHERE SchemaName = schema. The first
    // row wins when several match.
    SelectStatement q = new SelectStatement(null);
    q.getSelectList().add(new WildcardItem(null));
    q.setFrom(TableReference.of(catalog, null, "sys_schemas").build());
    q.setWhere(new Comparison(new ColumnReference("SchemaName"), Operator.EQUAL, new Literal(ValueType.STRING, schema)));
    // The ConnectionInfo must be a ConnectionContext, or the cast fails.
    PropertySet[] rows = MetadataHelper.readRecords(new SourceLocation(q), (ConnectionContext) ctx);
    return rows.length == 0 ? null : new SchemaInfo(rows[0].get("CatalogName"), rows[0].get("SchemaName"), rows[0]);
  }


  public static TableMetadata loadTable(ConnectionContext ctx, String catalog, String schema, String name, boolean required,
      boolean views) throws DataException {
    return getTableDefinition(ctx, catalog, schema, name, required, views);
  }

  /**
   * The procedure of that name as a definition with its attributes, else the table of that name
   * (a procedure such as CommitCompare may share its name with a table).
   */
  public static TableMetadata lookupTable(ConnectionInfo info, String catalog, String schema, String name) throws DataException {
    try {
      // Any DataException from the procedure lookup, not only not-found, falls back to the table
      // lookup.
      ProcedureMetadata p = findProcedure(info, catalog, schema, name);
      // The procedure is returned as table metadata of type "PROCEDURE", with its remarks and
      // properties.
      return new TableMetadata(p.getCatalog(), p.getSchemaName(), p.getName(), "PROCEDURE", p.getRemarks(), p.getProperties());
    } catch (DataException notProcedure) {
      return getTableDefinition((ConnectionContext) info, catalog, schema, name, true, true);
    }
  }

  public static TableMetadata getTable(ConnectionContext ctx, String catalog, String schema, String name, boolean required,
      boolean views) throws DataException {
    return getTableDefinition(ctx, catalog, schema, name, required, views);
  }

  public static ContextConfig getTableConfig(ConnectionInfo ctx, String catalog, String schema, String name)
      throws DataException {
    return getColumnConfig(ctx, catalog, schema, name);
  }

  /** The operation's name in messages, such as "insert". */
  public static String getOperationName(SqlOperation operation) {
    // Locale.ROOT keeps the lower-casing apart from the default locale, where a Turkish locale
    // would turn "INSERT" into a dotless-i form.
    return operation.toString().toLowerCase(java.util.Locale.ROOT);
  }

  public static Object getCached(AttributeStore store, String name) {
    return store.get(name);
  }

  public static void putCached(AttributeStore store, String name, Object value) {
    store.put(name, value);
  }

  /** The columns of the table through the connection's stages. */
  public static ContextConfig getColumnConfig(ConnectionInfo ctx, String catalog, String schema, String name)
      throws DataException {
    try {
      // The ConnectionInfo must be a ConnectionContext; a failed cast is wrapped below as a
      // DataException.
      RuntimeColumn[] all = ((ConnectionContext) ctx).getQueryEngine().getColumns(catalog, schema, name, null);
      java.util.ArrayList<RuntimeColumn> own = new java.util.ArrayList<RuntimeColumn>();
      for (RuntimeColumn c : all) {
        // Columns whose table name differs from name, ignoring case, are dropped; the rest keep
        // the engine's order.
        if (name.equalsIgnoreCase(c.getTableName())) {
          own.add(c);
        }
      }
      return new ContextConfig(own.toArray(new RuntimeColumn[0]));
    } catch (DataException e) {
      throw e;
    } catch (Exception e) {
      throw new DataException(e.getMessage(), e);
    }
  }

  /**
   * The value the criteria give the column by an AND-ed {@code column = value}, the last one when
   * several do (a join's value, added after the statement's own); null when none does.
   */
  public static String readFilter(FilterNode where, String column) {
    if (where instanceof LogicalExpression && ((LogicalExpression) where).getOperator() == LogicalOperator.And) {
      // The right side is searched first, so the last equality wins: "a = 1 AND a = 2" gives "2".
      // OR and other nodes give null.
      String v = readFilter(((LogicalExpression) where).getRight(), column);
      return v != null ? v : readFilter(((LogicalExpression) where).getLeft(), column);
    }
    if (where instanceof Comparison) {
      Comparison c = (Comparison) where;
      // The column must be on the left and a Literal on the right; "1 = a" is not read.
      if (c.getOperator() == Operator.EQUAL && column.equalsIgnoreCase(c.getColumnName()) && c.getRight() instanceof Literal) {
        return ((Literal) c.getRight()).asString(null);
      }
    }
    return null;
  }

  public static String findValue(FilterNode where, String column) {
    return readFilter(where, column);
  }

  /** The column of that name among the columns; an unknown name is an error. */
  public static RuntimeColumn findColumn(String name, ContextConfig columns) throws DataException {
    // ContextConfig.getColumn throws a METADATA DataException for an unknown name.
    return columns.getColumn(name);
  }

  public static RuntimeColumn findField(String name, ContextConfig columns) throws DataException {
    return columns.getColumn(name);
  }

  public static RuntimeColumn getColumnMetadata(String name, ContextConfig columns) throws DataException {
    return columns.getColumn(name);
  }

  public static ContextConfig getTableFields(ConnectionInfo ctx, String catalog, String schema, String name)
      throws DataException {
    return getColumnConfig(ctx, catalog, schema, name);
  }

  /** The operator SQL writes as the text, such as {@code >=}. */
  public static Operator parseOperator(String text) throws DataException {
    for (Operator o : Operator.values()) {
      // text must not be null. It is trimmed and compared ignoring case with each operator's text,
      // and the first match wins.
      if (o.getText().equalsIgnoreCase(text.trim())) {
        return o;
      }
    }
    throw new DataException("Unknown operator '" + text + "'.");
  }

  /** The JDBC type of a definition's type name, or dflt when none is given. */
  public static int toDataType(String typeName, int dflt) {
    // A null or empty type name gives dflt; otherwise the code is SqlHelper.typeCode's.
    return StringUtil.isEmpty(typeName) ? dflt : SqlHelper.typeCode(typeName);
  }

  /**
   * Splits {@code column OP value} (a literal, or a list of literals for IN) into its column, found
   * among the columns, and its value; false when the comparison has another form.
   */
  public static boolean splitComparison(Comparison comparison, ColumnValue column, ColumnValue value, ContextConfig columns,
      Operator operator, Object options) {
    // A missing or unknown column gives false before column or value is touched.
    FieldDefinition field = comparison.getColumnName() == null ? null : columns.getField(comparison.getColumnName());
    Element right = comparison.getRight();
    if (field == null) {
      return false;
    }
    // From here column is filled even when false is returned below for an unusable right side.
    column.metadata = field;
    column.value = field.getName();
    if (right instanceof ExpressionList) {
      FilterNode[] items = ((ExpressionList) right).getItems();
      String[] values = new String[items.length];
      for (int i = 0; i < items.length; i++) {
        // One parameter marker or non-literal item makes the whole list unusable.
        if (!(items[i] instanceof Literal) || ((Literal) items[i]).isParameter()) {
          return false;
        }
        values[i] = ((Literal) items[i]).asString(null);
      }
      value.setValues(values);
      return true;
    }
    // A parameter marker or a literal with a null value, as in "col = NULL", is not split.
    if (right instanceof Literal && !((Literal) right).isParameter() && ((Literal) right).getLiteralValue() != null) {
      value.value = ((Literal) right).asString(null);
      value.rawValue = value.value;
      return true;
    }
    return false;
  }

  /** Whether the comma-separated operators ("=", ">=", "!=" ...) hold the operator. */
  public static boolean supportsOperator(String operators, Operator op) {
    for (String o : operators.split(",")) {
      String t = o.trim();
      // NOT_EQUAL also matches "!=" in the list, whatever its own text. Entries are trimmed, so
      // "=, >=" holds ">=".
      if (t.equals(op.getText()) || (op == Operator.NOT_EQUAL && t.equals("!="))) {
        return true;
      }
    }
    return false;
  }

  /**
   * The first of the endpoint templates whose {placeholders} the path filters fill (values URL
   * encoded when asked); the filters used are taken out of the list, and chosen[0] is the
   * template's 1-based position. No template filled is an error.
   */
  public static String resolveEndpoint(List<NameValuePair> filters, String[] templates, boolean encode, boolean ignoreCase,
      boolean required, boolean partial, int[] chosen) throws DataException {
    // A placeholder is {name} with no '}' inside. A template with none is filled at once and
    // returned unchanged.
    java.util.regex.Pattern placeholder = java.util.regex.Pattern.compile("\\{([^}]+)\\}");
    for (int i = 0; i < templates.length; i++) {
      java.util.regex.Matcher m = placeholder.matcher(templates[i]);
      StringBuffer path = new StringBuffer();
      java.util.ArrayList<NameValuePair> used = new java.util.ArrayList<NameValuePair>();
      boolean filled = true;
      // The first placeholder without a filter fails the template. Its matched filters are
      // discarded, and the list stays unchanged until a template is filled.
      while (filled && m.find()) {
        NameValuePair found = null;
        for (NameValuePair f : filters) {
          // When several filters have the name, the last one is used.
          if (ignoreCase ? f.name.equalsIgnoreCase(m.group(1)) : f.name.equals(m.group(1))) {
            found = f;
          }
        }
        if (found == null) {
          filled = false;
        } else {
          used.add(found);
          // URLEncoder writes a space as '+', which a path keeps as a plus, so it becomes %20: "a
          // b" gives "a%20b".
          String v = encode ? java.net.URLEncoder.encode(found.value, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20") : found.value;
          // quoteReplacement keeps '$' and '\' in values from being read as group references.
          m.appendReplacement(path, java.util.regex.Matcher.quoteReplacement(v));
        }
      }
      if (filled) {
        m.appendTail(path);
        // Every list element equal to a used filter is removed, by NameValuePair's equals.
        filters.removeAll(used);
        // chosen must have at least one element; it gets the 1-based position, e.g. 2 for
        // templates[1].
        chosen[0] = i + 1;
        return path.toString();
      }
    }
    throw new DataException("The criteria give no value for the placeholders of any endpoint of the table: "
        + String.join(", ", templates) + ".");
  }

  /** "?name=value&amp;..." with the values URL encoded; empty for no pairs. */
  public static String buildQueryString(List<NameValuePair> pairs) {
    StringBuilder sb = new StringBuilder();
    for (NameValuePair p : pairs) {
      // Pairs with a null name or value are skipped. Form encoding is used, so a space becomes '+'
      // here, unlike in resolveEndpoint's paths.
      if (p.name == null || p.value == null) {
        continue;
      }
      sb.append(sb.length() == 0 ? '?' : '&').append(java.net.URLEncoder.encode(p.name, java.nio.charset.StandardCharsets.UTF_8))
          .append('=').append(java.net.URLEncoder.encode(p.value, java.nio.charset.StandardCharsets.UTF_8));
    }
    return sb.toString();
  }

  /** ErrorLevel=All makes listing errors fail the listing. */
  public static ErrorLevel getErrorLevel(ConnectionBase connection) {
    // Any other value, or none, gives Default.
    return "All".equalsIgnoreCase(connection.getProperty("ErrorLevel")) ? ErrorLevel.All : ErrorLevel.Default;
  }

  private static String ifNull(String s) {
    return s == null ? "" : s;
  }

  /** The name the statement calls its procedure by. */
  public static String getProcedureName(SourceLocation location) {
    return location.getStatement().getTableName().getName();
  }

  /** The procedure of that name as the connection lists it under the schema; an error when there is none. */
  public static ProcedureMetadata findProcedure(ConnectionInfo info, String catalog, String schema, String name) throws DataException {
    try {
      for (ProcedureMetadata p : ((ConnectionContext) info).getQueryEngine().getProcedures(catalog, schema, name)) {
        if (p.getName().equalsIgnoreCase(name)) {
          return p;
        }
      }
    } catch (DataException e) {
      throw e;
    } catch (Exception e) {
      throw ErrorReport.wrap(e);
    }
    throw new DataException("The stored procedure [" + name + "] does not exist.").setNotFound(true);
  }

  /** The procedure's inputs and outputs, in the order of its definition. */
  public static ParameterList getParameters(ConnectionContext ctx, String catalog, String schema, String procedure) throws DataException {
    ParameterList<ParameterMetadata> list = new ParameterList<ParameterMetadata>();
    try {
      Collections.addAll(list, ctx.getQueryEngine().getProcedureColumns(catalog, schema, procedure));
    } catch (DataException e) {
      throw e;
    } catch (Exception e) {
      throw ErrorReport.wrap(e);
    }
    return list;
  }

  /** The path with its {placeholders} filled (case-insensitively, URL encoded) by the pairs, which are taken out of the list. */
  public static String fillPathTemplate(ArrayList<NameValuePair> pairs, String template) throws DataException {
    // A single template, so a placeholder without a pair is an error.
    return resolveEndpoint(pairs, new String[] {template}, true, true, true, false, new int[1]);
  }

  /** Copies the connection's properties into the settings, where they have none. */
  public static void copySettings(PropertySet settings, ConnectionContext connection) {
    for (Map.Entry<String, Object> e : connection.getSettings().getProperties().entrySet()) {
      if (settings.get(e.getKey()) == null) {
        // Names are copied lower-cased, as the connection stores them. Each value, String or not,
        // is set as its toString().
        settings.set(e.getKey(), e.getValue().toString());
      }
    }
  }

  /** Drops the value the connection keeps of the property for its calls (its cached setting); the property stays. */
  public static void removeProperty(ConnectionContext connection, String name) {
    // Only the cache entry goes. For "HttpClient" this makes the next createRequest build a new
    // client.
    removeSetting(connection.getSettings(), name);
  }

  /** A request with the connection's HTTP settings (client, Timeout, proxy, firewall, SSL). */
  public static TestContext getHttpSettings(ConnectionContext connection) throws DataException {
    return createRequest(connection);
  }
}
