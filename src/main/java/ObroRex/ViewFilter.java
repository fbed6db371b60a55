package ObroRex;

/**
 * The stage of user-defined views. It serves no views yet, so every call goes on to the next
 * stage unchanged.
 */
public class ViewFilter extends BaseMetadataConnection {
  public ViewFilter(ConnectionInfo info, ConnectionSettings2 next) {
    super(info, next);
  }
}
