/*
 * Models a one-pass signature packet whose body follows the OpenPGP layout for versions 3 and 6.
 * Setters store a value and call markModified only when it differs, while getters call
 * ensureDecoded first so a packet built from input is parsed before its fields are read.
 * encodeBody and decodeBody must keep the same field order: version, signature type, hash
 * algorithm, public-key algorithm, then the key ID (version 3) or salt plus 32-byte fingerprint
 * (version 6), then the nested flag.
 */
package ObroRex;

public class OnePassSignaturePacket extends PgpPacket {

	private int version;

	private int signatureType;

	private int publicKeyAlgorithm;

	private int hashAlgorithm;

	private CheckedBuffer keyId = new CheckedBuffer();

	private HashBuffer salt = new HashBuffer();

	private CheckedBuffer fingerprint = new CheckedBuffer();

	private boolean nested;

	/**
	 * encodeBody throws for version 3 unless keyId holds at least one byte, so setKeyId must be
	 * called before these defaults can be encoded.
	 */
	public OnePassSignaturePacket() {
		setPacketTag(4);

		this.version = 3;
		this.signatureType = 0;
		this.publicKeyAlgorithm = 1;
		this.hashAlgorithm = 2;
		this.nested = false;
	}

	public int getVersion() {
		ensureDecoded();

		return this.version;
	}

	/**
	 * Setting the current value again leaves the packet unmodified; every setter here follows this
	 * rule.
	 */
	public void setVersion(int ver) {
		if (this.version != ver) {
			this.version = ver;
			markModified();
		}
	}

	public int getSignatureType() {
		ensureDecoded();

		return this.signatureType;
	}

	public void setSignatureType(int type) {
		if (this.signatureType != type) {
			this.signatureType = type;
			markModified();
		}
	}

	public int getPublicKeyAlgorithm() {
		ensureDecoded();

		return this.publicKeyAlgorithm;
	}

	public void setPublicKeyAlgorithm(int algo) {
		if (this.publicKeyAlgorithm != algo) {
			this.publicKeyAlgorithm = algo;
			markModified();
		}
	}

	public int getHashAlgorithm() {
		ensureDecoded();

		return this.hashAlgorithm;
	}

	public void setHashAlgorithm(int algo) {
		if (this.hashAlgorithm != algo) {
			this.hashAlgorithm = algo;
			markModified();
		}
	}

	public byte[] getKeyId() {
		ensureDecoded();

		return this.keyId.getBytes();
	}

	/**
	 * The buffer is replaced and the packet marked modified only when sameAs reports that buf and
	 * len differ from the stored key ID.
	 */
	public void setKeyId(byte[] buf, int len) {
		if (!this.keyId.sameAs(buf, len)) {
			this.keyId.setBytes(buf, len);
			markModified();
		}
	}

	public void setFingerprint(byte[] buf, int len) {
		if (!this.fingerprint.sameAs(buf, len)) {
			this.fingerprint.setBytes(buf, len);
			markModified();
		}
	}

	public byte[] getSalt() {
		ensureDecoded();

		return this.salt.getBytes();
	}

	public void setSalt(byte[] buf, int len) {
		if (!this.salt.sameAs(buf, len)) {
			this.salt.setBytes(buf, len);
			markModified();
		}
	}

	public boolean isNested() {
		ensureDecoded();

		return this.nested;
	}

	public void setNested(boolean isNested) {
		if (this.nested != isNested) {
			this.nested = isNested;
			markModified();
		}
	}

	/**
	 * Any version other than 3 is encoded with the version 6 layout, although decodeBody accepts
	 * only 3 and 6.
	 */
	@Override
	protected void encodeBody(CheckedBuffer bodyBuffer) throws PacketException {
		/*
		 * Common fields
		 */
		writeValue(bodyBuffer, this.version, 1);
		writeValue(bodyBuffer, this.signatureType, 1);
		// The hash algorithm precedes the public-key algorithm on the wire, matching the read
		// order in decodeBody.
		writeValue(bodyBuffer, this.hashAlgorithm, 1);
		writeValue(bodyBuffer, this.publicKeyAlgorithm, 1);

		/*
		 * Encode fields for version 3
		 */
		if (this.version == 3) {
			// A version 3 body needs a key ID; an empty one is rejected with error 114 instead of
			// being written as zero bytes.
			if (this.keyId.length() > 0) {
				writeBytes(bodyBuffer, this.keyId.getBytes(), this.keyId.length());
			} else {
				throw new PacketException(114, PacketUtil.errorMessage(114));
			}
		} else {
			// Encode fields for version 6

			// The salt size must match the value defined for the hash algorithm.
			int saltSize = PacketUtil.saltSize(this.hashAlgorithm);
			// Example: if the hash algorithm calls for 16 bytes and 8 are stored, the salt is
			// cleared and refilled with 16 random bytes, so the salt written can differ from what
			// setSalt stored.
			if (this.salt.length() != saltSize) {
				// Re-assign the salt
				this.salt.clear();
				PacketUtil.fillRandom(this.salt, saltSize);
			}
			writeValue(bodyBuffer, saltSize, 1);
			bodyBuffer.append(this.salt.getBytes(), saltSize);

			// The 32 octets of the issuer fingerprint.
			if (this.fingerprint.length() == 32) {
				// Any other fingerprint length, including empty, fails with the same error as a
				// missing version 3 key ID.
				bodyBuffer.append(this.fingerprint.getBytes(), this.fingerprint.length());
			} else {
				throw new PacketException(114, PacketUtil.errorMessage(114));
			}
		}

		/*
		 * Common fields
		 */
		// A zero flag marks a nested signature.
		writeValue(bodyBuffer, this.nested ? 0 : 1, 1);
	}

	@Override
	protected void decodeBody() throws PacketException {
		/*
		 * Common fields
		 */
		this.version = readValue(1);
		// Unknown versions stop decoding with error 108 before any other field is read.
		if (this.version != 3 && this.version != 6) {
			throw new PacketException(108, "Unsupport version of One-Pass Signature Packet.");
		}

		this.signatureType = readValue(1);
		this.hashAlgorithm = readValue(1);
		this.publicKeyAlgorithm = readValue(1);

		/*
		 * Decode fields for version 6
		 */
		if (this.version == 6) {
			// The salt size must match the value defined for the hash algorithm.
			int saltSize = readValue(1);
			// The encoded salt length must equal the size saltSize gives for the hash algorithm
			// just read; a mismatch is rejected here, whereas encodeBody replaces the salt.
			if (PacketUtil.saltSize(this.hashAlgorithm) != saltSize) {
				throw new PacketException(105, "Invalid packet. The salt size MUST match the value defined for the hash algorithm.");
			}

			// Re-assign the salt
			this.salt.clear();
			readInto(this.salt, saltSize);

			// The 32 octets of the issuer fingerprint.
			this.fingerprint.clear();
			readBytes(this.fingerprint, 32);
		} else {
			// Decode fields for version 3
			this.keyId.clear();
			// Version 3 is the only case left after the check above, so the key ID is read here.
			readKeyId(this.keyId);
		}

		/*
		 * Common fields
		 */
		// A zero flag marks a nested signature.
		this.nested = (readValue(1) == 0);
	}

	@Override
	public String toString() {
		// The fields below are appended to the inherited description buffer, and its text is
		// returned rather than the base call's result.
		super.toString();

		this.description.append("\r\n\tVersion: ");
		this.description.appendInt(getVersion());
		this.description.append("\r\n\tSignature Type: ");
		this.description.appendInt(getSignatureType());
		this.description.append(", ");
		this.description.append(PacketUtil.signatureTypeName(getSignatureType()));
		this.description.append("\r\n\tHash Algorithm: ");
		this.description.append(PacketUtil.hashAlgorithmName(getHashAlgorithm()));
		this.description.append("\r\n\tPublic-key Algorithm: ");
		this.description.append(PacketUtil.publicKeyAlgorithmName(getPublicKeyAlgorithm()));

		if (this.version == 3) {
			this.description.append("\r\n\tKeyId: ");
			// Exactly 8 key ID bytes are printed whatever the stored length.
			PacketUtil.appendHex(getKeyId(), 8, this.description);
		} else {
			// Version 6
			this.description.append("\r\n\tSalt: ");
			PacketUtil.appendHex(this.salt.getBytes(), this.salt.length(), this.description);

			this.description.append("\r\n\tFingerprint: ");
			PacketUtil.appendHex(this.fingerprint.getBytes(), this.fingerprint.length(), this.description);
		}

		this.description.append("\r\n\tNested: ");
		this.description.append(isNested() ? "True" : "False");

		return this.description.text();
	}

	/**
	 * Generate random salt sized for the specified hash algorithm.
	 */
	public static byte[] newSalt(int algo) {
		// Returns saltSize(algo) random bytes, sized to pass the salt check in encodeBody and
		// decodeBody.
		return RandomBytes.generate(PacketUtil.saltSize(algo));
	}

}
