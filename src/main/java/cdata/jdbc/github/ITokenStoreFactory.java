/*
 * Returns the token store for a given connection string and may throw.
 */
package cdata.jdbc.github;

public interface ITokenStoreFactory {
    ITokenStore getStore(String connectionString) throws Exception;
}
