/*
 * Implements a JDBC Driver that recognizes GitHub connection URLs and turns them into
 * GitHubConnection objects. acceptsURL gates connect, which removes the URL prefix and any
 * "config:" or "novalidation:" markers. connect then merges caller Properties, registry property
 * definitions and the URL's own settings string into one lower-cased table for
 * ProviderManager.createSettings. After that it builds the connection, initializes its context and
 * starts the OAuth flow. getPropertyInfo describes the supported properties for tools, either from
 * the registry definitions of an alias prefix or from a fixed list overlaid with values parsed
 * from the URL. Both paths share productAliases, the static runtimeKey and the private helpers
 * that copy values and build DriverPropertyInfo entries.
 */
package ObroRex;

import cdata.jdbc.github.GitHubConnection;

import java.io.InputStream;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
* JDBC driver which provides a connection to the GitHub API.
*/
public class GitHubDriver extends ProviderDriverBase implements Driver { 
  /**
   * Holds the same array object as ProductRegistry.aliases, not a copy, so the alias prefixes
   * checked here always match the registry's current entries.
   */
  private static final String[] productAliases = ProductRegistry.aliases;
  /**
   * Static and shared by every driver instance. When set, connect copies it into the "rtk" entry
   * of any connection whose settings leave rtk missing or empty.
   */
  public static String runtimeKey = null;
  
  /**
   * Does nothing beyond the superclass constructor, and any SQLException from that constructor
   * reaches the code creating the driver.
   */
  public GitHubDriver() throws SQLException { 
    super();
  } 
  
  /**
   * Returns true if the driver thinks it can open a connection to the
   * given URL.  Typically drivers will return true if they understand the 
   * subprotocol specified in the URL and false if they do not.
   *
   * @param url the URL of the database
   * @return true if this driver can connect to the given URL
   * @throws SQLException if a database access error occurs
   */
  public boolean acceptsURL(java.lang.String url) throws SQLException { 
    // Reads the "cdata.jdbc.useCDataPrefixOnly" setting with a default of "false". When it parses
    // to true, a bare "jdbc:github:" prefix is no longer accepted, but alias-qualified forms of
    // that prefix still are.
    boolean useCDataPrefixOnly = Boolean.parseBoolean(StringUtil.getSetting("cdata.jdbc.useCDataPrefixOnly", "false"));
    
    // A null or empty URL skips every prefix test and ends up at the final return false.
    if (url != null && !url.isEmpty()) {
      // Lower-casing first makes the match case-insensitive. For example,
      // "JDBC:GitHub:OwnerLogin=me" becomes "jdbc:github:ownerlogin=me" and passes the second
      // test.
      String u = url.toLowerCase();
      // Only the prefix is examined here, so "jdbc:github:" with nothing after it is still
      // accepted.
      if (u.startsWith("jdbc:cdata:github:") || (!useCDataPrefixOnly && u.startsWith("jdbc:github:")))
        return true;
      
      
      // Starts at index 1, so entry 0 of the alias array is never tried as a prefix. Each
      // remaining alias is accepted in front of either prefix, e.g. alias "x" matches
      // "x:jdbc:github:...".
      for (int i=1; i<productAliases.length; i++) {
        if (u.startsWith(productAliases[i]+":"+"jdbc:cdata:github:") || u.startsWith(productAliases[i]+":"+"jdbc:github:"))
          return true; 
      }
    }
    // Reached for null, empty or unrecognized URLs. connect relies on this false to return null
    // instead of trying to open a connection.
    return false;
  } 
  
  /**
   * Builds a new list on every call, so callers may change it freely. The names are stored exactly
   * as connect normalizes incoming keys: lower case with spaces and underscores removed. connect
   * both adds them to its validation set and copies any caller value for them into the connection
   * table.
   */
  private static ArrayList<String> getKnownPropertyNames() {
    ArrayList<String> connectionProps = new ArrayList<String>();
    
// Keep each entry in normalized form. A mixed-case or underscored entry would never equal a
// normalized key, so validation in connect would treat the real property as unknown.
connectionProps.add("allownormalizebitasbool");
connectionProps.add("allowreadonlycolumnsinupdate");
connectionProps.add("appendzerosuffixtodecimal");
connectionProps.add("booleanasbit");
connectionProps.add("booleancolumnsize");
connectionProps.add("cachecommandtimeout");
connectionProps.add("cachedbhaspoolingenabled");
connectionProps.add("cacheoptions");
connectionProps.add("cacheschema");
connectionProps.add("cachestatusconnection");
connectionProps.add("cachestatusprovider");
connectionProps.add("cachetransactionsize");
connectionProps.add("charset");
connectionProps.add("checkpromptmode");
connectionProps.add("class");
connectionProps.add("clientculture");
connectionProps.add("connecttimeout");
connectionProps.add("contentbidiformatstr");
connectionProps.add("convertdatetimetogmt");
connectionProps.add("culture");
connectionProps.add("customizeddefaultcatalogname");
connectionProps.add("customizeddefaultschemaname");
connectionProps.add("customizedlog");
connectionProps.add("database");
connectionProps.add("datestringformat");
connectionProps.add("datetimestringformat");
connectionProps.add("dbtable");
connectionProps.add("decimalroundingmode");
connectionProps.add("defaultbinarysize");
connectionProps.add("defaultcolumnsize");
connectionProps.add("defaultdecimalprecision");
connectionProps.add("defaultdecimalscale");
connectionProps.add("defaultlongvarcharcolumnsize");
connectionProps.add("defaulttimestampscale");
connectionProps.add("disabletelemetry");
connectionProps.add("driver");
connectionProps.add("driverconfigonly");
connectionProps.add("emptydatevalue");
connectionProps.add("enabledscripttypes");
connectionProps.add("enableexecspschemaonlyquery");
connectionProps.add("enableloosecriteriaevaluation");
connectionProps.add("enablemultipesyncs");
connectionProps.add("enablepowerbicriteriamodifier");
connectionProps.add("encalgo");
connectionProps.add("enciv");
connectionProps.add("enckey");
connectionProps.add("enckeylen");
connectionProps.add("excludeembeddedschemas");
connectionProps.add("executestoredprocforschema");
connectionProps.add("fetchsize");
connectionProps.add("hideconnectionstringinlog");
connectionProps.add("hidecustomerdatainexceptions");
connectionProps.add("hideproperties");
connectionProps.add("identifierquotestring");
connectionProps.add("ignoretypeerrors");
connectionProps.add("ignoretypes");
connectionProps.add("includespresultcolumns");
connectionProps.add("includesynonyms");
connectionProps.add("invariantdecimalstring");
connectionProps.add("jar");
connectionProps.add("javatruststorepassword");
connectionProps.add("javatruststorepath");
connectionProps.add("javatruststoreprovider");
connectionProps.add("javatruststoretype");
connectionProps.add("jdbcdriverclassname");
connectionProps.add("jdbcurl");
connectionProps.add("logprefix");
connectionProps.add("maxbinarysize");
connectionProps.add("maxkeycolumnsize");
connectionProps.add("maxprecision");
connectionProps.add("metadatabidiformatstr");
connectionProps.add("metadatasources");
connectionProps.add("minimumdatetime");
connectionProps.add("oauthencryptkey");
connectionProps.add("oauthgranttype");
connectionProps.add("oauthrefreshcontext");
connectionProps.add("odadriverclass");
connectionProps.add("odajndiname");
connectionProps.add("odapassword");
connectionProps.add("odapropertyconfigid");
connectionProps.add("odaurl");
connectionProps.add("odauser");
connectionProps.add("oemkey");
connectionProps.add("password");
connectionProps.add("pli");
connectionProps.add("preferreddateformats");
connectionProps.add("preferredtimeformats");
connectionProps.add("preloaddatalocation");
connectionProps.add("prompt");
connectionProps.add("providerpermissions");
connectionProps.add("pwd");
connectionProps.add("query");
connectionProps.add("querycache");
connectionProps.add("queryenginemode");
connectionProps.add("refreshmetadataonschemadiscovery");
connectionProps.add("remarksreporting");
connectionProps.add("replaceinvaliddateswithnull");
connectionProps.add("replaceinvalidtypeswithnull");
connectionProps.add("replaceinvalidvalueswithnull");
connectionProps.add("replicateignoredeletederrors");
connectionProps.add("replicateinterval");
connectionProps.add("replicatestartdate");
connectionProps.add("reportmetadataexceptions");
connectionProps.add("returncatalog");
connectionProps.add("returnschema");
connectionProps.add("returnviewsastables");
connectionProps.add("schemacacheduration");
connectionProps.add("selectmethod");
// The dot survives normalization, because connect removes only spaces and underscores from keys,
// so this entry still matches a supplied "serialization.format".
connectionProps.add("serialization.format");
connectionProps.add("setbigstringtryclob");
connectionProps.add("sqldbmsname");
connectionProps.add("sslcert");
connectionProps.add("supportaccesslinkedmode");
connectionProps.add("supportenhancedsql");
connectionProps.add("supportnativedatatype");
connectionProps.add("supportscatalogsintabledefinitions");
connectionProps.add("supportsschemasintabledefinitions");
connectionProps.add("testpooledconnection");
connectionProps.add("throwskeynotfound");
connectionProps.add("timestringformat");
connectionProps.add("tokenstorecontext");
connectionProps.add("transactionasbatch");
connectionProps.add("uid");
connectionProps.add("usecacheinaccesslinkedmode");
connectionProps.add("usecolumnlabelascolumnname");
connectionProps.add("useinternalsecurityapi");
connectionProps.add("useplatformsslvalidator");
connectionProps.add("user");
connectionProps.add("useragent");
connectionProps.add("username");
connectionProps.add("userviewsschemaname");
connectionProps.add("validatestoredprocedureparameters");
connectionProps.add("webservertimeout");
    // The list order has no effect on connect, which uses the names only for set membership and
    // for key-by-key copying.
    return connectionProps;
  }
  
  /**
   * <p>Attempts to make a database connection to the given URL.
   * Returns <code>null</code> if the driver does not accept the URL.
   *
   * @param url the connection URL
   * @param info connection properties can be specified in the URL, but if there are any, an additional Properties object containing attribute/value pairs can be submitted
   * @exception SQLException  if a database access error occurs
   * @return Connection 
   */ 
  public java.sql.Connection connect(java.lang.String url, java.util.Properties info) throws SQLException { 
    // Returning null for a URL this driver does not handle follows the java.sql.Driver contract,
    // which lets DriverManager move on to other drivers.
    if (!acceptsURL(url)) return null; 
    // Collects every normalized property name that validation accepts. The names added directly
    // below are combined with the list from getKnownPropertyNames.
    java.util.HashSet<String> connectionProps = new java.util.HashSet<String>();
    // These names are the lower-cased forms of the properties that getPropertyInfo describes, so
    // anything a tool discovers there passes validation here.
    connectionProps.add("autocache"); 
    connectionProps.add("batchsize"); 
    connectionProps.add("browsableschemas"); 
    connectionProps.add("cacheconnection"); 
    connectionProps.add("cachedriver"); 
    connectionProps.add("cachelocation"); 
    connectionProps.add("cachemetadata"); 
    connectionProps.add("cachetolerance"); 
    connectionProps.add("callbackurl"); 
    connectionProps.add("connectionlifetime"); 
    connectionProps.add("connectonopen"); 
    connectionProps.add("firewallpassword"); 
    connectionProps.add("firewallport"); 
    connectionProps.add("firewallserver"); 
    connectionProps.add("firewalltype"); 
    connectionProps.add("firewalluser"); 
    connectionProps.add("initiateoauth"); 
    connectionProps.add("location"); 
    connectionProps.add("logfile"); 
    connectionProps.add("logmodules"); 
    connectionProps.add("maxlogfilecount"); 
    connectionProps.add("maxlogfilesize"); 
    connectionProps.add("maxpointspercall"); 
    connectionProps.add("maxrows"); 
    connectionProps.add("maxthreads"); 
    connectionProps.add("oauthaccesstoken"); 
    connectionProps.add("oauthclientid"); 
    connectionProps.add("oauthclientsecret"); 
    connectionProps.add("oauthexpiresin"); 
    connectionProps.add("oauthrefreshtoken"); 
    connectionProps.add("oauthsettingslocation"); 
    connectionProps.add("oauthtokentimestamp"); 
    connectionProps.add("oauthverifier"); 
    connectionProps.add("offline"); 
    connectionProps.add("other"); 
    connectionProps.add("ownerlogin"); 
    connectionProps.add("poolidletimeout"); 
    connectionProps.add("poolmaxsize"); 
    connectionProps.add("poolminsize"); 
    connectionProps.add("poolwaittime"); 
    connectionProps.add("proxyauthscheme"); 
    connectionProps.add("proxyautodetect"); 
    connectionProps.add("proxyexceptions"); 
    connectionProps.add("proxypassword"); 
    connectionProps.add("proxyport"); 
    connectionProps.add("proxyserver"); 
    connectionProps.add("proxyssltype"); 
    connectionProps.add("proxyuser"); 
    connectionProps.add("pseudocolumns"); 
    connectionProps.add("readonly"); 
    connectionProps.add("rtk"); 
    connectionProps.add("schema"); 
    connectionProps.add("scope"); 
    connectionProps.add("sslservercert"); 
    connectionProps.add("tables"); 
    connectionProps.add("timeout"); 
    connectionProps.add("url"); 
    connectionProps.add("useconnectionpooling"); 
    connectionProps.add("userdefinedviews"); 
    connectionProps.add("verbosity"); 
    connectionProps.add("views"); 
    // The list is kept after merging because the copy loop further down reuses it to carry
    // caller-supplied values for these names into the connection table.
    ArrayList<String> knownProps = getKnownPropertyNames();
    for (String prop : knownProps) {
      connectionProps.add(prop);
    }
 
    // Stays null unless the URL starts with an alias prefix. Its value decides both whether caller
    // values are copied straight into conn and which definition rows are applied later.
    PropertyDefinitionReader def = null;
    // newURL stays empty if no branch matches, for example when the URL is exactly "jdbc:github:";
    // the rest of connect then works on an empty settings string.
    String newURL = ""; boolean configOnly = false;
    
    // Must be checked before the plain "jdbc:cdata:github:" branch, which would also match this
    // URL and leave "config:" at the front of the settings string.
    if (url.toLowerCase().startsWith("jdbc:cdata:github:config:")) {
      newURL = url.substring("jdbc:cdata:github:config:".length());
      configOnly = true;
    }
    else if (url.toLowerCase().startsWith("jdbc:cdata:github:") && url.length()> "jdbc:cdata:github:".length()) {
      newURL = url.substring("jdbc:cdata:github:".length());
    }
    else if (url.toLowerCase().startsWith("jdbc:github:") && url.length()> "jdbc:github:".length()) {
      newURL = url.substring("jdbc:github:".length());
    }
    else {
      // Lower-cased only for matching; the substring below is taken from the original URL, so the
      // case of setting values is kept.
      String u = url.toLowerCase();
      for (int i=1; i<productAliases.length; i++) {
        // For each alias, the short prefix is tried before the "cdata" one, and the first alias
        // that matches stops the loop.
        if (u.startsWith(productAliases[i]+":"+"jdbc:github:")) {
          newURL = url.substring((productAliases[i]+":"+"jdbc:github:").length());
          // Loads the definition rows registered under this alias; this non-null def later marks
          // the connection as alias-based.
          def = ProductRegistry.getDefinitions(productAliases[i]);
          break;
        }
        else if (u.startsWith(productAliases[i]+":"+"jdbc:cdata:github:")) {
          newURL = url.substring((productAliases[i]+":"+"jdbc:cdata:github:").length());
          def = ProductRegistry.getDefinitions(productAliases[i]);
          break;
        }
      }
    }
    
    // Validation is on by default. A "novalidation:" marker directly after the prefix turns off
    // the checkKnownName calls for both caller properties and URL settings.
    boolean doValidation = true;
    // Example: "jdbc:github:novalidation:OwnerLogin=me" leaves newURL as
    // "novalidation:OwnerLogin=me", then as "OwnerLogin=me" with validation off.
    if (newURL.startsWith("novalidation:")) {
      doValidation = false;
      newURL = newURL.substring("novalidation:".length());
    }
 
    // localProps holds the normalized caller properties and is later handed to the connection
    // context. suppliedProps records what the caller gave through either channel. conn is the
    // complete table passed to createSettings.
    Properties localProps = new Properties();
    java.util.Hashtable suppliedProps = new java.util.Hashtable();
    java.util.Hashtable conn = new java.util.Hashtable();
    // Caller Properties and definition defaults are merged only when ProviderManager finds no
    // provider for the settings string. Otherwise this block is skipped, and localProps stays
    // empty when it reaches context.initialize.
    if (ProviderManager.getInstance().findProvider(newURL) == null) {
      // Each key must be a String; any other key type fails the cast here, outside the try block,
      // and surfaces as a ClassCastException.
      java.util.Iterator keys = info.keySet().iterator();
      while (keys.hasNext()) {
        String key = (String)keys.next();
        // Normalizes a key, e.g. "Owner Login" and "OWNERLOGIN" both become "ownerlogin". If two
        // supplied keys normalize alike, the one iterated last wins in the tables below.
        String lKey = key.replace(" ","").toLowerCase();
        // Keys beginning with "_persist_" keep their underscores and skip validation, so they
        // reach the tables in their lower-cased form.
        if (!lKey.startsWith("_persist_")) {
          lKey = lKey.replace("_", "");
          // The normalized key is checked against the set of accepted names built above; the
          // outcome for an unknown name is decided by checkKnownName.
          if (doValidation) checkKnownName(connectionProps, lKey.toLowerCase());
        }
      
        // Properties cannot hold null values, so info.get(key) is non-null and putValue's toString
        // call below always has an object.
        localProps.put(lKey, info.get(key));
        suppliedProps.put(lKey, info.get(key));
        // Only on alias URLs is every caller value, even one not named in the definitions, copied
        // into conn as is.
        if (def != null) putValue(conn, lKey, localProps.get(lKey));
        
      }

      // hasDef remembers whether the definitions came from an alias prefix. Alias definitions are
      // all applied, while the generic "jdbc" rows are filtered by isAvailable.
      boolean hasDef = true;
      if (def == null) {
        // Falls back to the definitions registered under "jdbc" when the URL carried no alias.
        def = ProductRegistry.getDefinitions("jdbc");
        hasDef = false;
      }      
      // Thrown directly rather than through the catch below, so the caller gets this exact
      // message.
      if (def == null) throw new SQLException("No property definitions found for product: jdbc");
      // Each hasNext call stands for one definition row, whose columns are then read through
      // getField.
      while (def.hasNext()) {
        // Column 0 is the property name and column 3 its default. A caller value takes precedence,
        // and the default is used only when localProps lacks the lower-cased name.
        if (hasDef || def.isAvailable()) putProperty(conn, def.getField(0), localProps, def.getField(0).toLowerCase(), def.getField(3));
      }
      
      // Passing null as the default means these names reach conn only when the caller actually
      // supplied them.
      for (String p : knownProps) {
        putProperty(conn, p, localProps, p.toLowerCase(), null);
      }
    }
    

 
      // From here, every failure, including those from parsing, settings creation and OAuth, is
      // converted into an SQLException by the catch block.
      try {
        // The remainder of the URL is the settings string, for example
        // "OwnerLogin=me;Readonly=true". The raw string is also handed to createSettings.
        String settingsString = DriverUtils.readSettings(newURL);
      // The same settings string is parsed into key/value pairs here and is also passed unparsed
      // to createSettings below.
      java.util.Hashtable propsExtracted = ConnectionUtil.parseSettings(settingsString);
java.util.Enumeration e = propsExtracted.keys();
while(e.hasMoreElements()) {
  String key = (String)e.nextElement();
  // Values must be Strings for this cast, and surrounding whitespace is removed, so "Readonly=
  // true " is stored as "true".
  String value = ((String) propsExtracted.get(key)).trim();
  // Uses the same normalization as the caller-property loop, so a URL key and a Properties key
  // name the same entry in conn.
  key = key.replace(" ","").toLowerCase();
  if (!key.startsWith("_persist_")) {
    key = key.replace("_", "");
    if (doValidation) checkKnownName(connectionProps, key.toLowerCase());
  }
  
  // URL settings are written after the caller and definition values, so for the same normalized
  // key the URL value overrides what came from Properties.
  conn.put(key, value);
  suppliedProps.put(key, value);
}
// The static runtimeKey is only a fallback; an rtk given in Properties or in the URL is left
// untouched unless it is an empty string.
if (runtimeKey != null && (conn.get("rtk") == null || conn.get("rtk").toString().isEmpty()))   conn.put("rtk", runtimeKey);
// Set after the URL settings so that a "config:" URL always ends up with driverconfigonly "true",
// even if the settings string gave another value.
if (configOnly) conn.put("DriverConfigOnly".toLowerCase(), "true");
// Receives the fully merged table together with the raw settings string and the record of what the
// caller supplied.
ConnectionSettings connectionSettings = (ConnectionSettings) ProviderManager.getInstance().createSettings("JDBC Driver", settingsString, conn, suppliedProps);
      GitHubConnection connection = new GitHubConnection(connectionSettings);
      // The cast assumes DriverUtils returns a DriverConnectionContext for this connection type;
      // anything else raises ClassCastException, which the catch converts.
      DriverConnectionContext context = (DriverConnectionContext)DriverUtils.getContext(connection);
      // The context must be initialized before setUrl and OAuthFlow.initiate, which both work on
      // this same context.
      context.initialize(this, localProps);
      // Stores the URL exactly as given, including any alias, "config:" or "novalidation:"
      // markers.
      context.setUrl(url);
      // The OAuth step runs only after the context is fully prepared, and a failure here discards
      // the new connection by throwing.
      OAuthFlow.initiate(context);
      // Exits with a connection whose settings and context have been fully set up by the steps
      // above.
      return connection;
    }
    catch (Exception ex) {
      // Converts any exception from the settings, connection or OAuth steps. Problems raised
      // earlier, such as a non-String key or the missing "jdbc" definitions, are thrown before
      // this try.
      throw DriverUtils.toSQLException(ex);
    }
  }

  /**
   * Returns the driver's major version number
   * @return the driver's major version number 
   */
  public int getMajorVersion() { 
    return 25; 
  } 

  /**
   * Gets the driver's minor version number 
   * @return the driver's minor version number  
   */ 
  public int getMinorVersion() { 
    return 0; 
  } 

  /**
   * Returning false is allowed by the Driver contract and tells callers not to assume full JDBC
   * compliance.
   */
  @Override
  public boolean jdbcCompliant() { 
    return false; 
  } 

  /**
   *
   * <p>Gets information about the possible properties for this driver.
   * <p>The <code>getPropertyInfo</code> method is intended to allow a generic
   * GUI tool to discover what properties it should prompt a human for in order
   * to get enough information to connect to a database.  Note that depending
   * on the values the human has supplied so far, additional values may become
   * necessary, so it may be necessary to iterate though several calls
   * to the <code>getPropertyInfo</code> method. 
   *
   * @param url the URL of the database to which to connect
   * @param info a proposed list of tag/value pairs that will be sent on
   * connect open 
   * @return An array of <code>DriverPropertyInfo</code> objects describing 
   * possible properties.
   * @exception SQLException if a database access error occurs
   *
   */ 
  public DriverPropertyInfo[] getPropertyInfo(java.lang.String url, java.util.Properties info) throws SQLException { 
    // A null info is replaced with an empty Properties, so each default lookup below falls back to
    // its hard-coded value.
    if (info == null) { 
      info = new Properties(); 
    } 
    
    // Mirrors connect's prefix stripping but has no "config:" branch, so such a URL leaves
    // "config:" at the front of the settings that are parsed.
    String newURL = "";
    if (url.toLowerCase().startsWith("jdbc:cdata:github:") && url.length()> "jdbc:cdata:github:".length()) {
      newURL = url.substring("jdbc:cdata:github:".length());
    }
    else if (url.toLowerCase().startsWith("jdbc:github:") && url.length()> "jdbc:github:".length()) {
      newURL = url.substring("jdbc:github:".length());
    }
    else {
      // Lower-cased only for comparison with the alias prefixes.
      String u = url.toLowerCase();
      for (int i=1; i<productAliases.length; i++) {
        if (u.startsWith(productAliases[i]+":"+"jdbc:github:") || u.startsWith(productAliases[i]+":"+"jdbc:cdata:github:")) {
          // For an alias URL the answer comes entirely from that alias's registry definitions;
          // both info and the URL's settings are ignored.
          return buildPropertyInfos(ProductRegistry.getDefinitions(productAliases[i]));
        }
      }
    }
    
    // Starts empty, so when the settings below are not parsed, every property gets its default
    // from info or from the fixed value.
    java.util.Hashtable props = new java.util.Hashtable();
    if (url != null && (url.startsWith("jdbc:github:") || url.startsWith("jdbc:cdata:github:")))
      try {
        // Parse failures are converted to SQLException like connect's, so a malformed settings
        // string fails this call too.
        props = ConnectionUtil.parseSettings(DriverUtils.readSettings(newURL));
      }
      catch(Exception e) {
        throw DriverUtils.toSQLException(e);
      }

    // Each entry parsed from the URL becomes a ConnectionProperty carrying its value, with spaces
    // removed from the key. Description and choices stay null until a fixed entry below overwrites
    // them.
    java.util.Hashtable providerProperties = new java.util.Hashtable();
      java.util.Enumeration e = props.keys();
      while(e.hasMoreElements()) {
        String key = (String)e.nextElement();
        // Values are trimmed just as connect trims them, so the value reported matches what
        // connect would use.
        String value = ((String)props.get(key)).trim();
        providerProperties.put(key.replace(" ", ""), 
          new ConnectionProperty(key, value, false, null, null));
      }    

    // The order of additions below is the order in which tools receive the DriverPropertyInfo
    // array.
    List<ConnectionProperty> connectionProperties = new ArrayList<ConnectionProperty>();
    // These locals are reassigned for each property block below; each block sets all of them
    // before use, so no value leaks from one block into the next.
    String name = "";
    String dflt = "";
    String desc = "";
    String[] vals = null;
    boolean req = false;
    String p = "";
    ConnectionProperty property = null;
// Each block follows one pattern: set the display name, take the default from info under the
// lower-cased name, and either update a URL-supplied entry or create a new one.
name = "OwnerLogin";
dflt = info.getProperty("ownerlogin", ""); 
desc = "A username used for an individual user account or a login name designated for an organization account.";
// Splitting an empty string yields one element, [""], so the length-1 test below turns it into
// null choices, meaning free text.
vals = "".split(",");
req = false;
p = name.toLowerCase();
// When the URL supplied this property, its parsed value is kept and only the name, description,
// required flag and choices are replaced.
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  // Otherwise the value comes from info or, failing that, from the fixed default given above.
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "URL";
dflt = info.getProperty("url", ""); 
desc = "The base URL for the GitHub environment you are connecting to.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "InitiateOAuth";
// The default is "OFF" when info lacks initiateoauth.
dflt = info.getProperty("initiateoauth", "OFF"); 
desc = "Specifies the process for obtaining or refreshing the OAuth access token, which maintains user access while an authenticated, authorized user is working.";
// Three comma-separated tokens give an array of length 3, so these become the offered choices
// instead of null.
vals = "OFF,REFRESH,GETANDREFRESH".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "OAuthClientId";
dflt = info.getProperty("oauthclientid", ""); 
desc = "Specifies the client ID (also known as the consumer key) assigned to your custom OAuth application. This ID is required to identify the application to the OAuth authorization server during authentication.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "OAuthClientSecret";
dflt = info.getProperty("oauthclientsecret", ""); 
desc = "Specifies the client secret assigned to your custom OAuth application. This confidential value is used to authenticate the application to the OAuth authorization server. (Custom OAuth applications only.).";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "OAuthAccessToken";
dflt = info.getProperty("oauthaccesstoken", ""); 
desc = "Specifies the OAuth access token used to authenticate requests to the data source. This token is issued by the authorization server after a successful OAuth exchange.";
vals = "".split(",");
// Among the properties listed in this method, this is the only one flagged as required.
req = true;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "OAuthSettingsLocation";
// The fixed default is a path string with an environment-variable placeholder, reported as text
// and not expanded here.
dflt = info.getProperty("oauthsettingslocation", "%APPDATA%\\ExampleVendor\\GitHub Data Provider\\OAuthSettings.txt"); 
desc = "Specifies the location of the settings file where OAuth values are saved.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "CallbackURL";
dflt = info.getProperty("callbackurl", ""); 
desc = "Identifies the URL users return to after authenticating to GitHub via OAuth (Custom OAuth applications only).";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "Scope";
dflt = info.getProperty("scope", ""); 
desc = "Specifies the scope of the authenticating user's access to the application, to ensure they get appropriate access to data.  If a custom OAuth application is needed, this is generally specified at the time the application is created.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "OAuthVerifier";
dflt = info.getProperty("oauthverifier", ""); 
desc = "Specifies a verifier code returned from the OAuthAuthorizationURL . Used when authenticating to OAuth on a headless server, where a browser can't be launched. Requires both OAuthSettingsLocation and OAuthVerifier to be set.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "OAuthRefreshToken";
dflt = info.getProperty("oauthrefreshtoken", ""); 
desc = "Specifies the OAuth refresh token used to request a new access token after the original has expired.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "OAuthExpiresIn";
dflt = info.getProperty("oauthexpiresin", ""); 
desc = "Specifies the duration in seconds, of an OAuth Access Token's lifetime. The token can be reissued to keep access alive as long as the user keeps working.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "OAuthTokenTimestamp";
dflt = info.getProperty("oauthtokentimestamp", ""); 
desc = "Displays a Unix epoch timestamp in milliseconds that shows how long ago the current access token was created.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "SSLServerCert";
dflt = info.getProperty("sslservercert", ""); 
desc = "Specifies the certificate to be accepted from the server when connecting using TLS/SSL.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "FirewallType";
dflt = info.getProperty("firewalltype", "NONE"); 
desc = "Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.";
// Four values, so the property is offered as a choice list, with "NONE" as the default.
vals = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "FirewallServer";
dflt = info.getProperty("firewallserver", ""); 
desc = "Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "FirewallPort";
// Defaults are kept as strings; "0" is reported without numeric parsing or range checks.
dflt = info.getProperty("firewallport", "0"); 
desc = "Specifies the TCP port to be used for a proxy-based firewall.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "FirewallUser";
dflt = info.getProperty("firewalluser", ""); 
desc = "Identifies the user ID of the account authenticating to a proxy-based firewall.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "FirewallPassword";
dflt = info.getProperty("firewallpassword", ""); 
desc = "Specifies the password of the user account authenticating to a proxy-based firewall.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "ProxyAutoDetect";
dflt = info.getProperty("proxyautodetect", "False"); 
desc = "Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "ProxyServer";
dflt = info.getProperty("proxyserver", ""); 
desc = "Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "ProxyPort";
// "80" stays a string, and any value from info or the URL is reported without validation.
dflt = info.getProperty("proxyport", "80"); 
desc = "Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "ProxyAuthScheme";
dflt = info.getProperty("proxyauthscheme", "BASIC"); 
desc = "Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property.";
// Five choices; the default "BASIC" is one of them, but a value from info is not checked against
// the list.
vals = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "ProxyUser";
dflt = info.getProperty("proxyuser", ""); 
desc = "Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "ProxyPassword";
dflt = info.getProperty("proxypassword", ""); 
desc = "Specifies the password of the user specified in the ProxyUser connection property.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "ProxySSLType";
dflt = info.getProperty("proxyssltype", "AUTO"); 
desc = "Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property.";
// Four choices, with "AUTO" as the default.
vals = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "ProxyExceptions";
dflt = info.getProperty("proxyexceptions", ""); 
desc = "Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "Logfile";
dflt = info.getProperty("logfile", ""); 
desc = "Specifes the file path to the log file where the provider records its activities, such as authentication, query execution, and connection details.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "Verbosity";
// The description gives a range of 1 to 5, but this method only reports the value and does not
// check it.
dflt = info.getProperty("verbosity", "1"); 
desc = "Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "LogModules";
dflt = info.getProperty("logmodules", ""); 
desc = "Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "MaxLogFileSize";
dflt = info.getProperty("maxlogfilesize", "100MB"); 
desc = "Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "MaxLogFileCount";
dflt = info.getProperty("maxlogfilecount", "-1"); 
desc = "Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "Location";
dflt = info.getProperty("location", "%APPDATA%\\ExampleVendor\\GitHub Data Provider\\Schema"); 
desc = "Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "BrowsableSchemas";
dflt = info.getProperty("browsableschemas", ""); 
desc = "Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "Tables";
dflt = info.getProperty("tables", ""); 
desc = "Optional setting that restricts the tables reported to a subset of all available tables. For example, Tables=TableA,TableB,TableC .";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "Views";
dflt = info.getProperty("views", ""); 
desc = "Optional setting that restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC .";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "Schema";
dflt = info.getProperty("schema", ""); 
desc = "Restricts access to data within the specified schema.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "AutoCache";
dflt = info.getProperty("autocache", "false"); 
desc = "Specifies whether the content of tables targeted by SELECT queries is automatically cached to the specified cache database.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "CacheDriver";
dflt = info.getProperty("cachedriver", ""); 
desc = "The driver class of a JDBC driver. The specified driver is used to connect to the target database for all caching operations.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "CacheConnection";
dflt = info.getProperty("cacheconnection", ""); 
desc = "Specifies the connection string for the specified cache database.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "CacheLocation";
// Like the other location defaults, this is literal text passed through as is.
dflt = info.getProperty("cachelocation", "%APPDATA%\\ExampleVendor\\GitHub Data Provider");
desc = "Specifies the path to the cache when caching to a file.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "CacheTolerance";
dflt = info.getProperty("cachetolerance", "600"); 
desc = "Notes the tolerance, in seconds, for stale data in the specified cache database. Requires AutoCache to be set to True.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "Offline";
dflt = info.getProperty("offline", "false"); 
desc = "Gets the data from the specified cache database instead of live GitHub data.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "CacheMetadata";
dflt = info.getProperty("cachemetadata", "false"); 
desc = "Determines whether the provider caches table metadata to a file-based cache database.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "BatchSize";
// The default "0" is the value the description assigns to sending the whole batch as a single
// request.
dflt = info.getProperty("batchsize", "0"); 
desc = "Specifies the maximum number of rows included in each batch submitted during batch operations. To submit the entire batch as a single request, set BatchSize to 0 .";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "ConnectionLifeTime";
dflt = info.getProperty("connectionlifetime", "0"); 
desc = "Specifies the maximum lifetime of a connection in seconds. When the specified time elapses, the provider closes the connection.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "ConnectOnOpen";
dflt = info.getProperty("connectonopen", "false"); 
desc = "Specifies whether the provider establishes a connection to GitHub immediately upon opening the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "MaxPointsPerCall";
dflt = info.getProperty("maxpointspercall", "50"); 
desc = "Specifies a target limit on the complexity cost of API calls made by the driver.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "MaxRows";
dflt = info.getProperty("maxrows", "-1"); 
desc = "Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "MaxThreads";
dflt = info.getProperty("maxthreads", "5"); 
desc = "Specifies the number of concurrent requests.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "Other";
dflt = info.getProperty("other", ""); 
desc = "Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "PoolIdleTimeout";
dflt = info.getProperty("poolidletimeout", "60"); 
desc = "Specifies the maximum idle time, in seconds, that a connection can remain in the pool before being closed.  Requires UseConnectionPooling=True.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "PoolMaxSize";
dflt = info.getProperty("poolmaxsize", "100"); 
desc = "Specifies the maximum number of connections allowed in the connection pool.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "PoolMinSize";
dflt = info.getProperty("poolminsize", "1"); 
desc = "Specifies the minimum number of connections to be maintained in the connection pool at all times.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "PoolWaitTime";
dflt = info.getProperty("poolwaittime", "60"); 
desc = "Specifies the maximum number of seconds a connection request waits for an available connection in the pool. If the wait exceeds this time, an error is returned.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "PseudoColumns";
dflt = info.getProperty("pseudocolumns", ""); 
desc = "Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "Readonly";
dflt = info.getProperty("readonly", "false"); 
desc = "Toggles read-only access to GitHub from the provider.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "RTK";
dflt = info.getProperty("rtk", ""); 
// Reports only a value from info or the URL; the static runtimeKey that connect falls back to is
// not reflected here.
desc = "Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the standard licensing method. This property is only required in environments where the standard licensing method is unsupported or requires a runtime key.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "Timeout";
dflt = info.getProperty("timeout", "60"); 
desc = "Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "UseConnectionPooling";
dflt = info.getProperty("useconnectionpooling", "False"); 
desc = "Enables the connection pooling feature, which allows the provider to reuse existing connections instead of creating new ones for each request.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
name = "UserDefinedViews";
dflt = info.getProperty("userdefinedviews", ""); 
desc = "Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file.";
vals = "".split(",");
req = false;
p = name.toLowerCase();
if (providerProperties.containsKey(p)) {
  property = (ConnectionProperty)providerProperties.get(p);
  property.description = desc;
  property.name = name;
  property.required = req;
  property.choices = (vals.length == 1 ? null : vals);
} else {
  property = new ConnectionProperty(name, dflt, req, desc, (vals.length == 1 ? null : vals));
}
connectionProperties.add(property);
 
    // Converts each ConnectionProperty in list order, so the returned array keeps the order the
    // blocks above created.
    List<DriverPropertyInfo> dpis = new ArrayList<DriverPropertyInfo>();
    for(int i = 0; i < connectionProperties.size(); i++) {    
      property = connectionProperties.get(i);
      // Works on a local copy of the name so the ConnectionProperty itself keeps the name without
      // the added space.
      String pn = property.name;
      
       // user and password are reported with a trailing space
       if (pn.equalsIgnoreCase("user")) {
         // Any entry named "user" in any letter case is reported as, for example, "User " with one
         // trailing space.
         pn = pn + " ";
       }
       else if (pn.equalsIgnoreCase("password")) {
         // Same rule for "password": "Password" is reported as "Password ".
         pn = pn + " ";
       }
       
      // The value, required flag, description and choices are passed through unchanged; null
      // choices means the tool should offer free text.
      dpis.add(createPropertyInfo(pn, property.value, 
        property.required, property.description, property.choices));
    } 
    // Passing an empty array lets toArray allocate a correctly sized DriverPropertyInfo array.
    return dpis.toArray(new DriverPropertyInfo[] { });
  } 
  
  /**
   * Mutable holder used only by getPropertyInfo. Its public fields let an entry parsed from the
   * URL keep its value while the fixed metadata replaces the rest.
   */
  class ConnectionProperty {
    public String name;
    public String value;
    public boolean required;
    public String description;
    /**
     * Null when the property takes free text; otherwise the allowed values, in the order they
     * should be displayed.
     */
    public String[] choices;
    public ConnectionProperty(String name, String value, boolean required, String description, 
      String[] choices) {
      this.name = name;
      this.value = value;
      this.required = required;
      this.description = description;
      this.choices = choices;
    }
  }
  
  /**
   * Converts registry definition rows directly into DriverPropertyInfo objects for alias URLs,
   * using the registry's own values instead of the fixed list in getPropertyInfo.
   */
  private DriverPropertyInfo[] buildPropertyInfos(PropertyDefinitionReader def) {
    List<DriverPropertyInfo> propInfos = new ArrayList<DriverPropertyInfo>();
    while (def.hasNext()) {
      // Column 4 is a comma-separated list of choices. A value without a comma, such as "A" or "",
      // gives null choices, while "A,B" gives {"A","B"}.
      String choices = def.getField(4);
      // Columns used: 0 name, 3 value, 5 description, and 6 required, which counts only when it
      // equals "true" ignoring case.
      propInfos.add(createPropertyInfo(def.getField(0), def.getField(3), def.getField(6).equalsIgnoreCase("true"), def.getField(5), choices.indexOf(",") > -1 ? choices.split(",") : null));
    }
    // The returned array keeps the order of the definition rows.
    return propInfos.toArray(new DriverPropertyInfo[propInfos.size()]);
  }
  /**
   * Copies one property from props into conn under the lower-cased key p. Streams and non-string
   * userdefinedviews objects are kept as they are, other present values are converted to strings,
   * and dflt is used only when p is absent.
   */
  private static void putProperty(java.util.Hashtable conn, String name, Properties props, String p, String dflt) {
  	// o is null when p is absent, and in that case none of the branches below call toString on it.
  	Object o = props.get(p);
  	// CustomizedLog is handled apart: it is copied unconverted and only if present, and never
  	// receives the default.
  	if (StringUtil.matchesIgnoreCase("CustomizedLog", p)) {
  		if (props.containsKey(p)) conn.put(p, o);
  		return;
  	}
    // && binds tighter than ||, so this reads as: any InputStream, or a userdefinedviews value
    // that is non-null and not a String. Such values reach conn as objects, not strings.
    if (o instanceof InputStream || "userdefinedviews".equals(p) && o != null && !(o instanceof String)) {
    	conn.put(p, o);
    }
    else if (props.containsKey(p)) {
      // A present value reaching this branch is non-null, because Properties cannot store nulls,
      // so toString is safe to call here.
      conn.put(p, o.toString());
    }
    else if (dflt != null)
      conn.put(p, dflt);
  }
  /**
   * Unlike putProperty, this copies unconditionally and applies no defaults; it is used for every
   * caller value on alias URLs.
   */
  private static void putValue(java.util.Hashtable conn, String p, Object value) {
	// Streams must stay as objects; converting one to a string would lose its content.
	if (value instanceof InputStream) conn.put(p, value);
	else conn.put(p, value.toString());
  }
  /**
   * Builds one DriverPropertyInfo from already-resolved parts; a null value or null choices are
   * passed through unchanged.
   */
  private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String desc, String[] choices) {
    // DriverPropertyInfo requires a name and value at construction; the value is set just below,
    // so null is passed here.
    DriverPropertyInfo propInfo = new DriverPropertyInfo(name, null);
    // Converts the value only when one is present, so a property with no default is reported with
    // a null value.
    propInfo.value = value != null ? value.toString() : null;
    propInfo.required = required;
    propInfo.description = desc;
    propInfo.choices = choices;
    return propInfo;
  }
  
  /**
   * Not supported; always throws an UnsupportedOperationException.
   */
  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException { 
    // Callers that ask for a parent logger get an unchecked exception, not the
    // SQLFeatureNotSupportedException named in the signature.
    throw new UnsupportedOperationException("Not supported yet."); 
  } 
}
