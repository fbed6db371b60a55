/*
 * Caches one SSL socket factory together with the trust-all flag and the SSL file it was built
 * for. matches tells a caller whether the cached factory fits the requested settings, and update
 * replaces all three values.
 */
package ObroRex;

import javax.net.ssl.SSLSocketFactory;

class SslFactoryHolder {

    private SSLSocketFactory factory = null;

    private SslFile sslFile;

    private boolean trustAll = false;

    public SslFactoryHolder() {
    }

    public SSLSocketFactory getSocketFactory() {
        return factory;
    }

    public boolean matches(boolean trustAll, SslFile sslFile) {
        // The file is compared by reference, so an equal but distinct SslFile does not match; a
        // null factory never matches.
        return factory != null && this.trustAll == trustAll && this.sslFile == sslFile;
    }

    public void update(SSLSocketFactory factory, boolean trustAll, SslFile sslFile)
            throws CloneNotSupportedException {
        this.factory = factory;
        this.trustAll = trustAll;
        this.sslFile = sslFile;
    }
}
