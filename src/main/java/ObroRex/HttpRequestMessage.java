package ObroRex;

/**
 * A request to send as a plain message, without a body.
 */
public class HttpRequestMessage {
  private final TestContext context;

  public HttpRequestMessage(TestContext context) {
    // HttpRequestSender builds its RequestSender from this context.
    this.context = context;
  }

  public TestContext getContext() {
    return context;
  }
}
