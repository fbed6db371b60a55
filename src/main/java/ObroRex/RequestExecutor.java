package ObroRex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a GET and hands the answer's body on as it is: to the sinks added and to the output
 * stream set.
 */
public class RequestExecutor extends RequestSender {
  private final List<ByteSink> sinks = new ArrayList<ByteSink>();
  private OutputStream stream;

  public RequestExecutor(TestContext context, ResponseMapper mapper) {
    super(context, mapper);
  }

  /** The sinks the body goes to (this executor takes them). */
  public RequestExecutor getSinks() {
    return this;
  }

  public void addSink(ByteSink sink) {
    sinks.add(sink);
  }

  /** The output the body is written to (this executor takes the stream). */
  public RequestExecutor getOutput() {
    return this;
  }

  public void setStream(OutputStream stream) {
    this.stream = stream;
  }

  public void execute() throws DataException {
    // Sinks get the body in the order they were added; the stream gets it last.
    send("GET");
    byte[] body = getResponse().getBody();
    for (ByteSink sink : sinks) {
      sink.writeRaw(body);
    }
    try {
      // Without a stream set, only the sinks receive the body.
      if (stream != null) {
        stream.write(body);
      }
    } catch (IOException e) {
      throw ErrorReport.wrap(e);
    }
  }

  /** Flushes the output stream (it stays open) and drops the answer. */
  public void finish() throws DataException {
    try {
      if (stream != null) {
        stream.flush();
      }
    } catch (IOException e) {
      throw ErrorReport.wrap(e);
    } finally {
      // The answer is dropped even when flushing fails.
      close();
    }
  }
}
