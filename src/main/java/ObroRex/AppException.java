/*
 * An application-level error with a numeric id and description, optionally wrapping a cause; all
 * are passed unchanged to PacketException.
 */
package ObroRex;

class AppException extends PacketException {

    AppException(int errorID, String description) {
        super(errorID, description);
    }

    AppException(Throwable cause, int errorID, String description) {
        super(cause, errorID, description);
    }
}
