package ObroRex;

/**
 * Holds one character with its wildcard and escaped flags. The values cannot change after
 * construction.
 */
class CharOption {
	private char character;
	private boolean escaped;
	private boolean wildcard;
	
	public CharOption( char ch, boolean wildcard, boolean escaped ) {
		this.character = ch; this.escaped = escaped; this.wildcard = wildcard;
	}
	
	public char getCharacter() {
		return character;
	}
	
	public boolean isEscaped() {
		return escaped;
	}
	
	public boolean isWildcard() {
		return wildcard;
	}
}
