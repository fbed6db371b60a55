package ObroRex;

import java.util.Vector;

/**
 * Loads PGP keys into a key ring.
 */
class KeyringLoader
        extends KeyringBase {
    /**
     * Key ring list.
     */
    private Vector keys;

    /**
     * String buffer used to describe the key ring.
     */
    private CheckedBuffer logBuilder;

    /**
     * Event listener.
     */
    private KeyringListener listener;

    /**
     * Specify if trust all private keys in key ring
     */
    private boolean trustAll;


    /**
     * Default constructor.
     */
    KeyringLoader() {
        // Keys are cleared here and again at the start of each load, so each load replaces the key
        // ring rather than adding to it.
        super();

        // Initialize key ring.
        keys = new Vector();
        // Initialize buffer.
        logBuilder = new CheckedBuffer();
        // Initialize listener.
        listener = null;
        // Initialize "trust all" flag to false.
        trustAll = false;
        // Clear keys.
        clearKeys();
    }


    /**
     * Reads key ring from disk
     *
     * @param masterPath the path of the MasterFile.
     * @param pubName    the name of public key file.
     * @param secName    the name of secret key file.
     */
    public void loadKeyring(String masterPath, String pubName, String secName) {
        // Check if use KDB mode.
        boolean useKdbMode = KeyboxLoader.isKeyboxPath(masterPath);

        // If public key filename is empty, treat as default public
        // key ring file name.
        if (PacketUtil.isEmpty(pubName))
            pubName = useKdbMode ? "pubring.kbx" : "pubring.gpg";

        // If secret key filename is empty, treat as default secret key
        // ring file name.
        if (PacketUtil.isEmpty(secName))
            secName = useKdbMode ? "private-keys-v1.d" : "secring.gpg";

        // Check key ring file path first.
        checkKeyringFiles(masterPath, pubName, secName, useKdbMode);

        // Create working buffer.
        CheckedBuffer pathBuffer = new CheckedBuffer();
        // Holds file contents; it is reused for the secret file after the public file is read.
        CheckedBuffer fileBuffer = new CheckedBuffer();

        CheckedBuffer b = new CheckedBuffer();
        b.setText("Starting to load keys from \"");
        b.append(masterPath);
        b.append("\", secret key file name \"");
        b.append(secName);
        b.append("\", public key file name \"");
        b.append(pubName);
        b.append("\"");
        logInfo(b.getText());
        // Clear key ring first.
        clearKeys();

        // If master file path exists.
        if (PacketUtil.isKeyringDirectory(masterPath, pubName, secName)) {
            // Generate public key file path.
            PacketUtil.combinePath(masterPath, pubName, pathBuffer);
            pubName = pathBuffer.getText();
            // If public key file exists.
            if (!PacketUtil.fileExists(pubName) || PacketUtil.isDirectory(pubName)) {
                b.setText("Public keys file \"");
                b.append(pubName);
                b.append("\" not existed");
                logInfo(b.getText());
            } else {

                b.setText("Starting to load all public keys from \"");
                b.append(pubName);
                b.append("\"");
                logInfo(b.getText());
                // Read all public keys to fileBuffer buffer.
                PacketUtil.readFile(pubName, fileBuffer);
                // In keybox mode the secret keys are not decoded here; only their path is attached
                // to public keys.
                if (useKdbMode) {
                    // Create secret key file path.
                    PacketUtil.combinePath(masterPath, secName, pathBuffer);
                    // Load Kdb file.
                    KeyboxLoader portableKdb = new KeyboxLoader();
                    portableKdb.setListener(listener);
                    portableKdb.load(fileBuffer.getBytes());
                    // Add the loaded keys with the secret key path.
                    addKeys(portableKdb.getMessages(), false, pathBuffer.getText());

                } else {
                    // Decode keys.
                    decodeKeyData(fileBuffer);
                }
            }

            // If not using KBX mode.
            if (!useKdbMode) {
                // Generate secret key file path.
                PacketUtil.combinePath(masterPath, secName, pathBuffer);
                // If there's secret key file.
                String secPath = pathBuffer.getText();
                if (!PacketUtil.fileExists(secPath) || PacketUtil.isDirectory(secPath)) {
                    b.setText("Secret keys file \"");
                    b.append(secPath);
                    b.append("\" not existed");
                    logInfo(b.getText());
                } else {
                    b.setText("Starting to load all secret keys from \"");
                    b.append(secPath);
                    b.append("\"");
                    logInfo(b.getText());
                    // Read all secret keys to fileBuffer buffer.
                    PacketUtil.readFile(secPath, fileBuffer);
                    // Decode keys.
                    decodeKeyData(fileBuffer);
                }
            }
        } else {
            PacketUtil.readFile(masterPath, fileBuffer);
            decodeKeyData(fileBuffer);
        }
        // An empty result only logs a warning; it does not throw.
        if (keys.size() <= 0) {
            logWarning("No key found in keyring");
        }
    }


    /**
     * Read key from binary data and combine into single key.
     *
     * @param publicKeyData    The key data of public keys
     * @param publicKeyOffset  buffer index
     * @param privateKeyData   The key data of private keys
     * @param privateKeyOffset buffer index
     */
    public void loadKeyData(byte[] publicKeyData, int publicKeyOffset, byte[] privateKeyData, int privateKeyOffset) {

        // Secret data is decoded before public data, so merging by user id attaches public
        // messages to keys created from secrets.
        CheckedBuffer buffer = new CheckedBuffer();

        logInfo("Starting to load keys from pubKeyData and secKeyData");
        // Clear key ring first.
        clearKeys();
        // Load binary data into the buffer.
        buffer.setBytes(privateKeyData, privateKeyOffset);
        // Decode keys.
        decodeKeyData(buffer);

        // Load binary data into the buffer.
        buffer.setBytes(publicKeyData, publicKeyOffset);
        // Decode keys.
        decodeKeyData(buffer);
    }


    /**
     * Set key ring event listener.
     *
     * @param value event listener
     */
    public void setListener(KeyringListener value) {
        listener = value;
    }


    /**
     * Retrieve trust all flag.
     *
     * @return trust all flag
     */
    public boolean getTrustAll() {
        return trustAll;
    }


    /**
     * Set trust all flag.
     *
     * @param value trust all flag
     */
    public void setTrustAll(boolean value) {
        trustAll = value;
    }


    /**
     * Check key file path.
     *
     * @param masterPath specified key ring file path.
     * @param pubName    specified public key file name.
     * @param secName    specified secret key file name.
     * @param useKdbMode if use KDB format return true, else false
     * @throws PacketException
     */
    public void checkKeyringFiles(String masterPath, String pubName, String secName, boolean useKdbMode)
            throws PacketException {
        // Create working buffer.
        CheckedBuffer pathBuilder = new CheckedBuffer();
        // Flags that indicate specified files are missing.
        boolean isPubMissing = false;
        boolean isSecMissing = false;

        // Create temporary buffer.
        CheckedBuffer b = new CheckedBuffer();
        b.setText("Starting to check keyring file \"");
        b.append(masterPath);
        b.append("\", secret key file name \"");
        b.append(secName);
        b.append("\", public key file name \"");
        b.append(pubName);
        b.append("\"");
        logInfo(b.getText());

        // If master file path exists.
        if (PacketUtil.isKeyringDirectory(masterPath, pubName, secName)) {
            // Generate public key file path.
            PacketUtil.combinePath(masterPath, pubName, pathBuilder);
            isPubMissing = !PacketUtil.fileExists(pathBuilder.getText()) ||
                    PacketUtil.isDirectory(pathBuilder.getText());

            b.setText("Public keys file \"");
            b.append(pathBuilder.getText());
            b.append("\" ");
            b.append(isPubMissing ? "not existed" : "OK");
            logWarning(b.getText());

            // Generate secret key file path.
            PacketUtil.combinePath(masterPath, secName, pathBuilder);
            b.setText("Secret keys file \"");
            b.append(pathBuilder.getText());
            // If there's secret key file.
            if (useKdbMode) {
                // In keybox mode the secret path is normally a directory, so only existence is
                // checked.
                isSecMissing = !PacketUtil.fileExists(pathBuilder.getText());
            } else {
                isSecMissing = !PacketUtil.fileExists(pathBuilder.getText()) ||
                        PacketUtil.isDirectory(pathBuilder.getText());
            }
            b.setText("Secret keys file \"");
            b.append(pathBuilder.getText());
            b.append("\" ");
            b.append(isSecMissing ? "not existed" : "OK");
            logWarning(b.getText());
        } else {
            if (!PacketUtil.fileExists(masterPath)) {
                isPubMissing = true;
                isSecMissing = true;
            }
        }

        // If both public and secret key files are not exist.
        if (isPubMissing && isSecMissing) {
            throw new PacketException(115, "Invalid Keyring file path");
        }
    }


    /**
     * Clear key ring
     */
    public void clearKeys() {
        keys.clear();
    }


    /**
     * Decode key message.
     *
     * @param keyData key data.
     */
    private void decodeKeyData(CheckedBuffer keyData) {
        // Null or empty input is ignored silently.
        if (keyData == null || keyData.length() <= 0)
            return;

        // Create working buffers.
        Vector messages = new Vector();
        ErrorList diagnostics = new ErrorList();
        ArmorDecoder armoredMessage = null;
        CheckedBuffer builder = null;

        // Check ASCII armor or not.
        if (PacketUtil.isArmored(keyData.getBytes()[0])) {
            logWarning("Key file is ASCII armored, starting to decode");
            // Create armor decoder.
            armoredMessage = new ArmorDecoder();
            builder = new CheckedBuffer();

            while (keyData.length() > 0) {
                // Decode key message.
                armoredMessage.decode(keyData, true);
                // Combine message to single one.
                builder.appendBytes(armoredMessage.getData(),
                        armoredMessage.getLength());
            }
            keyData.assign(builder);
        }

        logWarning("Starting to decode PGP keys");
        // Decode key messages.
        KeyPacket.decodeAll(keyData.getBytes(),
                keyData.length(),
                messages,
                trustAll,
                diagnostics);
        // Report all decode errors.
        if (listener != null && diagnostics.size() > 0) {
            for (int i = 0;
                 i < diagnostics.size();
                 i++) {
                listener.onError(117,
                        diagnostics.get(i));
            }
        }
        // Add all decoded keys to flat file key collection.
        logWarning("Starting to combine public and secret keys");
        // Decoded messages are always merged by user id.
        addKeys(messages, true, null);
    }


    /**
     * Combine key message to key ring
     *
     * @param messages      Key data to be combined
     * @param mergeByUserId if true, a message is merged into an existing key with the same user ids.
     * @param secretKeyPath path of the secret key files. If the parameter is
     *                      empty, this is ignored.
     */
    private void addKeys(Vector messages, boolean mergeByUserId, String secretKeyPath) {
        // Revocations always create their own key and are never merged.
        if (messages == null || messages.size() <= 0) {
            return;
        }
        CheckedBuffer users = new CheckedBuffer();
        for (int i = 0;
             i < messages.size();
             i++) {
            KeyPacket message = (KeyPacket) messages.get(i);
            PgpKey finalKey = null;
            if (message.isRevocation()) {
                logWarning("Found a revocation certification");
                finalKey = new PgpKey();
                keys.add(finalKey);
                finalKey.addMessage(message);
                finalKey.setListener(listener);
            } else {
                if (mergeByUserId) {
                    // Get all key related user ids.
                    users.clear();
                    message.getUserIds(users);
                    // Merging uses findKey, which returns the first key for an empty id; messages
                    // without user ids therefore join the first key.
                    finalKey = findKey(users.getText());
                }

                // Combine all keys.
                if (finalKey == null) {
                    finalKey = new PgpKey();
                    keys.add(finalKey);
                    finalKey.setListener(listener);
                }
                // Add the message to the key.
                if (message.isSecret()) {
                    finalKey.addSecretMessage(message);
                    notifyKey(finalKey, false, true);
                } else {
                    // An empty path leaves any secret path already set on the key unchanged.
                    if (!PacketUtil.isEmpty(secretKeyPath)) {
                        finalKey.setSecretKeyPath(secretKeyPath);
                    }
                    finalKey.addMessage(message);
                    notifyKey(finalKey, true, false);
                }
            }
        }
    }


    /**
     * Write message
     *
     * @param message log message
     */
    private void logInfo(String message) {
        if (listener != null) {
            listener.onInfo(message);
        }
    }


    /**
     * Write message
     *
     * @param message log message
     */
    private void logWarning(String message) {
        if (listener != null) {
            listener.onWarning(message);
        }
    }


    /**
     * Notify the listener about an added key.
     *
     * @param key         key information
     * @param isPublicKey true if a public key message was added
     * @param isSecretKey true if a secret key message was added
     */
    private void notifyKey(PgpKey key,
                           boolean isPublicKey,
                           boolean isSecretKey) {
        if (listener != null) {
            listener.onKeyAdded(key,
                    isPublicKey,
                    isSecretKey);
        }
    }


    /**
     * Find key by specified user id.
     *
     * @param userId specified user id or key id to be searched and null or "*" means first key
     * @return the finding key.
     */
    PgpKey findKey(String userId) {
        String searchId = userId;
        CheckedBuffer b = new CheckedBuffer();
        b.setText("Trying find key \"");
        b.append(searchId);
        b.append("\"");
        logInfo(b.getText());
        // If key ring doesn't have any key.
        if (keys == null || keys.size() <= 0) {
            return null;
        }

        // If user Id is empty, replaces "*"
        if (PacketUtil.isEmpty(searchId)) {
            searchId = "*";
        }

        // Create buffer.
        CheckedBuffer idBuilder = new CheckedBuffer();
        idBuilder.setText(searchId);
        // If parameter is "*", return first key.
        if (idBuilder.textEquals("*")) {
            return (PgpKey) keys.get(0);
        }

        // Traverse all keys in key ring.
        for (int i = 0;
             i < keys.size();
             i++) {
            PgpKey key = (PgpKey) keys.get(i);
            // If specified key exist in collection.
            if (key.matchesUserId(searchId) || key.matchesKeyId(searchId)) {
                logWarning("Key is found");
                return key;
            }
        }

        logWarning("Cannot find specified key");
        // Otherwise, return null.
        return null;
    }

    /**
     * Converts key store to a string information.
     *
     * @return key store string.
     */
    @Override
    public String toString() {
        // Clear string buffer.
        logBuilder.clear();
        for (int i = 0;
             i < keys.size();
             i++) {
            PgpKey key = (PgpKey) keys.get(i);
            logBuilder.append(key.toString());
        }

        // Return string information.
        return logBuilder.getText();
    }
}
