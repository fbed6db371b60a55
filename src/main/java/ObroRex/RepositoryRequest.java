/*
 * Runs one GitHub REST call for a named stored operation and reports a single Success row when it
 * succeeds. initialize reads the connection settings and the operation's metadata, then send asks
 * resolveOperation to pick the path template, HTTP method and optional JSON body from the
 * operation name. The request runs through a RestClient with this object as listener. Status
 * callbacks set failed for any code outside 200, 201 and 204, and onComplete writes the Success
 * row only while failed is false. A validation error found while resolving is reported through the
 * ErrorResponder, and no request is sent.
 */
package ObroRex;

import java.util.ArrayList;
import java.util.Hashtable;

public class RepositoryRequest implements OperationExecutor, ResponseListener, ResultListener {

   /**
    * Operation names this class handles; resolveOperation matches on the operation's name, not on
    * this array.
    */
   public static final String[] OPERATIONS = new String[]{
      "CommitCompare",
      "DeleteRepository",
      "IsGistStarred",
      "StarGist",
      "UnstarGist",
      "AddCollaborator",
      "RemoveCollaborator",
      "DeleteCodeScanningAnalysis"
   };

   /**
    * Set by onResponseStatus for any status other than 200, 201 or 204; once true, onComplete
    * writes nothing.
    */
   protected boolean failed;

   protected ServiceConnection connection;

   protected ResultWriter context;

   protected PropertySet parameters;

   protected ConnectionContext session;

   protected RestClient client;

   protected ErrorResponder responder;

   /**
    * Validation error found by resolveOperation; when set, send reports it and makes no HTTP
    * request.
    */
   protected DataException pendingError;

   protected ProcedureMetadata operationInfo;

   protected ParameterList requestInfo;

   /**
    * Name/value pairs that fill the path placeholders; those not used there become the query
    * string.
    */
   protected ArrayList<NameValuePair> parameterList;

   protected JsonBuilder body;

   protected String repository;

   protected String ownerLogin;

   protected String path;

   protected String httpMethod;

   /**
    * True for operations that return no body, and also set when the final status is 204;
    * initialize then writes the Success row itself.
    */
   protected boolean expectsNoContent;

   /**
    * Final status code of the last request, read after execute returns.
    */
   protected int statusCode;

   @Override
   public final void initialize(ConnectionContext session, SourceLocation location, ServiceConnection connection) throws DataException {
      this.connection = connection;
      this.context = connection.getResultWriter();
      this.session = session;
      this.parameters = this.context.getProperties();
      // Settings are loaded into the properties that supply every operation parameter read through
      // parameters.getValue.
      StringUtil.loadProperties(this.context.getSettings(), this.parameters, false);
      SchemaReference repoInfo = GitHubApiUtils.resolveCatalogAndSchema(connection);
      String opName = ConnectionUtil.getProcedureName(location);
      // The operation is looked up by the procedure name from the location, within the catalog and
      // schema resolved from the connection; its parameter list then drives both response path
      // mapping and error reporting.
      this.operationInfo = ConnectionUtil.findProcedure(session, repoInfo.getCatalog(), repoInfo.getSchema(), opName);
      this.requestInfo = ConnectionUtil.getParameters(session, this.operationInfo.getCatalog(), this.operationInfo.getSchema(), this.operationInfo.getName());
      this.responder = new ErrorResponder(this.requestInfo);
      // send must run before the status check because statusCode is only set by the request.
      this.send();
      if (this.statusCode == 204) {
         this.expectsNoContent = true;
      }

      // Body-less operations get their Success row written here, still subject to the failed flag.
      if (this.expectsNoContent) {
         this.onComplete(this.context);
      }
   }

   public void send() throws DataException {
      // resolveOperation fills path, httpMethod and body; it may instead set pendingError and
      // return early, leaving the path unresolved.
      this.resolveOperation();
      if (this.pendingError != null) {
         this.responder.reportError(this.context, this.pendingError);
      } else {
         TestContext endpoint = GitHubApiUtils.newRequest(this.session, GitHubApiUtils.ApiType.REST, this.path);
         JsonResponseReader builder = this.buildRequest();

         // The client and reader are closed in finally, so a failing request still releases both.
         try {
            this.client = new RestClient(endpoint, builder);
            if (this.body != null) {
               this.client.setBody(this.body.toString());
            }

            this.client.setListener(this);
            this.client.execute(this.httpMethod);
            // Read after execute so initialize can treat a 204 as a body-less result.
            this.statusCode = this.client.getResponse().getFinalStatusCode();
         } finally {
            if (this.client != null) {
               this.client.close();
            }

            if (builder != null) {
               builder.close();
            }
         }
      }
   }

   /**
    * Builds the reader that maps the JSON response into result rows rooted at /json. Each
    * operation parameter with a non-empty other:selectpath attribute and a non-empty value adds a
    * mapping from that path under json to the parameter's value.
    */
   public JsonResponseReader buildRequest() throws DataException {
      JsonResponseReader builder = new JsonResponseReader(this.context);
      builder.setRootPath("/json");
      Hashtable pathMappings = new Hashtable<>();

      for (int index = 0; index < this.requestInfo.getCount(); index++) {
         ParameterMetadata param = this.requestInfo.getParameter(index);
         String selectPath = StringUtil.normalize(param.getAttribute("other:selectpath"));
         String value = param.getValue();
         if (!StringUtil.isEmpty(selectPath) && !StringUtil.isEmpty(value)) {
            pathMappings.put("/" + GitHubApiUtils.joinPath("json", selectPath), value);
         }
      }

      builder.setPathMappings(pathMappings);
      // Lenient parsing, no array collection, and this object receives the reader's callbacks.
      builder.setStrictMode(false);
      builder.setCollectArrays(false);
      builder.setListener(this);
      return builder;
   }

   public void resolveOperation() throws DataException {
      this.parameterList = new ArrayList<>();
      // Operation names are compared without regard to case; a name matching no branch sets no
      // path or method.
      String opName = this.operationInfo.getName();
      if (StringUtil.equalsIgnoreCase(opName, "CommitCompare")) {
         this.loadRepoOwner();
         this.parameterList.add(new NameValuePair("Repository", this.repository));
         this.parameterList.add(new NameValuePair("OwnerLogin", this.ownerLogin));
         // Base and Head are added only when non-empty.
         this.addOptionalParam("Base");
         this.addOptionalParam("Head");
         this.path = "/repos/{ownerlogin}/{repository}/compare/{base}...{head}";
         this.httpMethod = "GET";
      } else if (StringUtil.equalsIgnoreCase(opName, "DeleteRepository")) {
         this.loadRepoOwner();
         this.parameterList.add(new NameValuePair("Repository", this.repository));
         this.parameterList.add(new NameValuePair("OwnerLogin", this.ownerLogin));
         this.path = "/repos/{ownerlogin}/{repository}";
         this.httpMethod = "DELETE";
         // A successful delete returns no body, so the Success row is written by initialize.
         this.expectsNoContent = true;
      } else if (StringUtil.isOneOf(new String[]{"AddCollaborator", "RemoveCollaborator"}, opName, true)) {
         this.loadRepoOwner();
         this.parameterList.add(new NameValuePair("Repository", this.repository));
         this.parameterList.add(new NameValuePair("OwnerLogin", this.ownerLogin));
         this.parameterList.add(new NameValuePair("Login", this.parameters.getValue("Login")));
         this.path = "/repos/{ownerlogin}/{repository}/collaborators/{login}";
         if (StringUtil.equalsIgnoreCase(opName, "AddCollaborator")) {
            String permission = this.parameters.getValue("Permission");
            if (!StringUtil.isEmpty(permission)) {
               // The listed values are always accepted; any other value is accepted only when the
               // owner login type is Organization, otherwise an error is stored and the method
               // returns before the path is filled.
               if (!StringUtil.isOneOf(new String[]{"pull", "read", "push", "write", "admin"}, permission, false)
                  && !StringUtil.equalsIgnoreCase(GitHubApiUtils.getOwnerLoginType(this.session, null), "Organization")) {
                  this.pendingError = GitHubErrorHandler.createError(
                     "The value [{0}] is not supported by '{1}'. Supported values are: {2}.", permission, "Permission", "pull,push,admin"
                  );
                  return;
               }

               // The permission is sent as a JSON body with a single permission string; with no
               // permission the PUT goes out without a body.
               this.body = new JsonBuilder();
               this.body.setValue("/json/permission", permission, JsonValueType.STRING);
            }

            this.httpMethod = "PUT";
         } else {
            this.httpMethod = "DELETE";
         }
      } else if (StringUtil.equalsIgnoreCase("DeleteCodeScanningAnalysis", opName)) {
         this.loadRepoOwner();
         this.parameterList.add(new NameValuePair("Repository", this.repository));
         this.parameterList.add(new NameValuePair("OwnerLogin", this.ownerLogin));
         this.parameterList.add(new NameValuePair("Id", this.parameters.getValue("Id")));
         // confirm_delete=true is appended only when ConfirmDeleteLast reads as true; a missing
         // value counts as false.
         if (StringUtil.toBoolean(this.parameters.getValue("ConfirmDeleteLast"), false)) {
            this.parameterList.add(new NameValuePair("confirm_delete", "true"));
         }

         this.path = "/repos/{ownerlogin}/{repository}/code-scanning/analyses/{id}";
         this.httpMethod = "DELETE";
      } else if (StringUtil.containsText(opName, "Gist", true)) {
         this.path = "/gists/{Name}/star";
         this.addOptionalParam("Name");
         this.expectsNoContent = true;
         if (StringUtil.equalsIgnoreCase(opName, "IsGistStarred")) {
            this.httpMethod = "GET";
         } else if (StringUtil.equalsIgnoreCase(opName, "StarGist")) {
            this.httpMethod = "PUT";
         } else if (StringUtil.equalsIgnoreCase(opName, "UnstarGist")) {
            this.httpMethod = "DELETE";
         }
      }

      // path placeholders are filled in and the remaining parameters become the query string
      this.path = ConnectionUtil.fillPathTemplate(this.parameterList, this.path) + ConnectionUtil.buildQueryString(this.parameterList);
   }

   public void loadRepoOwner() throws DataException {
      this.repository = GitHubApiUtils.getRepositoryName(this.connection);
      // An explicit OwnerLogin parameter wins; the session's owner login is used only when it is
      // empty.
      this.ownerLogin = StringUtil.defaultIfEmpty(this.parameters.getValue("OwnerLogin"), GitHubApiUtils.getOwnerLogin(this.session));
   }

   /**
    * Adds the parameter only when it has a value, so empty inputs are not passed to the path or
    * query string.
    */
   public void addOptionalParam(String name) throws DataException {
      String value = this.parameters.getValue(name);
      if (!StringUtil.isEmpty(value)) {
         this.parameterList.add(new NameValuePair(name, value));
      }
   }

   @Override
   public void onResponseData(int index, byte[] data, DataException error) throws DataException {
      this.responder.reportError(this.context, error);
   }

   @Override
   public void onResponseStatus(String status) {
      // Reads the current status code from the client response; any code outside 200, 201 and 204
      // marks the request failed.
      int code = this.client.getResponse().getStatusCode();
      if (code != 200 && code != 201 && code != 204) {
         this.failed = true;
      }
   }

   @Override
   public void onComplete(ResultWriter writer) throws DataException {
      // Writes exactly one row with Success set to true unless a failing status was seen.
      if (!this.failed) {
         writer.setField("Success", StringUtil.fromBoolean(true));
         writer.endRow();
      }
   }
}
