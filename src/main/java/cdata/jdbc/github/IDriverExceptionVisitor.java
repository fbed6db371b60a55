/*
 * Callbacks that receive driver error data: an error code, and records with source, code, state,
 * message and properties.
 */
package cdata.jdbc.github;

import java.util.Map;

public interface IDriverExceptionVisitor {
    void exceptionInfo(String code) throws Exception;

    void nextRecordFromTop(String errorSource, int errorCode, String sqlState, String message, Map<String, String> properties) throws Exception;
}
