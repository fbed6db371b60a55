package ObroRex;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;

/**
 * Downloads one file's raw contents to a local path, a caller-supplied stream, or an encoded
 * FileData value.
 */
public class GithubFileDownloader extends RepositoryRequest {

   @Override
   public void send() throws DataException {

      // Create a testContext to perform the API call

      TestContext apiContext = GitHubApiUtils.newRequest(session,GitHubApiUtils.ApiType.OTHER);
      apiContext.setUrl(buildDownloadUrl());

      RequestExecutor workContext = new RequestExecutor(apiContext,null); 

      // If we're downloading to disk, try to open the file and 
      // set up a file stream for the response body.  Only a
      // stream opened here is closed afterwards.

      OutputStream fileStream = null;
      // A caller-supplied stream is assigned here but never closed; only the locally opened file
      // stream is tracked in fileStream.
      OutputStream stream = null;
      ByteSink sink = null;

      String localPath = context.getString("LocalPath");

      if (!StringUtil.isEmpty(localPath)) {
         connection.getLogger().log("diskio","DownloadFile");
         // The opened stream is kept in fileStream so the finally block closes only what this method
         // opened.
         fileStream = FileStreams.openOutputStream(context,localPath,2);
         stream = fileStream;
      }
      else {

         // Get an optional stream from the testContext.  If no
         // stream is provided, instead save the response body
         // into a buffer.

         stream = (OutputStream)context.getObject("stream:OutputStream");

         // With neither a path nor a stream, the body is buffered in memory and returned as
         // FileData.
         if (stream == null) {
            sink = new ByteArrayBuilder();
            workContext.getSinks().addSink(sink);
         }
      }

      // If we've got a stream, put it into effect

      if (stream != null)
         workContext.getOutput().setStream(stream);

      // Send the request 

      try {
         workContext.execute();

         // If we got a response body, return it to the caller.

         if (sink != null)
            context.put("FileData",StringUtil.encodeBytes(sink.toBytes()));

         context.put("Success",StringUtil.booleanToString(true));
         context.complete();
      }
      catch (DataException e) {
         responder.reportError(context,e);
      }
      finally {
         try {
            // finish runs before the file stream is closed, and the close still runs if finish
            // throws.
            workContext.finish();
         }
         finally {  
            if (fileStream != null) {
               try {
                  fileStream.close();
               }
               catch (IOException e) {
                  throw ErrorReport.wrap(e);
               }
            }
         }
      }
   }

   /**
    * Build the final URL to download the raw contents
    * of a single GitHub file.
    */

   private String buildDownloadUrl() throws DataException {
      // Gists and repository files use different URL layouts; each is split further by server
      // version.
      ObjectKind scopeType = GitHubSchemaProvider.typeFromSchemaName(operationInfo.getSchemaName());
      GitHubApiUtils.GitHubVersion version = GitHubApiUtils.getGitHubVersion(session);

      if (scopeType == ObjectKind.GIST) {
         ownerLogin = StringUtil.firstNonEmpty(context.getString("OwnerLogin"),GitHubApiUtils.getOwnerLogin(session));

         String gistName = GitHubApiUtils.getRequiredValue(context,"GistName");
         String name = StringUtil.encodeName(GitHubApiUtils.getRequiredValue(context,"Name"));
         String sha = context.getString("Sha");

         if (version == GitHubApiUtils.GitHubVersion.GITHUB) {
            return(GitHubApiUtils.joinPath(
               "https://gist.githubusercontent.com",
               ownerLogin,
               gistName,
               "raw",
               sha,
               name));
         }

         return(GitHubApiUtils.joinPath(
            GitHubApiUtils.getApiBaseUrl(session),
            "raw/gist",
            ownerLogin,
            gistName,
            "raw",
            sha,
            name));
      }

      loadRepoOwner();

      // An empty or missing Branch falls back to main.
      String branch = StringUtil.firstNonEmpty(context.getString("Branch"),"main");
      String path = GitHubApiUtils.getRequiredValue(context,"Path");

      if (version == GitHubApiUtils.GitHubVersion.GITHUB) {
         return(GitHubApiUtils.joinPath(
            "https://raw.githubusercontent.com",
            ownerLogin,
            repository,
            branch,
            path));
      }

      if (version == GitHubApiUtils.GitHubVersion.GITHUB_ENTERPRISE_CLOUD) {
         String sessionUrl = GitHubApiUtils.getApiBaseUrl(session);
         ParsedUri url;

         try {
            url = new ParsedUri(sessionUrl);
         }
         catch (URISyntaxException e) {
            throw ErrorReport.wrap(e);
         }

         String scheme = url.getScheme();
         String host = url.getHost(); 

         // The scheme is added outside joinPath so only the host and path segments are joined.
         return(scheme + "://" +
            GitHubApiUtils.joinPath(
               "raw." + host,
               ownerLogin,
               repository,
               branch,
               path));
      }

      return(GitHubApiUtils.joinPath(
         GitHubApiUtils.getApiBaseUrl(session),
         "raw",
         ownerLogin,
         repository,
         branch,
         path));
   }
}
