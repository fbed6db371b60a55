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
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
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
    int n = s == null ? 0 : s.length();
    while (i < n) {
      int eq = s.indexOf('=', i);
      int semi = s.indexOf(';', i);
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        String rest = (semi < 0 ? s.substring(i) : s.substring(i, semi)).trim();
        if (!rest.isEmpty()) {
          throw new DataException("The connection string has a setting without a value: '" + rest + "'.");
        }
        i = semi < 0 ? n : semi + 1;
        continue;
      }
      String name = s.substring(i, eq).trim();
      int j = eq + 1;
      while (j < n && s.charAt(j) == ' ') {
        j++;
      }
      StringBuilder value = new StringBuilder();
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
            if (close != '}' && j < n && s.charAt(j) == close) {
              value.append(c);
              j++;
              continue;
            }
            break;
          }
          value.append(c);
        }
        int end = s.indexOf(';', j);
        i = end < 0 ? n : end + 1;
      } else {
        int end = s.indexOf(';', j);
        value.append(end < 0 ? s.substring(j) : s.substring(j, end));
        i = end < 0 ? n : end + 1;
      }
      if (!name.isEmpty()) {
        r.put(name, value.toString());
      }
    }
    return r;
  }

  /** A value cached for the connection, or null. */
  public static Object getSetting(ConnectionSettings settings, String name) {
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
    int timeout = ctx.getIntSetting("Timeout", 60);
    HttpClient client = (HttpClient) getSetting(ctx.getSettings(), "HttpClient");
    if (client == null) {
      HttpClient.Builder b = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL);
      if (timeout > 0) {
        b.connectTimeout(Duration.ofSeconds(timeout));
      }
      boolean tunnel = "TUNNEL".equalsIgnoreCase(ctx.getProperty("FirewallType"));
      String prefix = tunnel ? "Firewall" : "Proxy";
      String host = ctx.getProperty(prefix + "Server");
      if (!StringUtil.isEmpty(host)) {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, ctx.getIntSetting(prefix + "Port", tunnel ? 0 : 80)));
        String exceptions = ";" + StringUtil.normalize(ifNull(ctx.getProperty("ProxyExceptions"))).replace(" ", "") + ";";
        b.proxy(new ProxySelector() {
          public List<Proxy> select(URI uri) {
            boolean exempt = !tunnel && exceptions.contains(";" + StringUtil.normalize(uri.getHost()) + ";");
            return Collections.singletonList(exempt ? Proxy.NO_PROXY : proxy);
          }

          public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
          }
        });
        String user = ctx.getProperty(prefix + "User");
        if (!StringUtil.isEmpty(user)) {
          String password = ifNull(ctx.getProperty(prefix + "Password"));
          b.authenticator(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
              return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(user, password.toCharArray()) : null;
            }
          });
        }
      } else if ("true".equalsIgnoreCase(ctx.getProperty("ProxyAutoDetect"))) {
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
      putSetting(ctx.getSettings(), "HttpClient", client);
    }
    return new TestContext(ctx, client, timeout);
  }

  /** The settings of the connection the statement's writer carries. */
  public static ConnectionSettings getSettings(ResultWriter writer) {
    return ((ConnectionContext) writer.getObject("connection")).getSettings();
  }

  /** Whether the statement asks that a retryable request be sent again without waiting (its ImmediateRetry option). */
  public static boolean isImmediateRetry(ResultWriter writer) {
    return "true".equalsIgnoreCase(writer.getOption("ImmediateRetry"));
  }

  private static String ifNull(String s) {
    return s == null ? "" : s;
  }
}
