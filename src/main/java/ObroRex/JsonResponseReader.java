package ObroRex;

import java.util.Hashtable;

/**
 * Reads a procedure's JSON answer into its output row: the values at the mapped paths under the
 * root path go to their outputs, and the listener completes the row.
 */
public class JsonResponseReader {
  private final ResultWriter writer;
  private String rootPath = "/json";
  /**
   * Keys are JSON paths and values are output names.
   */
  private Hashtable pathMappings = new Hashtable();
  private boolean strictMode;
  private boolean collectArrays = true;
  private ResultListener listener;

  public JsonResponseReader(ResultWriter writer) {
    this.writer = writer;
  }

  public void setRootPath(String rootPath) {
    this.rootPath = rootPath;
  }

  /** JSON path ("/json/ahead_by") to output name. */
  public void setPathMappings(Hashtable pathMappings) {
    this.pathMappings = pathMappings;
  }

  public void setStrictMode(boolean strictMode) {
    this.strictMode = strictMode;
  }

  /** An array value is kept whole as its JSON text (else its first item). */
  public void setCollectArrays(boolean collectArrays) {
    this.collectArrays = collectArrays;
  }

  public void setListener(ResultListener listener) {
    this.listener = listener;
  }

  /** The mapper that reads an answer's body this way. */
  ResponseMapper toMapper() {
    // The listener is read when each answer completes, not here. With none, or after close, the
    // row is written directly; a listener gets the writer and finishes the row itself.
    ResponseMapper mapper = new ResponseMapper(writer, w -> {
      if (listener == null)
        w.writeRow();
      else
        listener.onComplete(w);
    }, new String[] {rootPath});
    mapper.setColumnPaths(pathMappings);
    mapper.setStrict(strictMode);
    mapper.setDetectArrays(collectArrays);
    return mapper;
  }

  public void close() {
    listener = null;
  }
}
