/*
 * Turns GitHub error responses into connector behavior: which JSON paths hold error codes,
 * messages and retryable values, how long to wait before a retry, and whether an error is thrown,
 * logged or ignored. handleError is the central path; handleDataError and handleErrorSimple call
 * it with fixed flags, and it matches messages with containsAny against the static arrays and asks
 * retryDelayFor for the delay. The message arrays are shared by buildErrorPaths, handleError and
 * retryDelayFor, and INSTANCE is the translator behind every message built here.
 */
package ObroRex;

import java.util.Hashtable;

/**
 * Provides error messages and error handling logic for GitHub queries and
 * requests.
 */
public class GitHubErrorHandler implements MessageTranslator {
  /**
   * Server-side failure texts; buildErrorPaths marks them retryable, and handleError reduces
   * pagination depth when one of them matches.
   */
  public static final String[] GENERIC_ERROR_MESSAGES = {
      "Something went wrong while executing your query. This may be the result "
          + "of a timeout, or it could be a GitHub bug.",
          "Bad Gateway",
          "Gateway Timeout",
          "Resource limits for this query exceeded."};

  /**
   * Permission fragments that isIgnorableError skips only for the Organizations and Repositories
   * sources.
   */
  public static final String[] PERMISSION_ERROR_MESSAGES = {
      "Resource not accessible",
      "does not have the right permission to"};

  /**
   * Rate-limit fragments; a match makes retryDelayFor work out a delay and lets handleError drop
   * the error when rate-limit errors are to be ignored.
   */
  public static final String[] RATE_LIMIT_MESSAGES = {
      "RATE_LIMIT",
      "You have exceeded a secondary rate limit",
      "API rate limit exceeded",
      "API rate limit already exceeded"};

  public static GitHubErrorHandler INSTANCE = new GitHubErrorHandler();

  private Hashtable<String, String> messageCache =
      new Hashtable<String, String>();

  protected GitHubErrorHandler() {}

  @Override
  public String translate(String key, String message) {
    String cached = message;
    // Only messages in the default language are looked up in the cache; a missing or empty entry
    // falls through and the message comes back unchanged.
    if (key.equals(MessageFormatter.defaultLanguage)) {
      cached = messageCache.get(message);
      if (!StringUtil.isNullOrEmpty(cached)) {
        // return translated message
        return cached;
      }
    }
    return message;
  }

  public static String format(String key, String... args) {
    return MessageFormatter.format(INSTANCE, key, args);
  }

  /**
   * Each builder uses INSTANCE as its translator, so translate applies to every key passed here.
   */
  public static LocalizedMessage.MessageBuilder newMessage(String key,
                                                       Object... args) {
    return new LocalizedMessage.MessageBuilder().withText(INSTANCE, key, args);
  }

  public static LocalizedMessage buildMessage(String key, Object... args) {
    return newMessage(key, args).build();
  }

  /**
   * Builds the localized message and wraps it in a DataException without throwing it, leaving the
   * throw to the caller.
   */
  public static DataException createError(String key, Object... args) {
    LocalizedMessage msg = buildMessage(key, args);
    return ErrorReport.fromMessage(msg);
  }

  public static DataException createErrorWithFlags(String key,
                                                             Object... args) {
    LocalizedMessage msg =
        newMessage(key, args)
            .withFlags(393220)
            .build();
    return ErrorReport.fromFlaggedMessage(msg);
  }

  /**
   * True if ErrorReport classes the exception as retryable, transient or recoverable, in that
   * order of checking.
   */
  public static boolean isKnownError(Exception ex) {
    return ErrorReport.isRetryable(ex) ||
           ErrorReport.isTransient(ex) ||
           ErrorReport.isRecoverable(ex);
  }

  public static boolean containsAny(Object message,
                                              String... messages) {
    // Accepts a String or an Exception, whose message is tested; any other type, including null,
    // yields false, as does an empty fragment list, and the first fragment found ends the search.
    String errorText = null;
    if (message instanceof String) {
      errorText = (String)message;
    } else if (message instanceof Exception) {
      errorText = StringUtil.messageOf((Exception)message);
    } else {
      return false;
    }

    for (String msg : messages) {
      if (StringUtil.containsText(errorText, msg, true)) {
        return true;
      }
    }

    return false;
  }

  public static void logError(ConnectionInfo connection,
                                    Exception ex) {
    connection.getLogger()
        .log(1, LogCodes.ERROR, ex);
  }

  public static PropertySet buildErrorPaths()
      throws DataException {
    PropertySet ps = PropertySets.create();

    // json error paths
    ps.addValue("errorcodepath", "/json/errors/type");
    ps.addValue("errorcodepath", "/json/errors/extensions/code");
    ps.addValue("errorcodepath", "/json/errors/[]/code");

    ps.addValue("errormessagepath", "/json/message");
    ps.addValue("errormessagepath", "/json/errors/message");
    ps.addValue("errormessagepath", "/json/errors/[]/message");
    ps.addValue("errormessagepath", "/json/errors/[]/resource");
    ps.addValue("errormessagepath", "/json/errors/[]/field");
    ps.addValue("errormessagepath",
                "/json/errors/extensions/problems/explanation");

    // generic error messages are retried
    for (String e : GENERIC_ERROR_MESSAGES) {
      // Each generic message adds one path and one value, so paths and values are added in
      // matching pairs; retrymatch is set, not added, so it keeps the single value CONTAINS
      // however often it is set.
      ps.addValue("errorretrypath", "/json/errors/message");
      ps.addValue("errorretryvalue", e);
      ps.setValue("retrymatch", "CONTAINS");
    }

    // api rate limit errors
    for (String e : new String[] {"API rate limit exceeded", "API rate limit already exceeded"}) {
      // Each of the two messages is paired with both message paths, giving four path-value pairs.
      String[] rateLimitErrorPaths = {"/json/message", "/json/errors/message"};
      for (String path : rateLimitErrorPaths) {
        ps.addValue("errorretrypath", path);
        ps.addValue("errorretryvalue", e);
        ps.setValue("retrymatch", "CONTAINS");
      }
    }

    // secondary rate limit error
    ps.addValue("errorretrypath", "/json/message");
    ps.addValue("errorretryvalue",
                "You have exceeded a secondary rate limit");
    ps.setValue("retrymatch", "CONTAINS");

    ps.addValue("errorretrypath", "/json/errors/type");
    ps.addValue("errorretryvalue", "RATE_LIMIT");
    ps.setValue("retrymatch", "CONTAINS");

    return ps;
  }

  public static void handleDataError(ResultWriter writer,
                                           ConnectionInfo connection,
                                           RequestResult response, Exception ex,
                                           DataException de,
                                           boolean ignoreNotFound) throws DataException {
    // Both exceptions go through handleError in turn; handleError returns at once on null, so
    // either may be null, and if the first one throws, the second is never examined.
    handleError(writer, connection, response, ex, false, false, ignoreNotFound);
    handleError(writer, connection, response, de, false, false, ignoreNotFound);
  }

  public static void handleErrorSimple(ResultWriter writer,
                                             ConnectionInfo connection,
                                             RequestResult response, Exception ex,
                                             boolean logOnly,
                                             boolean ignoreRateLimitErrors)
      throws DataException {
    // Not-found errors are never ignored on this path, since ignoreNotFound is passed as false.
    handleError(writer, connection, response, ex, logOnly, ignoreRateLimitErrors, false);
  }

  public static void handleError(ResultWriter writer,
                                       ConnectionInfo connection,
                                       RequestResult response, Exception ex,
                                       boolean logOnly,
                                       boolean ignoreRateLimitErrors,
                                       boolean ignoreNotFound)
      throws DataException {

    if (ex == null) {
      return;
    }

    String exMessage = StringUtil.messageOf(ex);
    // Only retryable DataExceptions get a retry delay; a non-empty detail message replaces the
    // plain exception message for all later matching.
    if (ex instanceof DataException && ErrorReport.isRetryable(ex)) {

      ErrorDetail detail =
          ErrorReport.getDetail((DataException)ex);
      if (detail != null) {
        exMessage = StringUtil.firstNonEmpty(detail.getMessage(), exMessage);
      }

      int retryDelay = retryDelayFor(response, ex);
      // A writer set for immediate retry gets a 1 ms delay instead of the computed one.
      ErrorReport.setRetryDelay((DataException)ex,
          ((writer != null && ConnectionUtil.isImmediateRetry(writer)) ? 1
              : retryDelay));
    }

    // A bad-credentials error always ends here with a throw, so neither logOnly nor any ignore
    // flag applies to it.
    if (containsAny(exMessage, "Bad credentials")) {

      // check if token has been revoked at some point
      String tokenResetError = format("The token used to make the API call "
          + "might have been revoked. Reset the connection or delete the file "
          + "defined at 'OAuthSettingsLocation'.", new String[] {});
      // If the message already carries the token-reset hint it is rethrown as is, so the hint is
      // never appended twice.
      if (StringUtil.containsText(exMessage, tokenResetError, true)) {
        throw ErrorReport.rethrow(ex);
      }
      
      throw ErrorReport.withMessage(ex, 
          newMessage(StringUtil.messageOf(ex) + " " + tokenResetError).build());
    }

    // The query error is made non-fatal before the ignore and log checks, so it stays non-fatal
    // even when it is only logged or dropped.
    if (ex instanceof GraphQueryException) {
      ((GraphQueryException)ex).setFatal(false);
    }

    // neither log nor throw a rate-limit error
    if (ignoreRateLimitErrors && containsAny(exMessage, RATE_LIMIT_MESSAGES)) {
      return;
    }

    // LogError only
    if (logOnly) {
      logError(connection, ex);
      return;
    }

    // context for ignoring certain errors
    SqlOperation op = SqlOperation.UNKNOWN;
    ObjectKind queryTable = ObjectKind.NONE;
    String sourceName = null;

    if (writer != null) {
      // A generic message leaves op, queryTable and sourceName at their defaults, so the Commits
      // and gist checks below cannot match for it.
      if (containsAny(exMessage, GENERIC_ERROR_MESSAGES)) {
        // generic error messages should reduce internal pagination
        GitHubApiUtils.reducePaginationDepth(writer);
      } else {
        // context for specific error catching
        SourceLocation loc = (SourceLocation)writer.getExtension("query");

        // Table kind, source name and operation come from the statement target of the query
        // location; each link is checked because any of them may be missing.
        if (loc != null && loc.getStatement() != null
            && loc.getStatement().getTarget() != null) {

          TableRef node = loc.getStatement().getTarget().getTableRef();

          sourceName = node.getSourceName();

          String tableName = node.getTableName();
          if (!StringUtil.isNullOrEmpty(tableName)) {
            queryTable =
                GitHubSchemaProvider.typeFromSchemaName(tableName);
          }

          op = loc.getOperation();
        }
      }

    }

    // not found errors
    if (containsAny(exMessage, "NOT_FOUND", "Not Found",
        "No commit found for SHA")) {
      // Example: a NOT_FOUND while reading the Commits source of a REPOSITORY table returns
      // quietly, while the same message on any other source is thrown as not found.
      if (ignoreNotFound) {
        return;
      }
      // ignore 'fetching commits' queries that return 'NOT_FOUND'
      if (queryTable == ObjectKind.REPOSITORY
          && StringUtil.textEquals(sourceName, "Commits")) {
        return;
      }
      
      throw ErrorReport.notFound(buildMessage(exMessage));
    }

    // a validation failure when updating or deleting gist files is reported
    // as not found
    if (containsAny(exMessage, "[missing_field] Validation Failed")
        && queryTable == ObjectKind.GIST
        && (op == SqlOperation.UPDATE
        || op == SqlOperation.DELETE)
        && StringUtil.textEquals(sourceName, "Files")) {
      // A missing-field validation failure on the Files source of a GIST table during UPDATE or
      // DELETE becomes not found; other operations and sources go on to the ignorable check.
      throw ErrorReport.notFound(buildMessage(exMessage));
    }

    // Ignore "not accessible" and "incorrect permissions" error in organizations
    // & repositories and "count for this commit is unavailable"
    if (!isIgnorableError(sourceName, exMessage)) {
      // Errors that are ignorable end the method here without being logged or thrown.
      throw ErrorReport.rethrow(ex);
    }
    
  }

  private static boolean isIgnorableError(String sourceName,
                                                String exMessage) {
    // Permission fragments are ignored only for these two sources.
    if (StringUtil.isOneOf(new String[] {"Organizations", "Repositories"}, sourceName)
        && containsAny(exMessage, PERMISSION_ERROR_MESSAGES)) {
      return true;
    }

    // the total count of commits could not be read
    if (StringUtil.containsText(exMessage, "count for this commit is unavailable",
        true)) {
      // This message is ignored for every source, unlike the permission fragments.
      return true;
    }

    return false;
  }

  private static int retryDelayFor(RequestResult response,
                                         Exception ex) throws DataException {
    // Starts from any delay already set on a retryable exception, where -1 means none.
    int defaultRetryDelay = -1;
    if (ErrorReport.isRetryable(ex)) {
      defaultRetryDelay =
          ErrorReport.getRetryDelay((DataException)ex);
    }

    // Headers are read only when no delay is set and the message is a rate-limit one; otherwise
    // the existing delay, possibly -1, is returned.
    if (defaultRetryDelay == -1 &&
        containsAny(ex, RATE_LIMIT_MESSAGES)) {

      // With no response, no HTTP response or neither header, a rate-limit error waits the default
      // 60000 ms.
      if (response != null) {
        ResponseInfo httpResponse = response.getResponse();
        if (httpResponse != null) {

          Hashtable headers = httpResponse.getHeaders();

          if (headers.containsKey("retry-after")) {
            String retryAfter =
                (String)headers.get("retry-after");
            // retry-after is taken as seconds, so "30" gives 30000 ms.
            return StringUtil.parseInt(retryAfter) * 1000;
          }

          // handle the 'x-ratelimit-reset' response header
          if (headers.containsKey("x-ratelimit-reset")) {
            String resetUnixTime =
                (String)headers.get("x-ratelimit-reset");
            long currentTime = ValueBuilder.getInstance().currentUnixTime();
            // The cast applies to the difference in seconds before the multiply, so the product is
            // int arithmetic; a reset 120 s after now gives 120000, and a reset already past gives
            // a negative value that Math.max turns into -1.
            int delayMillis =
                (int)(StringUtil.parseLong(resetUnixTime, 0, resetUnixTime.length()) - currentTime)
                    * 1000;
            // return mills until the next request is safe to make
            return Math.max(delayMillis, -1);
          }

        }
      }

      // default retry delay if header not provided
      return 60 * 1000;
    }

    return defaultRetryDelay;
  }
}
