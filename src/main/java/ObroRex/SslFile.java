package ObroRex;

/**
 * The certificate a TLS connection trusts (SSLServerCert), as given.
 */
public class SslFile {
}
