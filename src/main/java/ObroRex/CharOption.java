package ObroRex;

/**
 * Holds one character with its enabled and required flags. The values cannot change after
 * construction.
 */
class CharOption {
	private char character;
	private boolean required;
	private boolean enabled;
	
	public CharOption( char ch, boolean enabled, boolean required ) {
		this.character = ch; this.required = required; this.enabled = enabled;
	}
	
	public char getCharacter() {
		return character;
	}
	
	public boolean getRequired() {
		return required;
	}
	
	public boolean getEnabled() {
		return enabled;
	}
}
