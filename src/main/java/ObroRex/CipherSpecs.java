/*
 * Maps SSH cipher and MAC algorithm names to sizes in bytes, so callers can size blocks, keys and
 * MAC fields before building the cipher. Each method is a chain of exact, case-sensitive name
 * checks (prefix checks for MACs). Any name not listed throws PacketException with code 1005 and
 * the name in the message.
 */
package ObroRex;

public class CipherSpecs {
    /**
     * Gives 16 for the AES CBC and CTR names; 8 for 3DES, CAST128, Blowfish and chacha20-poly1305;
     * 0 for the arcfour names; and 12 for the GCM names. Matching is exact, so 'AES128-CBC'
     * throws.
     */
    public static int getBlockSize(String algorithm) throws PacketException {
        if (!algorithm.equals("aes256-cbc") && !algorithm.equals("aes256-ctr") && !algorithm.equals("aes192-cbc") && !algorithm.equals("aes192-ctr") && !algorithm.equals("aes128-cbc") && !algorithm.equals("aes128-ctr")) {
            if (!algorithm.equals("3des-cbc") && !algorithm.equals("3des-ctr")) {
                if (algorithm.equals("cast128-cbc")) {
                    return 8;
                } else if (algorithm.equals("blowfish-cbc")) {
                    return 8;
                } else if (!algorithm.equals("arcfour") && !algorithm.equals("arcfour128") && !algorithm.equals("arcfour256")) {
                    if (!algorithm.equals("aes128-gcm@openssh.com") && !algorithm.equals("aes256-gcm@openssh.com") && !algorithm.equals("AEAD_AES_128_GCM") && !algorithm.equals("AEAD_AES_256_GCM")) {
                        if (algorithm.equals("chacha20-poly1305@openssh.com")) {
                            return 8;
                        } else {
                            throw new PacketException(1005, "Cipher algorithm \"" + algorithm + "\" not supported.");
                        }
                    } else {
                        return 12;
                    }
                } else {
                    // arcfour is a stream cipher with no block, so its block size is 0.
                    return 0;
                }
            } else {
                return 8;
            }
        } else {
            return 16;
        }
    }

    /**
     * Gives 32 bytes for every AES-256 name including GCM, and also for arcfour256; 24 for AES-192
     * and 3DES; 16 for AES-128, CAST128, Blowfish, arcfour and arcfour128; and 64 for
     * chacha20-poly1305.
     */
    public static int getKeySize(String algorithm) throws PacketException {
        if (!algorithm.equals("aes256-cbc") && !algorithm.equals("aes256-ctr") && !algorithm.equals("aes256-gcm@openssh.com") && !algorithm.equals("AEAD_AES_256_GCM")) {
            if (!algorithm.equals("aes192-cbc") && !algorithm.equals("aes192-ctr")) {
                if (!algorithm.equals("aes128-cbc") && !algorithm.equals("aes128-ctr") && !algorithm.equals("aes128-gcm@openssh.com") && !algorithm.equals("AEAD_AES_128_GCM")) {
                    if (!algorithm.equals("3des-cbc") && !algorithm.equals("3des-ctr")) {
                        if (algorithm.equals("cast128-cbc")) {
                            return 16;
                        } else if (algorithm.equals("blowfish-cbc")) {
                            return 16;
                        } else if (!algorithm.equals("arcfour") && !algorithm.equals("arcfour128")) {
                            if (algorithm.equals("arcfour256")) {
                                return 32;
                            } else if (algorithm.equals("chacha20-poly1305@openssh.com")) {
                                return 64;
                            } else {
                                throw new PacketException(1005, "Cipher algorithm \"" + algorithm + "\" not supported.");
                            }
                        } else {
                            return 16;
                        }
                    } else {
                        return 24;
                    }
                } else {
                    return 16;
                }
            } else {
                return 24;
            }
        } else {
            return 32;
        }
    }

    public static int getMacLength(String algorithm, boolean shortened) throws PacketException {
        if (algorithm.startsWith("hmac-sha1")) {
            return shortened ? 16 : 20;
        } else if (algorithm.startsWith("hmac-md5")) {
            return 16;
        } else if (algorithm.startsWith("hmac-sha2-256")) {
            return 32;
        } else if (algorithm.startsWith("hmac-sha2-512")) {
            return 64;
        } else if (algorithm.startsWith("hmac-ripemd160")) {
            return 20;
        } else if (algorithm.startsWith("umac-")) {
            return 16;
        } else {
            throw new PacketException(1005, "HMAC algorithm \"" + algorithm + "\" not supported.");
        }
    }
}
