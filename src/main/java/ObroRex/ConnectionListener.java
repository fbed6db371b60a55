package ObroRex;

/**
 * Receives connection events with a detail text, an id, XML content and a status.
 */
public interface ConnectionListener {
    public abstract void onEvent(String eventDetail, int eventId, String xmlContent, boolean status);
}
