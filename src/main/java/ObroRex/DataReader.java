package ObroRex;

/**
 * ResultSetCursor under the name its readers extend.
 */
public abstract class DataReader extends ResultSetCursor {}
