package ObroRex;

/**
 * Base of the entries for other products' JDBC drivers.
 */
public abstract class DriverBase implements Driver {
}
