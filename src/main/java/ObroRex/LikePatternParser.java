package ObroRex;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a LIKE pattern into characters, marking % as wildcard and flagging any character preceded
 * by a backslash that is not itself flagged.
 */
class LikePatternParser {
	// Fields
	private String pattern;
	private int length;
	private int position;
	private List<CharOption> tokens;
	private String unescaped;
	// Constructors
	public LikePatternParser(final String pattern) {
		this.pattern = pattern;
		this.position = 0;
		this.length = pattern.length();
		this.tokens = new ArrayList<CharOption>(); 
	}
	// Methods
	public CharOption[] tokenize() {
		char prev = 0;
		while (this.position < this.length) {
			boolean wildcard = false;
			boolean backslash = false;
			char c = this.pattern.charAt(this.position);
			if (c == '\\') {
				backslash = true;
			} else if (c == '%') {
				wildcard = true;
			}
			this.tokens.add(new CharOption(c, wildcard, (prev == '\\')));
			// A backslash that is itself escaped does not escape the next character.
			prev = ((backslash && prev != '\\') ? '\\' : (char)0);
			this.position++;
		}
		return this.tokens.toArray(new CharOption[this.tokens.size()]);
	}
	/**
	 * Needs tokenize() first; before that, or for an empty pattern, returns null without caching.
	 */
	public String unescape() {
		if (this.unescaped == null) {
			if (this.tokens == null || this.tokens.size() == 0) {
				return null;
			}
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < this.tokens.size(); i++) {
				CharOption token = this.tokens.get(i);
				char c = token.getCharacter();
				if (token.getCharacter() == '\\' && !token.isEscaped() && ((i + 1) < this.tokens.size())) {
					char next = this.tokens.get(i + 1).getCharacter();
					// Drop a backslash that escapes a special character
					if (next == '%' || next == '_' || next == '^' || next == '[' || next == ']' || next == '\\') { continue; }
				}
				result.append(c);
			}
			this.unescaped = result.toString();
		}
		return this.unescaped;
	}
}
