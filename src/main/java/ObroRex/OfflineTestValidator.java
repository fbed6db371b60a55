/*
 * Replays one scripted HTTP exchange per call from a test file held in a static OfflineTestState
 * that every instance shares. processTest loads that state, and readTestLines takes the current
 * directive line and moves the shared index to the next one. parseDirectives turns the
 * '|'-separated parts of that line into an OfflineTestDirectives whose line ranges point into the
 * same file. The request is then checked: URL, method, headers, and a body compared as URL, XML,
 * JSON, NDJSON or text. The scripted status line, headers, request echo and response body are
 * written to a ResponseWriter or to the context's output stream. Mismatches go to TestReporter,
 * and a DataException clears the shared state.
 */
package ObroRex;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class OfflineTestValidator {

    /**
     * Public and static, so one switch covers every instance. When true, processTest and
     * requestVerifier print the request method, URL and body, and any failure message, to standard
     * output.
     */
    public static boolean debug = false;

    /**
     * One state object shared by all validators. It holds the loaded lines, content, test name and
     * the index of the next directive line, so a NextData offset read by one call decides the line
     * the next call reads.
     */
    private static final OfflineTestState state = new OfflineTestState();

    /**
     * Index of the directive line that readTestLines just read. parseDirectives adds workingLine +
     * 1 to every relative range, so readTestLines must run before it on each request.
     */
    private int workingLine;
    /**
     * Set by interrupt() and cleared at the start of every processTest call. It is read only when
     * the Interrupted directive is present.
     */
    private boolean interrupted;

    private final TestContext context;
    private final String testName;
    /**
     * Message used both to abort section 1 and in the exception for FireDisconnect and
     * FireTimeout. A FireTimeout directive changes it to "Timeout", and nothing in this class sets
     * it back for later requests on the same instance.
     */
    private String disconnectMessage = "Disconnect error";

    public OfflineTestValidator(TestContext context) {
        this.context = context;
        // The test name is cached once. It decides whether release() keeps the shared state, is
        // passed to state.load, and is the base for resolving StreamResponse paths.
        testName = context.getTestName();
    }

    /**
     * Releases the shared state only when it was loaded for a different test name. State that
     * belongs to this validator's own test is kept for its next request.
     */
    public void release() {
        if (!testName.equals(state.testName)) {
            state.releaseState();
        } //if
    } // release

    /**
     * POSTs to url and reads the top-level members of the JSON reply. It checks the reported
     * localhost and localport against the expected values and returns the verifier member.
     * Mismatches are reported without stopping the method. When a DataException is raised, the
     * shared state is cleared, the failure is reported and "" is returned.
     */
    public static String requestVerifier(TestContext context, String url,
                                         String expectedHost, int expectedPort) throws DataException {
        try {
            context.setTargetUrl(url);
            HttpRequestMessage request = new HttpRequestMessage(context);
            String response = new HttpRequestSender().send(request, "POST");

            JsonNavigator json = new JsonNavigator();
            json.setJson(response);
            json.setPath("/");
            // An empty reply object, with no members at the root, is reported as a broken test
            // file.
            if (json.size() == 0)
                TestReporter.getInstance().report("There is a problem with the test file.");

            // Keys are lowercased so lookups below work whatever case the reply uses. Double
            // quotes are stripped from values, so a value "\"8080\"" becomes "8080" and then
            // parses to 8080.
            Hashtable jsonKeys = new Hashtable();
            for (int i = 0; i < json.size(); ++i)
                jsonKeys.put(json.nameAt(i).toLowerCase(),
                        Utils.replace(json.valueAt(i), "\"", ""));

            String localhost = (String) jsonKeys.get("localhost");
            // A missing localport gives null to Utils.toInt with 0 as its default. A reply without
            // the key can then only match an expectedPort of 0.
            int localport = Utils.toInt((String) jsonKeys.get("localport"), 0);
            String verifier = (String) jsonKeys.get("verifier");

            if ("localhost".equals(expectedHost))
                expectedHost = "127.0.0.1";

            if ("localhost".equals(localhost))
                localhost = "127.0.0.1";

            // If the reply has no localhost member, localhost is null and equals(null) is false,
            // so the mismatch is reported.
            if (!expectedHost.equals(localhost))
                TestReporter.getInstance().report("A different localhost was expected.");
            if (expectedPort != localport)
                TestReporter.getInstance().report("A different port was expected.");

            return verifier;
        } catch (DataException dx) {
            // The shared state is cleared before reporting, so the next processTest call loads the
            // test again through state.load.
            clearState();

            if (debug) {
                System.out.println("Verifier request failed validation: " + Utils.describeError(dx));
            } // if

            TestReporter.getInstance().report(
                    ErrorReport.create(dx,
                            new ReportMessage.MessageBuilder().append(
                                            "Verifier request failed validation: " + Utils.describeError(dx))
                                    .build()));
        } // try

        // Reached only after the DataException branch. A successful request returns from inside
        // the try.
        return "";
    } // requestVerifier

    /**
     * Static, so it empties the state that every validator instance reads, not just the caller's.
     */
    public static void clearState() {
        state.clear();
    } // clearState

    /**
     * Only sets the flag. processTest checks it after the response has been written, and only when
     * the Interrupted directive is present.
     */
    public void interrupt() {
        interrupted = true;
    } // interrupt

    /**
     * Handles one incoming request in a fixed order. The order is: load state, read and parse the
     * directive line, check URL, method and request headers, write the status line and response
     * headers, then validate the request body and send the request echo on stream 0 and the
     * response on stream 1. Disconnect, timeout and reset directives throw before the status line
     * is written. IncompleteResponse and Interrupted are handled only after the whole response has
     * been sent.
     */
    public void processTest(ResponseWriter writer,
                            String method, Object incomingData) throws DataException {
        if (debug) {
            System.out.println(method.toUpperCase() + " " + context.getRequestUrl());
            // Binary bodies are printed as Base64 and text bodies are indented by two spaces per
            // line. Other body types print only the method and URL.
            if (incomingData instanceof byte[]) {
                String body = Utils.encodeBase64((byte[]) incomingData);
                System.out.println("  " + body);
            } else if (incomingData instanceof String) {
                String body = ((String) incomingData).replace("\n", "\n  ");
                System.out.println("  " + body);
            } // if
            System.out.println();
        } //if

        // Reset before loading so an interrupt() from an earlier request cannot satisfy this
        // request's Interrupted directive.
        interrupted = false;
        // The encoding is read once and used for both the request echo and the inline response
        // bytes below.
        String encoding = context.getEncoding();
        // state.lines, state.content and state.index are all read after this call, by
        // readTestLines and by the directives below.
        state.load(testName, context);

        OfflineTestDirectives directives = new OfflineTestDirectives();
        // The directives share the state's line array. Their absolute ranges index straight into
        // the same lines that readTestLines split the directive from.
        directives.lines = state.lines;

        try {
            // With empty content no directive is parsed, so every check below runs against the
            // directive defaults.
            if (state.content.length() > 0)
                parseDirectives(directives, readTestLines());

            String expectedRequest = "";
            String expectedResponse = "";
            InputStream streamResponse = null;

            if (!Utils.isEmpty(directives.validateUrl))
                validateUrl(directives);

            // The method comparison ignores case, so an expected "post" accepts "POST". The
            // report's line span uses the request-lines start and the response-lines start.
            String expectedMethod = directives.getMethod();
            if (!Utils.isEmpty(expectedMethod) && !expectedMethod.equalsIgnoreCase(method))
                TestReporter.getInstance().report("The submitted method does not match the expected method." + "\r\nLines: " + directives.requestLinesStart + "-" + directives.responseLinesStart,
                        expectedMethod, method);

            if (directives.hasRequestHeaders())
                validateRequestHeaders(directives, writer);

            if (directives.hasRequestLines())
                expectedRequest = collectRequestLines(directives);

            // Sections are opened only when StatusCode is set. The same condition guards the
            // status line and section 1, so a script without a status code writes no status line
            // and opens no sections.
            if (!Utils.isEmpty(directives.statusCode))
                writer.beginSection(0);

            // These directives end the request before the status line, the response headers or the
            // request-body validation run. For disconnect and timeout, section 1 is aborted with
            // the message first. ResetConnection throws without writing anything to the writer.
            if (directives.fireDisconnect || directives.fireTimeout) {
                writer.abortWithMessage(1, disconnectMessage);
                throw new VerificationException(disconnectMessage);
            } else if (directives.resetConnection)
                throw new VerificationException("Cannot conclude ssl handshake. " + "Cause: Connection reset.");

            // The status text becomes an int with 200 as the default, so "404" gives 404. A
            // missing StatusMessage becomes "", giving e.g. "1.1 404 " as the arguments.
            if (!Utils.isEmpty(directives.statusCode))
                writer.writeStatusLine("1.1", Utils.toInt(directives.statusCode, 200),
                        Utils.defaultIfEmpty(directives.statusMessage, ""));

            if (directives.hasResponseHeaders())
                validateResponseHeaders(directives, writer);

            if (!Utils.isEmpty(directives.statusCode))
                writer.beginSection(1);

            // Inline ResponseLines take priority. StreamResponse is opened only when no response
            // lines are set, so a script with both sends the inline text.
            if (directives.hasResponseLines()) {
                expectedResponse = collectResponseLines(directives);
            } else if (!Utils.isEmpty(directives.streamResponseFile)) {
                try {
                    // If the file cannot be opened, the failure is reported and streamResponse
                    // stays null. The transfer below then sends the empty inline expectedResponse
                    // instead.
                    streamResponse = new FileInputStream(directives.streamResponseFile);
                } catch (Exception ex) {
                    TestReporter.getInstance().report(
                            ErrorReport.create(ex,
                                    new ReportMessage.MessageBuilder().append(
                                                    "Could not access " + directives.streamResponseFile + ": " +
                                                            Utils.describeError(ex))
                                            .build()));
                }
            } // if

            // The response file, when opened, is closed however the transfer ends.
            try (InputStream responseFile = streamResponse) {
                // The body is validated only when RequestLines produced text. The expected
                // request, not the received one, is then echoed on stream 0, decoded from Base64
                // first under EncodeRequest. A null output stream makes it go through writer
                // chunks.
                if (!Utils.isEmpty(expectedRequest)) {
                    validateRequestBody(expectedRequest, incomingData, directives);
                    transferBytes(writer,
                            directives.encodeRequest ? Utils.decodeBase64(expectedRequest) : Utils.toBytes(expectedRequest, encoding),
                            null, 0, context.getBufferSize());
                } // if
                // With no file stream, the inline response, Base64-decoded under EncodeResponse,
                // goes to the context's output stream, or to writer chunks when that stream is
                // null.
                if (streamResponse == null)
                    transferBytes(writer,
                            directives.encodeResponse ? Utils.decodeBase64(expectedResponse) : Utils.toBytes(expectedResponse, encoding),
                            context.getOutputStream(), 1, context.getBufferSize());
                else
                    transferStream(writer, streamResponse, context.getOutputStream(), 1,
                            context.getBufferSize());
            } catch (java.lang.Exception ex) {
                // Any failure while validating or transferring is passed to TestReporter here
                // rather than rethrown by this catch, so the directive checks below still run if
                // reporting returns.
                TestReporter.getInstance().report(ex);
            } // try

            // Thrown only after the full response has been sent, so the client receives the data
            // and then sees the failure.
            if (directives.incompleteResponse)
                throw new IncompleteResponseException("Http response data is incomplete.");

            // The Interrupted directive requires interrupt() to have been called during this
            // request. If it was, the request fails with "Interrupted.". If not, that fact is
            // reported.
            if (directives.interrupted) {
                if (interrupted)
                    throw new VerificationException("Interrupted.");
                else
                    TestReporter.getInstance().report(
                            "Expected the connection to be interrupted, but interrupt() was not called");
            } // if
        } catch (IncompleteResponseException dx) {
            // Caught ahead of the DataException handler, so it leaves without clearing the shared
            // state and without the debug message.
            throw dx;
        } catch (DataException dx) {
            // Any other DataException clears the shared state before it is rethrown, so the next
            // request starts from a fresh state.load.
            clearState();

            if (debug) {
                System.out.println("Request failed validation: " + Utils.describeError(dx));
            } // if

            throw dx;
        } // try
    } // processTest

    /**
     * Splits the directive line at state.index into '|'-separated parts and moves state.index for
     * the next request. Example: workingLine 3 with "NextData=5" sets index 8. With no NextData
     * part, the index drops back to 0 and the next request reads the first line again.
     */
    private String[] readTestLines() throws DataException {
        // Get the next line to read
        workingLine = state.index;

        String[] lines = state.lines;
        // An index past the end is reported. The following lines[workingLine] read relies on
        // reporting not returning normally in that case.
        if (workingLine >= lines.length)
            TestReporter.getInstance().report("The working line: " + workingLine + " is greater than file lines.");

        String currentLine = lines[workingLine];
        // The split happens before the replacements below, so an encoded "%7C" stays inside one
        // part and only becomes '|' after splitting.
        String[] parts = Utils.split(currentLine, "|");

        // Fix bad '|' replacement
        for (int i = 0; i < parts.length; i++) {
            parts[i] = Utils.replace(parts[i], "%7C", "|");
            // " =" is turned into "=", so "StatusCode =200" still matches the "statuscode=" prefix
            // in parseDirectives.
            parts[i] = Utils.replace(parts[i], " =", "=");
        } // for (i)

        // Reset before the search, so a line without NextData returns the shared index to the
        // first line.
        state.index = 0;
        for (String part : parts)
            if (Utils.startsWithIgnoreCase(part, "nextdata=", true)) {
                // The offset after the 9-character "nextdata=" prefix is relative to the current
                // line, not an absolute line number.
                state.index = workingLine + Utils.parseInt(part.substring(9));
                break;
            }

        return parts;
    }

    /**
     * Each trimmed part is matched by a lowercase prefix or an exact lowercase word. Values are
     * read from the original-case text, except SkipHeaders, SkipUrlParameters, SkipRequestElements
     * and StreamResponse, which are read lowercased. Unknown parts are ignored, and a repeated
     * directive overwrites the earlier value.
     */
    private void parseDirectives(OfflineTestDirectives directives, String[] testLines) throws DataException {
        for (String rawLine : testLines) {
            String line = rawLine.trim();
            String lowerLine = line.toLowerCase();
            if (lowerLine.startsWith("requestheaders=")) {
                // Ranges are "start,end" counted from the directive line, then shifted by
                // workingLine + 1. Example: directive at index 4 and "RequestHeaders=2,5" give 7
                // and 10, and the collectors read indices 6 through 9.
                String range = line.substring(15);
                // A range with no comma, or with the comma first, is ignored, so the range fields
                // keep their defaults.
                if (range.indexOf(",") > 0) {
                    directives.requestHeadersStart = Utils.parseInt(range.substring(0, range.indexOf(",")).trim());
                    // The value -1 is kept unshifted. So is a value whose shifted sum would not be
                    // positive, and the range check in the collector then reports it as invalid.
                    if (directives.requestHeadersStart != -1 && directives.requestHeadersStart + workingLine + 1 > 0)
                        directives.requestHeadersStart += workingLine + 1;
                    directives.requestHeadersEnd = Utils.parseInt(range.substring(range.indexOf(",") + 1).trim());
                    if (directives.requestHeadersEnd != -1 && directives.requestHeadersEnd + workingLine + 1 > 0)
                        directives.requestHeadersEnd += workingLine + 1;
                } // if
            } else if (lowerLine.startsWith("requestlines=")) {
                // Same shifting as RequestHeaders. These absolute numbers also appear in the
                // "Lines:" suffix of mismatch reports.
                String range = line.substring(13);
                if (range.indexOf(",") > 0) {
                    directives.requestLinesStart = Utils.parseInt(range.substring(0, range.indexOf(",")).trim());
                    if (directives.requestLinesStart != -1 && directives.requestLinesStart + workingLine + 1 > 0)
                        directives.requestLinesStart += workingLine + 1;
                    directives.requestLinesEnd = Utils.parseInt(range.substring(range.indexOf(",") + 1).trim());
                    if (directives.requestLinesEnd != -1 && directives.requestLinesEnd + workingLine + 1 > 0)
                        directives.requestLinesEnd += workingLine + 1;
                } // if
            } else if (lowerLine.startsWith("responselines=")) {
                String range = line.substring(14);
                if (range.indexOf(",") > 0) {
                    directives.responseLinesStart = Utils.parseInt(range.substring(0, range.indexOf(",")).trim());
                    if (directives.responseLinesStart != -1 && directives.responseLinesStart + workingLine + 1 > 0)
                        directives.responseLinesStart += workingLine + 1;
                    directives.responseLinesEnd = Utils.parseInt(range.substring(range.indexOf(",") + 1).trim());
                    if (directives.responseLinesEnd != -1 && directives.responseLinesEnd + workingLine + 1 > 0)
                        directives.responseLinesEnd += workingLine + 1;
                } // if
            } else if (lowerLine.startsWith("responseheaders=")) {
                String range = line.substring(16);
                if (range.indexOf(",") > 0) {
                    directives.responseHeadersStart = Utils.parseInt(range.substring(0, range.indexOf(",")).trim());
                    if (directives.responseHeadersStart != -1 && directives.responseHeadersStart + workingLine + 1 > 0)
                        directives.responseHeadersStart += workingLine + 1;
                    directives.responseHeadersEnd = Utils.parseInt(range.substring(range.indexOf(",") + 1).trim());
                    if (directives.responseHeadersEnd != -1 && directives.responseHeadersEnd + workingLine + 1 > 0)
                        directives.responseHeadersEnd += workingLine + 1;
                } // if
            } else if (lowerLine.startsWith("validaterequest=")) {
                // The validation type keeps its case here. validateRequestBody lowercases it
                // before choosing XML, JSON, NDJSON, URL or text.
                directives.validateRequest = line.substring(16).trim();
            } else if (lowerLine.equals("caseinsensitive")) {
                // Affects XML names and prefixes, JSON member names and text bodies. XML attribute
                // values, XML element text and JSON values are always compared exactly.
                directives.caseSensitive = false;
            } else if (lowerLine.equals("ignoreorder")) {
                directives.ignoreOrder = true;
            } else if (lowerLine.equals("validaterequestheaders")) {
                directives.validateRequestHeaders = true;
            } else if (lowerLine.equals("encoderequest")) {
                directives.encodeRequest = true;
            } else if (lowerLine.equals("encoderesponse")) {
                directives.encodeResponse = true;
            } else if (lowerLine.startsWith("statuscode=")) {
                directives.statusCode = line.substring(11).trim();
            } else if (lowerLine.startsWith("statusmessage=")) {
                directives.statusMessage = line.substring(14).trim();
            } else if (lowerLine.startsWith("validateurl=")) {
                directives.validateUrl = line.substring(12).trim();
            } else if (lowerLine.startsWith("validatehttpmethod=")) {
                directives.setValidateHttpMethod(line.substring(19).trim());
            } else if (lowerLine.equals("firedisconnect")) {
                directives.fireDisconnect = true;
            } else if (lowerLine.equals("firetimeout")) {
                directives.fireTimeout = true;
                // FireTimeout also changes the shared disconnect message, so the abort and the
                // exception say "Timeout" instead of "Disconnect error".
                disconnectMessage = "Timeout";
            } else if (lowerLine.equals("normalizenewlines")) {
                directives.normalizeNewlines = true;
            } else if (lowerLine.equals("resetconnection")) {
                directives.resetConnection = true;
            } else if (lowerLine.equals("interrupted")) {
                directives.interrupted = true;
            } else if (lowerLine.equals("incompleteresponse")) {
                directives.incompleteResponse = true;
            } else if (lowerLine.startsWith("skipheaders=")) {
                // SkipHeaders is comma-separated, while the two lists below are separated by '+'.
                // All three are lowercased, matching the lowercased names they are tested against.
                directives.skipHeaders = Utils.split(lowerLine.substring(12), ",");
            } else if (lowerLine.startsWith("skipurlparameters=")) {
                directives.skipUrlParameters = Utils.split(lowerLine.substring(18), "+");
            } else if (lowerLine.startsWith("skiprequestelements=")) {
                directives.skipRequestElements = Utils.split(lowerLine.substring(20), "+");
            } else if (lowerLine.startsWith("streamresponse=")) {
                // A StreamResponse path is resolved against the parent directory of the test name
                // and taken from the lowercased text of the part.
                String resourcePath = testName;
                resourcePath = Utils.getParentDir(resourcePath);
                directives.streamResponseFile = Utils.resolvePath(resourcePath, lowerLine.substring(15));
            } //if
        } //for
    } // parseDirectives

    private void validateUrl(OfflineTestDirectives directives) throws DataException {
        // Compares the URL pattern from the script with the full request URL, honouring any
        // SkipUrlParameters list through validateContent.
        validateContent(directives, directives.validateUrl, context.getRequestUrl());
    } // validateUrl

    /**
     * The directives arrive as Object and are cast back. With null there is no "Lines:" suffix and
     * no skip list, so the text is compared plainly. The TextValidator writes its mismatch
     * description into sb, which is reported with the suffix appended.
     */
    public static void validateContent(Object directivesArg, String expected, String actual) throws DataException {
        OfflineTestDirectives directives = (OfflineTestDirectives) directivesArg;
        String message = ((directives != null) ? (".\r\nLines: " + directives.requestLinesStart + "-" + directives.responseLinesStart) : "");

        TextValidator validator = new TextValidator();
        if (directives != null)
            validator.setSkipUrlParameters(directives.skipUrlParameters);
        StringBuilder sb = new StringBuilder();
        if (!validator.validate(expected, actual, sb))
            TestReporter.getInstance().report(sb + message);
    } // validateContent

    /**
     * Tests each skip entry against the value with Utils.startsWithIgnoreCase and returns on the
     * first hit. An empty array returns false.
     */
    private static boolean containsMatch(String[] pattern, String value) {
        for (String item : pattern)
            if (Utils.startsWithIgnoreCase(value, item, true))
                return true;
        return false;
    } // containsMatch

    /**
     * Checks each scripted request header in the range against the received headers and echoes
     * each header to the writer. It counts the headers that passed and compares the count with end
     * minus start, which is one less than the number of lines the range covers. Example: range
     * 7..10 covers four lines but needs only three passes.
     */
    private void validateRequestHeaders(OfflineTestDirectives directives, ResponseWriter writer) throws DataException {
        int validatedRequestHeadersCount = 0;
        // The range must start at line 1 or later and end at or after its start, within the lines.
        if (directives.requestHeadersEnd > (directives.requestHeadersStart - 1) && (directives.requestHeadersStart - 1) > -1
                && directives.requestHeadersEnd <= directives.lines.length) {
            Hashtable requestHeaders = context.getRequestHeaders();
            //Number of lines that has in the test file about header's validation.
            int totalHeadersCount = directives.requestHeadersEnd - directives.requestHeadersStart;
            for (int i = directives.requestHeadersStart - 1; i < directives.requestHeadersEnd; ++i) {
                // A total of zero ends the method at once, including the final count check.
                // Example: a range 7..7 never looks at its one line, and skipping headers until
                // the total reaches zero also returns early.
                if (totalHeadersCount == 0) return;
                String requestHeader = directives.lines[i];
                // Lines starting with ':' are passed over without being echoed or counted.
                if (requestHeader.startsWith(":")) continue;
                if (requestHeader.indexOf(':') < 0) {
                    // A colon-less line is accepted only if it contains "HTTP", as in "POST /x
                    // HTTP/1.1". Such a line is not counted.
                    if (!requestHeader.contains("HTTP"))
                        TestReporter.getInstance().report("The request header (" + requestHeader + ") is not valid.");
                } else {
                    // The split is at the first colon, so "Host: h:8080" gives the name "Host" and
                    // the value "h:8080".
                    String headerName = requestHeader.substring(0, requestHeader.indexOf(":"));
                    String headerValue = requestHeader.substring(
                            requestHeader.indexOf(":") + 1).trim();

                    // The header is echoed before the skip check, so skipped headers still reach
                    // the writer.
                    writer.writeHeader("HttpOfflineTestRequestHeaders:" + headerName.toLowerCase(), headerValue);

                    if (Utils.arrayContains(directives.skipHeaders, headerName.toLowerCase())) {
                        totalHeadersCount--; //if it is on the skipHeaders list, this count will be decreased.
                        continue;
                    }

                    // Host, User-Agent and Content-Length pass on name alone, without comparing
                    // values. Accept-Encoding passes outright only with the value "gzip, deflate",
                    // ignoring case. Any other Accept-Encoding value falls through to the normal
                    // comparison below.
                    if (Utils.equalsIgnoreCase(headerName, "Host") ||
                            Utils.equalsIgnoreCase(headerName, "User-Agent") ||
                            Utils.equalsIgnoreCase(headerName, "Content-Length"))
                        ++validatedRequestHeadersCount;
                    else if (Utils.equalsIgnoreCase(headerName, "Accept-Encoding") &&
                            Utils.equalsIgnoreCase(headerValue, "gzip, deflate"))
                        ++validatedRequestHeadersCount;
                    else if (Utils.equalsIgnoreCase(headerName, "Cookie")) {
                        // Searches the context cookie table for a key equal, ignoring case, to the
                        // header name itself. The header is reported only when no such key exists
                        // and the cookie list is empty, and it is counted either way.
                        boolean found = false;
                        for (Enumeration e = context.getCookies().keys();
                             e.hasMoreElements(); ) {
                            if (Utils.equalsIgnoreCase((String) e.nextElement(), headerName)) {
                                found = true;
                                break;
                            } // if
                        } // for
                        if (!found && context.getCookieList().size() == 0)
                            TestReporter.getInstance().report(
                                    "Cookie header is present in the test file but no cookies were found in the request.");
                        ++validatedRequestHeadersCount;
                    } else if (requestHeaders.containsKey(headerName)) {
                        // Reached only when the received headers contain this exact name;
                        // Hashtable lookup is case-sensitive. A scripted header missing from the
                        // request is neither reported nor counted, so it only shows up in the
                        // final count check.
                        String expected = (String) requestHeaders.get(headerName);
                        // Only an Authorization value containing "OAuth" is normalized on both
                        // sides before the exact comparison below.
                        if (headerName.equals("Authorization") && headerValue.contains("OAuth")) {
                            // Scrub oauth values
                            headerValue = normalizeOAuth(headerValue);
                            expected = normalizeOAuth(expected);
                        } else if (Utils.equalsIgnoreCase((String) requestHeaders.get("Authorization"), headerValue)) {
                            // The value equals the sent Authorization header; count it as validated.
                            ++validatedRequestHeadersCount;
                            continue;
                        } // if
                        // The comparison is exact and case-sensitive even under CaseInsensitive. A
                        // mismatch is reported with the scripted value first and the received
                        // value second.
                        if (!expected.equals(headerValue))
                            TestReporter.getInstance().report("The request header (" + headerName + ") value does not match.", headerValue, expected);
                        else
                            ++validatedRequestHeadersCount;
                    } // if
                } // if
            } // for
            // Skipped headers lower the total, but passing headers raise the count, so the check
            // fails only when fewer headers passed than the range requires.
            if (validatedRequestHeadersCount < totalHeadersCount)
                TestReporter.getInstance().report("There is a problem with the test. Please make sure all the RequestHeaders are set properly.");
        } else
            TestReporter.getInstance().report("There is a problem with the test. Please make sure the RequestHeaders are set properly.");
    } // validateRequestHeaders

    /**
     * Joins the scripted request lines in the range, adding CRLF after each line unless the
     * context is raw. Example: "a","b" gives "a\r\nb\r\n". An invalid range is reported and "" is
     * returned if reporting returns.
     */
    private String collectRequestLines(OfflineTestDirectives directives) throws DataException {
        StringBuilder requestLines = new StringBuilder();
        if (directives.requestLinesEnd > (directives.requestLinesStart - 1) && (directives.requestLinesStart - 1) > -1
                && directives.requestLinesEnd <= directives.lines.length) {
            for (int i = directives.requestLinesStart - 1;
                 i < directives.requestLinesEnd; ++i) {
                requestLines.append(directives.lines[i]);
                if (!context.isRaw())
                    requestLines.append("\r\n");
            } // for
        } else
            TestReporter.getInstance().report("There is a problem with the test. Please make sure the RequestLines are set properly.");
        return requestLines.toString();
    } // collectRequestLines

    /**
     * Writes each scripted response header to the writer and turns Set-Cookie lines into writer
     * cookies. Any error parsing one line is reported and the loop moves on to the next line.
     */
    private void validateResponseHeaders(OfflineTestDirectives directives, ResponseWriter writer) throws DataException {
        String separator = ": ";
        if (directives.responseHeadersEnd > (directives.responseHeadersStart - 1) &&
                (directives.responseHeadersStart - 1) > -1 &&
                directives.responseHeadersEnd <= directives.lines.length) {
            for (int i = directives.responseHeadersStart - 1;
                 i < directives.responseHeadersEnd; ++i) {
                String responseHeader = directives.lines[i];
                // A line starting with ':' is not written. It switches the separator from ": " to
                // ":" for every later line in the range, so "X-A:1" after the switch gives the
                // name "X-A" and the value "1".
                if (responseHeader.startsWith(":")) {
                    separator = ":";
                    continue;
                } // if

                try {
                    // A line with no separator gives -1 here, and substring(0, -1) throws. The
                    // catch below reports it as a badly specified header.
                    int index = responseHeader.indexOf(separator);
                    String responseHeaderName = responseHeader.substring(0, index);
                    String responseHeaderValue = responseHeader.substring(index + separator.length());
                    writer.writeHeader("HttpOfflineTestResponseHeaders:" + responseHeaderName.toLowerCase(), responseHeaderValue);
                    if (Utils.equalsIgnoreCase(responseHeaderName, "Set-Cookie")) {
                        // The cookie is split at the first '=', so "id=abc; Path=/" gives the name
                        // "id" and the value "abc; Path=/". A value without '=' throws and is
                        // reported.
                        int eq = responseHeaderValue.indexOf("=");
                        writer.addCookie(responseHeaderValue.substring(0, eq), responseHeaderValue.substring(eq + 1), null, null, null, false);
                    } // if
                } catch (Exception ex) {
                    TestReporter.getInstance().report(
                            ErrorReport.create(ex,
                                    new ReportMessage.MessageBuilder().append(
                                                    "There is a problem with the test. Please make sure the ResponseHeaders are specified properly. " +
                                                            Utils.describeError(ex))
                                            .build()));
                } // try
            } // for
        } else
            TestReporter.getInstance().report("There is a problem with the test. Please make sure the ResponseHeaders are set properly.");
    } // validateResponseHeaders

    /**
     * Mirrors collectRequestLines for the response range. The CRLF rule and the empty result on an
     * invalid range are the same.
     */
    private String collectResponseLines(OfflineTestDirectives directives) throws DataException {
        StringBuilder responseLines = new StringBuilder();
        if (directives.responseLinesEnd > (directives.responseLinesStart - 1) && (directives.responseLinesStart - 1) > -1
                && directives.responseLinesEnd <= directives.lines.length) {
            for (int i = directives.responseLinesStart - 1;
                 i < directives.responseLinesEnd; ++i) {
                responseLines.append(directives.lines[i]);
                if (!context.isRaw())
                    responseLines.append("\r\n");
            } // for
        } else
            TestReporter.getInstance().report("There is a problem with the test. Please make sure the ResponseLines are set properly.");
        return responseLines.toString();
    } // collectResponseLines

    /**
     * Validates the received body against the scripted request text according to ValidateRequest.
     * A missing body is reported first. A String body leaves postBytes null, and a byte body is
     * turned into postText through Utils.bytesToText.
     */
    private void validateRequestBody(String expectedRequest, Object postBody, OfflineTestDirectives directives) throws DataException {
        if (postBody == null)
            TestReporter.getInstance().report("Component failed to submit postdata when postdata was expected.");

        byte[] postBytes = (postBody instanceof byte[] ? (byte[]) postBody : null);
        String postText = (postBody instanceof String ? (String) postBody : Utils.bytesToText(postBytes));
        String validateRequest = directives.validateRequest.toLowerCase();
        String lines = "";
        // Both sides get the same "URL?" prefix before the TextValidator comparison. Under
        // EncodeRequest the expected text is URL-encoded first, and SkipUrlParameters applies
        // through validateContent.
        if (validateRequest.equals("url")) {
            validateContent(directives,
                    "URL?" + (directives.encodeRequest ? Utils.encodeUrl(expectedRequest).trim() :
                            expectedRequest.trim()), "URL?" + postText.trim());
        } else if (validateRequest.equals("xml")) {
            lines = (" Lines: " + directives.requestLinesStart + "-" + directives.requestLinesEnd + ".");
            // The received text goes in the actual position and the scripted text in the expected
            // position. The suffix names the request-line range.
            compareXml(postText, expectedRequest, directives.caseSensitive, directives.ignoreOrder, directives.skipRequestElements, lines);
        } else if (validateRequest.equals("json")) {
            lines = (" Lines: " + directives.requestLinesStart + "-" + directives.requestLinesEnd + ".");
            compareJson(postText, expectedRequest, directives.caseSensitive, directives.ignoreOrder, directives.skipRequestElements, lines);
        } else if (validateRequest.equals("ndjson") || validateRequest.equals("ldjson") ||
                validateRequest.equals("jsonlines") || validateRequest.equals("jsonl")) {
            // NDJSON and its aliases are split on "\n" on both sides. A different number of lines
            // is reported, and then each received line is compared with the scripted line at the
            // same index.
            String[] jsonRequestArray = Utils.splitLines(postText, true, "\n");
            String[] jsonResponseArray = Utils.splitLines(expectedRequest, true, "\n");

            if (jsonRequestArray.length != jsonResponseArray.length) {
                TestReporter.getInstance().report("Unable to validate " + directives.validateRequest +
                                " request. The number of submitted lines does not match the number of lines in the file.",
                        Utils.intToString(jsonRequestArray.length), Utils.intToString(jsonResponseArray.length));
            } // if

            for (int i = 0; i < jsonRequestArray.length; i++) {
                // The suffix adds the JSON line index, so a failure on the third record says "JSON
                // line index: 2".
                lines = (" Lines: " + directives.requestLinesStart +
                        "-" + directives.requestLinesEnd +
                        "; JSON line index: " + i + ".");
                compareJson(jsonRequestArray[i], jsonResponseArray[i],
                        directives.caseSensitive, directives.ignoreOrder,
                        directives.skipRequestElements, lines);
            } // for
        } else if (validateRequest.equals("text")) {
            String postTextReceived = null;
            // Under EncodeRequest the received body is Base64-encoded, bytes directly or text
            // after trimming, so it compares with the Base64 text in the script.
            if (directives.encodeRequest) {
                if (postBytes != null)
                    postTextReceived = Utils.encodeBase64(postBytes);
                else
                    postTextReceived = Utils.encodeBase64Text(postText.trim());
            } else {
                // Otherwise the bytes are decoded with the context encoding. When that gives empty
                // text and a text body exists, the trimmed text body is used instead.
                postTextReceived = Utils.decode(postBytes, context.getEncoding());
                if (Utils.isEmpty(postTextReceived) && postText != null)
                    postTextReceived = postText.trim();
            } // if
            String postTextExpected = expectedRequest;
            // The scripted text is trimmed unless the context is raw, so trailing CRLFs added by
            // collectRequestLines do not cause a mismatch.
            if (!context.isRaw())
                postTextExpected = postTextExpected.trim();

            // Both sides have CRLF turned into LF. Only the received side is trimmed again,
            // because the expected side was already trimmed above unless raw.
            if (directives.normalizeNewlines) {
                String normalizedReceived = postTextReceived.replace("\r\n", "\n");
                String normalizedExpected = postTextExpected.replace("\r\n", "\n");
                postTextReceived = normalizedReceived.trim();
                postTextExpected = normalizedExpected;
            } // if

            // Matches exactly by default, or with Utils.equalsIgnoreCase when CaseInsensitive was
            // set.
            boolean textMatch = ((directives.caseSensitive && postTextExpected.equals(postTextReceived)) ||
                    (!directives.caseSensitive && Utils.equalsIgnoreCase(postTextExpected, postTextReceived)));
            if (!textMatch)
                TestReporter.getInstance().report("The submitted request text does not match the " +
                        "expected request text. Lines: " + directives.requestLinesStart + "-" +
                        directives.requestLinesEnd + ".", expectedRequest.trim(), postTextReceived);
        } else
            TestReporter.getInstance().report("Unable to validate a request of type " +
                    directives.validateRequest + ". Only XML, JSON, NDJSON, URL and TEXT are currently supported.");
    } // validateRequestBody

    /**
     * Loads the received XML (requestXml) and the scripted XML (responseXml) and compares them
     * from the first root node at "/[1]". The first mismatch thrown by the recursion is turned
     * into a report with the caller's line suffix, so one call reports at most one difference.
     */
    public void compareXml(String requestXml, String responseXml,
                           boolean caseSensitive, boolean ignoreOrder, String[] skipRequestElements, String message) throws DataException {
        XmlNavigator actualXml = new XmlNavigator();
        XmlNavigator expectedXml = new XmlNavigator();
        actualXml.setOption("ResolveXPathOnSet=false");
        expectedXml.setOption("ResolveXPathOnSet=false");
        actualXml.loadXml(requestXml);
        expectedXml.loadXml(responseXml);
        actualXml.setPath("/[1]");
        expectedXml.setPath("/[1]");
        try {
            this.compareXmlNodes(
                    actualXml, expectedXml, caseSensitive, ignoreOrder, skipRequestElements);
        } catch (XmlMismatchException xme) {
            TestReporter.getInstance().report(xme.message + message, xme.expected, xme.actual);
        } catch (DataException dx) {
            TestReporter.getInstance().report(dx.getMessage() + message);
        } // try
    } // compareXml

    /**
     * Compares the current nodes of both navigators in this order: prefix, name, child count,
     * attribute count, attributes, text, then children recursively. It throws at the first
     * difference. While ordering is enforced, messages end with a hint to try IgnoreOrder.
     */
    private void compareXmlNodes(XmlNavigator actualXml, XmlNavigator expectedXml,
                                 boolean caseSensitive, boolean ignoreOrder, String[] skipRequestElements) throws DataException, XmlMismatchException {
        String ignoreOrderNote = (ignoreOrder ? "" : " Try using IgnoreOrder property instead.\r\n");
        // Compare element prefix
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        String elementName = expectedXml.elementName();
        String expectedPrefix = expectedXml.elementPrefix();
        String actualPrefix = actualXml.elementPrefix();
        if ((!caseSensitive && !expectedPrefix.equalsIgnoreCase(actualPrefix)) ||
                (caseSensitive && !expectedPrefix.equals(actualPrefix)))
            throw new XmlMismatchException("The prefix of element '" + elementName +
                    "' does not match." + ignoreOrderNote, expectedPrefix, actualPrefix);

        // Compare element names
        /////////////////////////////////////////////////////////////////////////////////////////////////////
        String expectedName = elementName;
        String actualName = actualXml.elementName();
        if ((!caseSensitive && !expectedName.equalsIgnoreCase(actualName)) ||
                (caseSensitive && !expectedName.equals(actualName)))
            throw new XmlMismatchException("Element name does not match. " +
                    ignoreOrderNote, expectedName, actualName);

        // Compare child counts
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        int expectedChildCount = expectedXml.childCount();
        int actualChildCount = actualXml.childCount();
        if (expectedChildCount != actualChildCount)
            throw new XmlMismatchException("The child count of the element '" + elementName +
                    "' does not match." + ignoreOrderNote, Utils.intToString(expectedChildCount),
                    Utils.intToString(actualChildCount));

        // Compare attributes
        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        int expectedAttributeCount = expectedXml.attributeCount();
        int actualAttributeCount = actualXml.attributeCount();
        if (expectedAttributeCount != actualAttributeCount)
            throw new XmlMismatchException("The attribute count of the element '" + elementName +
                    "' does not match." + ignoreOrderNote, Utils.intToString(expectedAttributeCount),
                    Utils.intToString(actualAttributeCount));

        for (int i = 0; i < expectedAttributeCount; i++) {
            String expectedAttributeName = expectedXml.attributeName(i);
            String expectedAttributePrefix = expectedXml.attributePrefix(i);
            String expectedAttributeValue = expectedXml.attributeValue(i);

            String actualAttributeName = null;
            String actualAttributePrefix = null;
            String actualAttributeValue = null;

            // Attribute names are matched ignoring case. A name match with a different prefix
            // keeps searching and leaves the value null, so a lone prefix mismatch is caught by
            // the prefix check below rather than reported as a missing attribute.
            for (int j = 0; j < actualAttributeCount; j++) {
                actualName = actualXml.attributeName(j);
                if (Utils.equalsIgnoreCase(expectedAttributeName, actualName)) {
                    actualAttributeName = actualName;
                    actualAttributePrefix = actualXml.attributePrefix(j);
                    if (Utils.equalsIgnoreCase(expectedAttributePrefix, actualAttributePrefix)) {
                        actualAttributeValue = actualXml.attributeValue(j);
                        break;
                    } // if
                    actualAttributeValue = null;
                } // if
            } // for (j)

            // No attribute with the expected name, in any case, is a VerificationException rather
            // than a mismatch carrying expected and actual values.
            if (actualAttributeName == null)
                throw new VerificationException(Utils.formatMessage(
                        "Element attribute not found. Expected element '{0}' to have attribute " +
                                "'{1}' but no matching attribute was found.",
                        new String[]{elementName, expectedAttributeName}));

            // Under case-sensitive comparison the name found ignoring case must also match
            // exactly.
            if (caseSensitive && !expectedAttributeName.equals(actualAttributeName))
                throw new XmlMismatchException("The attribute of the element '" + elementName +
                        "' does not match.", expectedAttributeName, actualAttributeName);

            if ((caseSensitive && !expectedAttributePrefix.equals(actualAttributePrefix)) ||
                    (!caseSensitive && !Utils.equalsIgnoreCase(expectedAttributePrefix, actualAttributePrefix)))
                throw new XmlMismatchException("The prefix '" + expectedAttributeName +
                        "' of the attribute in the element '" + elementName +
                        "' does not match.", expectedAttributePrefix, actualAttributePrefix);

            // Attribute values are compared exactly in every mode, and a null actual value from a
            // prefix miss also fails here.
            if (!expectedAttributeValue.equals(actualAttributeValue))
                throw new XmlMismatchException("The value of the attribute '" + expectedAttributeName +
                        "' in the element '" + elementName + "' does not match.",
                        expectedAttributeValue, actualAttributeValue);
        } // for (i)

        // Compare values
        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        String expectedNodeValue = expectedXml.elementText();
        String actualNodeValue = actualXml.elementText();
        // Element text is skipped when the element name matches a SkipRequestElements entry or the
        // expected text is "*". Otherwise it must match exactly.
        if (!containsMatch(skipRequestElements, elementName) &&
                !expectedNodeValue.equals("*") && !expectedNodeValue.equals(actualNodeValue))
            throw new XmlMismatchException("The value of the element '" + elementName +
                    "' does not match." + ignoreOrderNote, expectedNodeValue, actualNodeValue);

        // Compare child nodes
        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        Set<String> checkedNodes = new HashSet<String>();
        // The base paths are saved at the top of each pass and restored at the end, so every child
        // comparison starts from the parent node.
        for (int i = 0; i < expectedChildCount; i++) {
            String basePathExpected = expectedXml.getBasePath();
            String basePathActual = actualXml.getBasePath();
            // With ignoreOrder a child is found by name, with its prefix removed, instead of by
            // position. A name absent from the received element is a VerificationException.
            if (ignoreOrder) {
                String childName = expectedXml.childName(i);
                String childPrefix = expectedXml.childPrefix(i);

                if (!childPrefix.equals(""))
                    childName = childName.replace(childPrefix + ":", "");

                String pathExpected = basePathExpected + "/" + childName;
                String pathActual = basePathActual + "/" + childName;
                if (!actualXml.exists(pathActual))
                    throw new VerificationException(Utils.formatMessage(
                            "Element XPath not found. Expected element '{0}' to have parent '{1}'" +
                                    " but no matching XPath was found.",
                            new String[]{childName, expectedXml.getPath()}));

                // Arrays
                if (checkedNodes.contains(childName)) continue;
                // A second child with the same name marks an array. The loop below counts
                // same-named children by taking away one for each other name, so children a,b,a
                // give 3 - 1 = 2. Indexing actual children by j relies on the equal child counts
                // checked earlier.
                if (expectedXml.exists(pathExpected + "[2]")) {
                    checkedNodes.add(childName);
                    int expectedArraySize = expectedChildCount;
                    int actualArraySize = actualChildCount;

                    for (int j = 0; j < expectedChildCount; j++) {
                        String name = expectedXml.childName(j).replace(childPrefix + ":", "");
                        if (!Utils.equalsIgnoreCase(name, childName))
                            expectedArraySize--;
                        name = actualXml.childName(j).replace(childPrefix + ":", "");
                        if (!Utils.equalsIgnoreCase(name, childName))
                            actualArraySize--;
                    } // for (j)

                    if (expectedArraySize != actualArraySize)
                        throw new XmlMismatchException("The size of the array '" + childName +
                                "' does not match.", Utils.intToString(expectedArraySize),
                                Utils.intToString(actualArraySize));
                    else {
                        // Each expected entry is matched greedily with the first unclaimed actual
                        // entry that compares equal, and that index is claimed. Example: expected
                        // [x,y], actual [y,x]: x fails at 1 and claims 2, then y claims 1.
                        Set<Integer> checkedIndexes = new HashSet<Integer>();
                        for (int j = 1; j <= expectedArraySize; j++) {
                            String entryPathExpected = pathExpected + "[" + j + "]";
                            Exception exception = null;
                            for (int k = 1; k <= expectedArraySize; k++) {
                                if (checkedIndexes.contains(k)) continue;
                                String entryPathActual = pathActual + "[" + k + "]";

                                expectedXml.setPath(entryPathExpected);
                                actualXml.setPath(entryPathActual);
                                try {
                                    this.compareXmlNodes(
                                            actualXml, expectedXml, caseSensitive, true, skipRequestElements);
                                    exception = null;
                                    checkedIndexes.add(k);
                                    break;
                                } catch (DataException ex) {
                                    exception = ex;
                                } catch (XmlMismatchException ex) {
                                    exception = ex;
                                } // try
                            } // for (k)
                            // The last failure is dropped and replaced by one message naming the
                            // expected entry's path.
                            if (exception != null) {
                                expectedXml.setPath(entryPathExpected);
                                throw new VerificationException(Utils.formatMessage(
                                        "Array elements do not match. Expected array element '{0}'" +
                                                " to have element '{1}', but no equal element was found.",
                                        new String[]{expectedXml.getPath(), expectedXml.getCurrentName()}));
                            } // if
                        } // for (j)
                    } // if
                } else {
                    // Not arrays
                    expectedXml.setPath(pathExpected);
                    // A single child is compared with ignoreOrder true, so its descendants are
                    // matched by name as well.
                    actualXml.setPath(pathActual);
                    this.compareXmlNodes(
                            actualXml, expectedXml, caseSensitive, true, skipRequestElements);
                } // if
            } else {
                // Ordering is important
                expectedXml.setPath(basePathExpected + "/[" + (i + 1) + "]");
                // Ordered mode pairs children by position i + 1 on both sides and keeps
                // ignoreOrder false down the tree.
                actualXml.setPath(basePathActual + "/[" + (i + 1) + "]");
                this.compareXmlNodes(actualXml, expectedXml, caseSensitive, false, skipRequestElements);
            } // if
            actualXml.setPath(basePathActual);
            expectedXml.setPath(basePathExpected);
        } // for (i)
    } // compareXmlNodes

    /**
     * Same flow as compareXml for JSON: both documents start at the root "/", and the first thrown
     * mismatch is reported with the caller's suffix.
     */
    public void compareJson(String requestJson, String responseJson,
                            boolean caseSensitive, boolean ignoreOrder, String[] skipRequestElements, String message) throws DataException {
        JsonNavigator actualJson = new JsonNavigator();
        JsonNavigator expectedJson = new JsonNavigator();
        actualJson.setJson(requestJson);
        expectedJson.setJson(responseJson);
        actualJson.setPath("/");
        expectedJson.setPath("/");
        try {
            this.compareJsonNodes(
                    actualJson, expectedJson, caseSensitive, ignoreOrder, skipRequestElements);
        } catch (XmlMismatchException xme) {
            TestReporter.getInstance().report(xme.message + message, xme.expected, xme.actual);
        } catch (DataException dx) {
            TestReporter.getInstance().report(dx.getMessage() + message);
        } // try
    } // compareJson

    /**
     * Compares name, child count and value, then recurses into array entries or object members.
     * Values are compared exactly in every mode, and unlike the XML comparison there is no "*"
     * wildcard.
     */
    private void compareJsonNodes(JsonNavigator actualJson, JsonNavigator expectedJson,
                                  boolean caseSensitive, boolean ignoreOrder, String[] skipRequestElements) throws DataException, XmlMismatchException {
        String ignoreOrderNote = (ignoreOrder ? "" : " Try using IgnoreOrder property instead.\r\n");
        // Compare element names
        /////////////////////////////////////////////////////////////////////////////////////////////////////
        String expectedName = expectedJson.elementName();
        String actualName = actualJson.elementName();
        if ((!caseSensitive && !expectedName.equalsIgnoreCase(actualName)) ||
                (caseSensitive && !expectedName.equals(actualName)))
            throw new XmlMismatchException("Element name does not match." +
                    ignoreOrderNote, expectedName, actualName);

        // Compare child counts
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        int expectedChildCount = expectedJson.size();
        int actualChildCount = actualJson.size();
        if (expectedChildCount != actualChildCount)
            throw new XmlMismatchException("The child count of the '" + expectedName +
                    "' element does not match." + ignoreOrderNote, Utils.formatInt(expectedChildCount),
                    Utils.formatInt(actualChildCount));

        // Compare values
        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        String expectedNodeValue = expectedJson.elementValue();
        String actualNodeValue = actualJson.elementValue();
        if (!containsMatch(skipRequestElements, expectedName) &&
                !expectedNodeValue.equals(actualNodeValue))
            throw new XmlMismatchException("The value of the element '" + expectedName +
                    "' does not match." + ignoreOrderNote, expectedNodeValue, actualNodeValue);

        // Compare child nodes
        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        String basePathExpected = expectedJson.getPath();
        String basePathActual = actualJson.getPath();

        // Node type 1: array, node type 0: object
        if (expectedJson.nodeType() == 1) {
            // Array entries are paired as in the XML array case: greedy matching of unclaimed
            // actual entries under ignoreOrder, and positional pairing otherwise.
            Set<Integer> checkedIndexes = new HashSet<Integer>();
            for (int i = 1; i <= expectedChildCount; i++) {
                String pathExpected = basePathExpected + "/[" + i + "]";

                if (ignoreOrder) {
                    Exception exception = null;
                    for (int j = 1; j <= expectedChildCount; j++) {
                        if (checkedIndexes.contains(j)) continue;
                        String pathActual = basePathActual + "/[" + j + "]";

                        expectedJson.setPath(pathExpected);
                        actualJson.setPath(pathActual);
                        try {
                            this.compareJsonNodes(
                                    actualJson, expectedJson, caseSensitive, true, skipRequestElements);
                            exception = null;
                            checkedIndexes.add(j);
                            break;
                        } catch (DataException ex) {
                            exception = ex;
                        } catch (XmlMismatchException ex) {
                            exception = ex;
                        } // try
                    } // for (j)
                    if (exception != null) {
                        expectedJson.setPath(pathExpected);
                        throw new VerificationException(Utils.formatMessage(
                                "Array elements do not match. Expected array element '{0}'" +
                                        " to have element '{1}', but no equal element was found.",
                                new String[]{expectedJson.parentPath(), expectedJson.currentName()}));
                    } // if
                } else {
                    // Ordering is important
                    expectedJson.setPath(pathExpected);
                    // Ordered mode points the received navigator at the expected path. This lines
                    // up with the received entry only while both base paths are the same.
                    actualJson.setPath(pathExpected);
                    this.compareJsonNodes(
                            actualJson, expectedJson, caseSensitive, false, skipRequestElements);
                } // if
                actualJson.setPath(basePathActual);
                expectedJson.setPath(basePathExpected);
            } // for (i)
        } else if (expectedJson.nodeType() == 0) {
            // Object members are paired by position. Under ignoreOrder, a name difference at
            // position i triggers a search of the received members by exact, case-sensitive name.
            // Example: expected {a,b}, received {b,a}: "a" is found at "/[2]".
            for (int i = 0; i < expectedChildCount; ++i) {
                String expectedArrayIndexName = expectedJson.nameAt(i);
                expectedJson.setPath(basePathExpected + "/[" + (i + 1) + "]");
                String actualArrayIndexName = actualJson.nameAt(i);
                String pathActual = basePathActual + "/[" + (i + 1) + "]";
                if (ignoreOrder && !actualArrayIndexName.equals(expectedArrayIndexName)) {
                    pathActual = null;
                    for (int j = 0; j < actualChildCount; ++j) {
                        actualArrayIndexName = actualJson.nameAt(j);
                        if (actualArrayIndexName.equals(expectedArrayIndexName)) {
                            pathActual = basePathActual + "/[" + (j + 1) + "]";
                            break;
                        } // if
                    } // for (j)
                    // Under ignoreOrder, a member name missing from the received object is a
                    // VerificationException naming the parent path.
                    if (pathActual == null)
                        throw new VerificationException(Utils.formatMessage(
                                "Element XPath not found. Expected element '{0}' to have parent '{1}'" +
                                        " but no matching XPath was found.",
                                new String[]{expectedArrayIndexName, expectedJson.parentPath()}));
                } // if
                actualJson.setPath(pathActual);
                this.compareJsonNodes(
                        actualJson, expectedJson, caseSensitive, ignoreOrder, skipRequestElements);
                actualJson.setPath(basePathActual);
                expectedJson.setPath(basePathExpected);
            } // for (i)
        } // if
    } // compareJsonNodes

    /**
     * Replaces the timestamp digits, the nonce and the signature with fixed placeholders, so
     * values that vary per request compare equal. Example: oauth_nonce="abc123" becomes
     * oauth_nonce="NONCE". The lazy patterns stop at the first closing quote, and every other
     * OAuth parameter is still compared.
     */
    private String normalizeOAuth(String str) {
        str = Utils.replaceRegex(str, "oauth_timestamp=\"\\d*?\"",
                "oauth_timestamp=\"TIMESTAMP\"");
        str = Utils.replaceRegex(str, "oauth_nonce=\".*?\"",
                "oauth_nonce=\"NONCE\"");
        return Utils.replaceRegex(str, "oauth_signature=\".*?\"",
                "oauth_signature=\"CONSTANT_SIGNATURE\"");
    } // normalizeOAuth

    private void transferBytes(ResponseWriter writer, byte[] bytes, OutputStream outputStream,
                               int stream, int bufferSize) throws java.lang.Exception {
        // A null array still reaches transferStream, which then only ends the section without
        // writing data.
        if (bytes == null)
            transferStream(writer, null, outputStream, stream, bufferSize);
        else
            transferStream(writer, new ByteArrayInputStream(bytes), outputStream, stream, bufferSize);
    } // transferBytes

    /**
     * Copies the input to outputStream in buffer-sized reads, or as writer chunks on the given
     * stream when outputStream is null. It then ends the section and closes both streams in
     * finally.
     */
    private void transferStream(ResponseWriter writer, InputStream inputStream,
                                OutputStream outputStream, int stream, int bufferSize) throws java.lang.Exception {
        try {
            if (inputStream != null) {
                int bytesRead = 0;
                // A size below 1 falls back to 100 * 1024 = 102400 bytes.
                if (bufferSize < 1)
                    bufferSize = 100 * 1024;
                byte[] buffer = new byte[bufferSize];
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    if (outputStream != null)
                        outputStream.write(buffer, 0, bytesRead);
                    else {
                        byte[] data = buffer;
                        // A full buffer is passed as is, while a shorter read is copied into an
                        // array of exactly bytesRead bytes.
                        if (bytesRead < buffer.length) {
                            data = new byte[bytesRead];
                            System.arraycopy(buffer, 0, data, 0, bytesRead);
                        } // if
                        writer.writeChunk(stream, bytesRead, 10, data);
                    } // if
                } // while
            } // if
            // Reached with a null input too, so the section is always ended when no read throws. A
            // read or write failure skips it, but the streams are still closed.
            writer.endSection(stream);
        } finally {
            if (inputStream != null)
                inputStream.close();

            if (outputStream != null) {
                // The output stream is closed after the data is transferred
                // unless CloseStreamAfterTransfer=False is set.
                List options = context.getOptions();
                // A null or empty option list always closes the stream. Otherwise only the
                // CloseStreamAfterTransfer=False option, matched ignoring case, keeps it open.
                if ((options == null || options.size() == 0) ||
                        !Utils.containsIgnoreCase(options, "CloseStreamAfterTransfer=False", true)) {
                    outputStream.close();
                } // if
            } // if
        } // try
    } // transferStream

} // OfflineTestValidator
