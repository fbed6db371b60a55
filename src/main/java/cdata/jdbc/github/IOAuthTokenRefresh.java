/*
 * Takes a map of parameters and returns a map of refreshed token values.
 */
package cdata.jdbc.github;

import java.util.Map;

public interface IOAuthTokenRefresh {
    Map<String, String> refreshToken(Map<String, String> params) throws Exception;
}
