/*
 * Named storage for token XML documents, with acquire and release calls that take a lock on a name
 * under a timeout.
 */
package cdata.jdbc.github;

public interface ITokenStore {
    String readToken(String name) throws Exception;

    void writeToken(String name, String xmlDocument) throws Exception;

    void acquireLock(String name, int timeout) throws Exception;

    void releaseLock(String name) throws Exception;
}
