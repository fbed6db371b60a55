/*
 * Runs the TLS handshake for a QUIC connection and derives packet keys for each level from the
 * engine's secrets. startHandshake creates the engine and returns its first flight from
 * outgoingBuffer. After that, engine output goes straight to the connection, and peer bytes enter
 * through feedHandshake. deriveTrafficSecrets sets the Initial keys and clears the later levels,
 * and deriveHandshakeKeys and deriveAppKeys fill each level once. startKeyUpdate and endKeyUpdate
 * bracket a key update, and reset returns the session to its pre-handshake state.
 */
package ObroRex;

import java.util.Hashtable;

/**
 * Drives a TLS engine in QUIC mode and holds the keys for each level: Initial, Handshake and
 * Application, each as a write (client) and a read (server) key.
 */
public class TlsSession implements TlsChannel, TlsCertificateListener, TlsExtensionListener
{
    /**
     * Each pair is picked through getProtocolVersion, both in deriveTrafficSecrets and in
     * retryIntegrityTag: version 1798521807 uses the V2 arrays, and any other version uses the V1
     * arrays.
     */
    public final static byte[] retryKeyV1 = new byte[16];
    public final static byte[] retryNonceV1 = new byte[12];
    public final static byte[] initialSaltV1 = new byte[20];
    public final static byte[] retryKeyV2 = new byte[16];
    public final static byte[] retryNonceV2 = new byte[12];
    public final static byte[] initialSaltV2 = new byte[20];

    private boolean isClient = true;

    private byte[] inputBuffer = ByteArrays.EMPTY;
    private byte[] outputBuffer = ByteArrays.EMPTY;
    private String hostName = "";
    private String cipherSuites = "";
    private TransportParameters clientHello = null;
    private TlsEngine engine = null;
    private TextBuffer outgoingBuffer = new TextBuffer();
    private TextBuffer incomingBuffer = new TextBuffer();

    /**
     * 0 before the handshake, 1 while engine.connect runs and output is buffered, 2 once the first
     * flight has been taken; from then on, write sends directly.
     */
    private int handshakeState = 0;

    private TrafficKeys trafficKey0 = null;
    /**
     * Key fields are named from the client's side whatever role this end plays: the Write fields
     * hold keys from the client secret and the Read fields keys from the server secret.
     * setSequenceNumber swaps them when this end is a server.
     */
    private TrafficKeys initialKeyWrite = null;
    private TrafficKeys initialKeyRead = null;
    
    private TrafficKeys handshakeKeyWrite = null;
    private TrafficKeys handshakeKeyRead = null;

    private TrafficKeys appKeyWrite = null;
    private TrafficKeys appKeyRead = null;

    private byte[] lastSecret = ByteArrays.EMPTY;

    private QuicConnection connection = null;

    private boolean keyUpdating = false;
    private int keyPhase = 0;
    private long keyUpdateDeadline = 0;
    private TrafficKeys previousKey = null;
    private long keyUpdatePacketNumber = -1;

    private boolean skipVerification = false;
    private X509Cert expectedCert = null;
    private X509Cert peerCert = null;
    private X509Cert lastCert = null;

    public TlsSession(QuicConnection connection)
    {
        this.connection = connection;
    }

    public long getProtocolVersion()
    {
        return connection.getVersion();
    }

    public TrafficKeys getTrafficKey0()
    {
        return this.trafficKey0;
    }

    public TrafficKeys getTrafficKeyCopy()
    {
        return this.trafficKey0;
    }

    public TrafficKeys getInitialKeyWrite()
    {
        return this.initialKeyWrite;
    }

    public TrafficKeys getInitialKeyRead()
    {
        return this.initialKeyRead;
    }

    public TrafficKeys getHandshakeKeyWrite()
    {
        return this.handshakeKeyWrite;
    }

    public TrafficKeys getHandshakeKeyRead()
    {
        return this.handshakeKeyRead;
    }

    public TrafficKeys getAppKeyWrite()
    {
        return this.appKeyWrite;
    }

    public TrafficKeys getAppKeyRead()
    {
        return this.appKeyRead;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public void setCipherSuites(String cipherSuites)
    {
        this.cipherSuites = cipherSuites;
    }

    public String getCipherSuites()
    {
        return this.cipherSuites;
    }

    public int getKeyPhase()
    {
        return this.keyPhase;
    }

    public boolean isKeyUpdating()
    {
        return this.keyUpdating;
    }

    public long getKeyUpdatePacketNumber()
    {
        return this.keyUpdatePacketNumber;
    }

    public TrafficKeys getPreviousKey()
    {
        return this.previousKey;
    }

    public long getKeyUpdateDeadline()
    {
        return this.keyUpdateDeadline;
    }

    public Hashtable getExtensions()
    {
        return this.engine.getExtensions();
    }

    public TransportParameters getTransportParameters()
    {
        byte[] data = this.engine.getPeerTransportParameters();

        if (data == null)
        {
            return null;
        }
        else
        {
            TransportParameters tp = new TransportParameters();
            tp.decode(data);
            return tp;
        }
    }

    /**
     * Epochs 0, 1 and 2 select the Initial, Handshake and Application keys, and isWrite means this
     * end's sending direction; a server writing at epoch 1 therefore updates handshakeKeyRead. The
     * epoch must be one of these three and the key already derived, or key stays null and the
     * assignment throws NullPointerException.
     */
    public void setSequenceNumber(int epoch, boolean isWrite, long number)
    {
        TrafficKeys key = null;

        switch (epoch)
        {
            // Initial
            case 0:
                if (isWrite)
                    key = (connection.isClient() ? getInitialKeyWrite() : getInitialKeyRead());
                else
                    key = (connection.isClient() ? getInitialKeyRead() : getInitialKeyWrite());
                break;

            // Handshake
            case 1:
                if (isWrite)
                    key = (connection.isClient() ? getHandshakeKeyWrite() : getHandshakeKeyRead());
                else
                    key = (connection.isClient() ? getHandshakeKeyRead() : getHandshakeKeyWrite());
                break;

            case 2:
                if (isWrite)
                    key = (connection.isClient() ? getAppKeyWrite() : getAppKeyRead());
                else
                    key = (connection.isClient() ? getAppKeyRead() : getAppKeyWrite());
                break;
        }

        key.packetNumber = number;
    }

    public boolean hasHandshakeKeys()
    {
        return (this.engine.getClientHandshakeSecret() != null) && (this.engine.getServerHandshakeSecret() != null);
    }

    public boolean hasAppKeys()
    {
        return (this.engine.getClientAppSecret() != null) && (this.engine.getServerAppSecret() != null);
    }

    /**
     * Recomputes only when secret differs from the last one used. The extract uses the version's
     * salt, then the labels "client in" and "server in" expand 32-byte secrets for the two Initial
     * keys, which are created without a cipher suite. Handshake and application keys are cleared
     * so they will be derived again. If anything throws, the old keys and lastSecret stay, so the
     * same secret is tried again on the next call.
     */
    public void deriveTrafficSecrets(byte[] secret)
    {
        if (!TextBuffer.areEqual(secret, this.lastSecret))
        {
            try
            {
                // 1798521807 selects the second set of salts and keys
                byte[] mainSecret = CryptoEngine.extract(3, ((getProtocolVersion() == 1798521807L) ? initialSaltV2 : initialSaltV1), secret);

                byte[] clientSecret = TrafficKeys.expandLabel(3, mainSecret, "client in", 32);
                byte[] serverSecret = TrafficKeys.expandLabel(3, mainSecret, "server in", 32);

                this.initialKeyWrite = TrafficKeys.create(clientSecret, null, this.getProtocolVersion());
                this.initialKeyRead = TrafficKeys.create(serverSecret, null, this.getProtocolVersion());

                this.lastSecret = secret;

                this.handshakeKeyWrite = null;
                this.handshakeKeyRead = null;
                this.appKeyWrite = null;
                this.appKeyRead = null;
            }
            catch (Exception e) {}
        }
    }

    /**
     * The null check keeps the existing keys until deriveTrafficSecrets or reset clears them.
     * hasHandshakeKeys reports whether both engine secrets exist yet.
     */
    public void deriveHandshakeKeys() throws Exception
    {
        if (this.handshakeKeyWrite == null)
        {
            this.handshakeKeyWrite = TrafficKeys.create(this.engine.getClientHandshakeSecret(), this.engine.getCipherSuite(), this.getProtocolVersion());
            this.handshakeKeyRead = TrafficKeys.create(this.engine.getServerHandshakeSecret(), this.engine.getCipherSuite(), this.getProtocolVersion());
        }
    }

    public void deriveAppKeys() throws Exception
    {
        if (this.appKeyWrite == null)
        {
            this.appKeyWrite = TrafficKeys.create(this.engine.getClientAppSecret(), this.engine.getCipherSuite(), this.getProtocolVersion());
            this.appKeyRead = TrafficKeys.create(this.engine.getServerAppSecret(), this.engine.getCipherSuite(), this.getProtocolVersion());
        }
    }

    /**
     * Engine failures come out as a PacketException wrapping the cause; any reply the engine
     * produces reaches the connection through write().
     */
    public void feedHandshake(byte[] data)
    {
        try
        {
            this.engine.processInput(data);
        }
        catch (Exception e)
        {
            throw new PacketException(e);
        }
    }

    /**
     * handshakeState must be 1 while connect runs, so that write() collects the first flight in
     * outgoingBuffer; the flight is returned and the buffer cleared, and state 2 then sends later
     * output directly. An empty cipherSuites falls back to the three listed suites. Any exception
     * returns null and leaves the state at 1.
     */
    public byte[] startHandshake(TransportParameters transportParams)
    {
        try
        {
            handshakeState = 1;

            engine = new TlsEngine(this.isClient, 0);

            engine.setVersion(connection.getTlsVersion());
            engine.setChannel(this);
            engine.setQuic(true);
            engine.setOptions(12288);
            engine.setCipherSuites((ByteUtil.isNullOrEmpty(cipherSuites) ? "TLS_AES_128_GCM_SHA256;TLS_AES_256_GCM_SHA384;TLS_CHACHA20_POLY1305_SHA256" : cipherSuites));
            engine.setKeyExchangeGroups("ecdhe_x25519,ecdhe_secp256r1,ecdhe_secp384r1,ecdhe_secp521r1");
            engine.setServerName(hostName);
            engine.setTransportParameters(transportParams.encode());
            engine.connect(this);

            byte[] result = outgoingBuffer.getBytes();

            outgoingBuffer.clear();
            handshakeState = 2;

            return result;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The input is one length byte, then the original connection ID, then the Retry packet, so the
     * ID length must fit in a byte. The input goes through a fresh crypto engine with the
     * version's retry key and nonce, and the result of finish is returned; any failure gives an
     * empty array.
     */
    public byte[] retryIntegrityTag(byte[] originalConnectionId, byte[] retryPacket)
    {
        try
        {
            ByteBuilder sb = new ByteBuilder();
            sb.appendByte(originalConnectionId.length);
            sb.append(originalConnectionId);
            sb.append(retryPacket);

            CryptoEngine gcm = TrafficKeys.newCryptoEngine();

            byte[] key = ((this.getProtocolVersion() == 1798521807L) ? retryKeyV2 : retryKeyV1);
            byte[] nonce = ((this.getProtocolVersion() == 1798521807L) ? retryNonceV2 : retryNonceV1);

            gcm.init(key, ByteArrays.EMPTY);
            gcm.process(nonce, sb.toByteArray(), null);

            return gcm.finish(ByteArrays.EMPTY);
        }
        catch (Exception e) {}

        return ByteArrays.EMPTY;
    }

    /**
     * Both application keys move on one generation. The old read key is kept in previousKey until
     * endKeyUpdate clears it, while the old write key is dropped.
     */
    public void rotateKeys() throws Exception
    {
        this.appKeyWrite = TrafficKeys.nextGeneration(this.appKeyWrite);

        this.previousKey = this.appKeyRead;
        this.appKeyRead = TrafficKeys.nextGeneration(this.appKeyRead);
    }

    /**
     * Only one update may run at a time, so a second start throws. The deadline is now plus the
     * recovery timer's timeout: a 300 ms timeout at time T gives T + 300. The starting packet
     * number and phase are also recorded.
     */
    public void startKeyUpdate(long packetNum, int keyPhase)
    {
        if (keyUpdating)
            throw new PacketException("startKeyUpdating: IsKeyUpdating is true");

        keyUpdating = true;

        long delay = connection.getRecoveryTimer().getTimeout(0L);

        keyUpdateDeadline = System.currentTimeMillis() + delay;
        keyUpdatePacketNumber = packetNum;
        this.keyPhase = keyPhase;

        connection.log("KeyUpdate Start: PktNum(" + packetNum + "), KeyPhase(" + keyPhase + ")");
    }

    /**
     * Must follow startKeyUpdate. It restores the idle values (deadline 0, packet number -1, no
     * previous key) but keeps keyPhase.
     */
    public void endKeyUpdate()
    {
        if (!keyUpdating)
            throw new PacketException("endKeyUpdating: IsKeyUpdating is false");

        keyUpdating = false;
        keyUpdateDeadline = 0;
        keyUpdatePacketNumber = -1;
        previousKey = null;

        connection.log("KeyUpdate End");
    }

    /**
     * The host name, cipher suites, verification settings and connection survive, so a new
     * startHandshake reuses them.
     */
    public void reset()
    {
        inputBuffer = ByteArrays.EMPTY;
        outputBuffer = ByteArrays.EMPTY;
        clientHello = null;
        engine = null;
        outgoingBuffer.clear();
        incomingBuffer.clear();
        handshakeState = 0;
        trafficKey0 = null;
        initialKeyWrite = null;
        initialKeyRead = null;
        handshakeKeyWrite = null;
        handshakeKeyRead = null;
        appKeyWrite = null;
        appKeyRead = null;
        lastSecret = ByteArrays.EMPTY;
        keyUpdating = false;
        keyPhase = 0;
        keyUpdateDeadline = 0;
        previousKey = null;
        keyUpdatePacketNumber = -1;
        peerCert = null;
    }

    /**
     * Peer handshake bytes reach the engine through feedHandshake, so this read supplies none.
     */
    @Override
    public int read(byte[] buf, int offset, int size) throws PacketException
    {
        return 0;
    }

    @Override
    public void write(byte[] buf, int offset, int size, int timeout, int reserved) throws PacketException
    {
        // Before the first flight has been returned (state 0 or 1), output is kept for
        // startHandshake to collect; from state 2 on, each write is copied and sent to the
        // connection at once.
        if (handshakeState == 2)
            connection.sendHandshakeData(ByteArrays.copy(buf, offset, size));
        else
            outgoingBuffer.write(buf, offset, size);
    }

    @Override
    public void onHandshakeData(byte[] data)
    {
    }

    @Override
    public void onError(PacketException exception)
    {
    }

    @Override
    public void onHandshakeComplete()
    {
        connection.onHandshakeComplete();
    }

    @Override
    public void onHandshakeFlight(boolean beforeNegotiated)
    {
    }

    @Override
    public void onCertificateRequested()
    {
    }

    @Override
    public void onMessage(String message)
    {
        connection.onMessage(message);
    }

    @Override
    public void verifyCertificate(byte[] cert, String hostName, String ip, String algo, boolean[] valid)
    {
        // If skipVerification is set, the certificate is accepted. Otherwise a pinned certificate
        // counts only when valid[0] is still false and the pin digest is non-empty: the ANY pin
        // accepts every certificate, and any other pin must equal the peer's digest. The
        // connection sees the same array last, so it can still change the verdict.
        X509Cert certObj = new X509Cert(cert);

        if (this.skipVerification)
        {
            valid[0] = true;
        }
        else if (expectedCert != null)
        {
            byte[] pinned = expectedCert.getDigest();

            if (!valid[0] && pinned.length > 0)
            {
                if (ByteUtil.matches(pinned, CertificatePins.ANY))
                {
                    valid[0] = true;
                }
                else
                {
                    valid[0] = ByteUtil.areEqual(pinned, certObj.getDigest());
                }
            }
        }

        peerCert = certObj;
        connection.verifyCertificate(cert, hostName, ip, algo, valid);
    }

    @Override
    public void onCertificateVerify(String sigAlgo, byte[] cert, String msg, String certAlgo, String detail, boolean[] valid)
    {
        connection.onCertificateVerify(sigAlgo, cert, msg, certAlgo, detail, valid);
    }

    @Override
    public void onSessionTicket(String cipherSuite, String alpn)
    {
        connection.onSessionTicket(cipherSuite, alpn);
    }

    @Override
    public void onExtensionsReceived(String version, String unknownExtensions,
            String unavailableExtensions, int[] supportedExtensions, String[] ciphers, String[] hashes, String[] versions)
    {
        connection.onExtensionsReceived(version, unknownExtensions, unavailableExtensions,  supportedExtensions, ciphers, hashes, versions);
    }
}
