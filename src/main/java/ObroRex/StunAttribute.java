package ObroRex;

public class StunAttribute extends BaseObject {


	private int type;
	private byte[] value;

	/**
	 * Creates an attribute of type 0 with an empty value.
	 */
	public StunAttribute() { 
		this.type = 0;
		// The default value is an empty array, never null, so getLength gives 0.
		this.value = new byte[] {};
	}

	/**
	 * Creates an attribute with the specified type and value.
	 * @param type the type of the new attribute
	 * @param value the value of the new Attribute
	 */
	public StunAttribute(int type, byte[] value) { 
		this.type = type;
		// The array is kept as given, not copied, unlike setValue.
		this.value = value;
	}


	/**
	 *  Gets the type of the attribute
	 *  @return the type of the attribtue
	 */
	public int getType() {
		return type;
	}

	/**
	 * Sets the type of this Attribute
	 * @param type value of the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 *  returns the length of this atribute's value
	 *  @return the length of the value
	 */
	public int getLength() {
		return value.length;
	}
	/**
	 * returns this attribute's value
	 * @return the value of the attribute
	 */
	public byte[] getValue() {
		return value;
	}
	/** 
	 * Sets this Attribute's value.
	 * @param value the value of this Attribute
	 */
	public void setValue( byte[] value) {
		// setValue copies the whole array, so later changes to the caller's array do not reach the
		// attribute.
		this.setValueRange(value, 0, value.length);
	}
	public void setValueRange(byte[] value, int start, int len) {
		
		// Only len bytes starting at start are copied.
		this.value = ByteArrays.copy(value, start, len);
	}
	/** 
	 * Get the Name of this STUN Attribute type.
	 */
	public String getTypeName(){
		return typeName(type);
	}


	/**
	 * Tells whether the attribute is comprehension-optional: the highest bit of the type is set.
	 * @return true when the highest bit of the type is set.
	 */
	public boolean isOptional() {
		// attributes defined as comprehension-required in the specification have no highest bit set. 
		return (0 != (type & 0x8000));
	}

	@Override
	public  Object clone() {
		// The clone shares the value array with the original.
		return new StunAttribute(type, value);
	}
	public static String  typeName(int type){

		// Types 32800 and up have bit 0x8000 set; types not listed are reported as "Unassigned".
		switch (type) {
		case 0: return "Reserved";
		case 1: return "Mapped Address";
		case 2: return "Response Address";
		case 3: return "Change Address";
		case 4: return "Source Address";
		case 5: return "Changed Address";
		case 6: return "Username";
		case 7: return "Password";
		case 8: return "Message Integrity";
		case 9: return "Error Code";
		case 10: return "Unknown Attributes";
		case 11: return "Reflected From";
		case 12: return "Channel Number";
		case 13: return "Lifetime";
		case 14: return "Reserved";
		case 15: return "Magic Cookie";
		case 16: return "Bandwidth";
		case 17: return "Reserved";
		case 18: return "XOR Peer Address";
		case 19: return "Data";
		case 20: return "Realm";
		case 21: return "Nonce";
		case 22: return "XOR Relayed Address";
		case 23: return "Request Address Type";
		case 24: return "Even Port";
		case 25: return "Request Transport";
		case 26: return "Do Not Fragment";
		case 27: return "OAuth Access Token";
		case 32: return "XOR Mapped Address";
		case 33: return "Timer Val";
		case 34: return "Reservation-Token";
		case 35: return "XOR Reflected From";
		case 36: return "Priority";
		case 37: return "Use Candidate";
		case 38: return "Padding";
		case 39: return "Response Port";
		case 40:
		case 41: return "Reserved";
		case 42: return "Connection ID";
		case 48: return "ICMP";
		// Type 32 and type 32800 both map to "XOR Mapped Address".
		case 32800: return "XOR Mapped Address";
		case 32802: return "Software";
		case 32803: return "Alternate Server";
		case 32804: return "Refresh Interval";
		case 32806: return "Reserved";
		case 32807: return "Cache Timeout";
		case 32808: return "Fingerprint";
		case 32809: return "ICE Controlled";
		case 32810: return "ICE Controlling";
		case 32811: return "Response Origin";
		case 32812: return "Other Address";
		case 32813: return "ECN-CHECK STUN";
		case 32814: return "Third Party Authorization";
		case 49152: return "CISCO-STUN-FLOWDATA";
		}

		return "Unassigned";
	}




	@Override
	public String toString() {
		return getTypeName();
	}

}
