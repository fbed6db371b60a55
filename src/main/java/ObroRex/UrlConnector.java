/*
 * Remembers the URL of the last connection event; on close it sends one GET request to that URL
 * and then forgets it.
 */
package ObroRex;

public class UrlConnector implements ConnectionListener {

    private String url;

    @Override
    public void onEvent(String host, int port, String file, boolean useSSL) {
        StringBuilder urlBuilder = new StringBuilder();
        if (useSSL) {
            urlBuilder.append("https://");
        } else {
            urlBuilder.append("http://");
        }

        urlBuilder.append(host).append(":").append(port).append(file);

        this.url = urlBuilder.toString();
    }

    public void close() {
        if (!StringUtil.isNullOrEmpty(this.url)) {
            HttpRequester httpClient = new HttpRequester();
            httpClient.setConfig("DetectThreadInterrupt=true");
            try {
                httpClient.get(this.url);
            } catch (RequestException e) {
                ErrorLog.log(e);
            }
            // Cleared even after a logged RequestException, so a second close does nothing until
            // the next event.
            this.url = null;
        }
    }
}
