/*
 * Turns a plain name or a LIKE-style pattern into a kind code and the name it uses for matching.
 * In the name, a single unescaped wildcard at either end is removed. It also keeps the unescaped
 * text and the caller's alias. parse leaves tokenizing and unescaping to LikePatternParser, then
 * sorts the pattern by where unescaped wildcard tokens sit: at the start, at the end, or between
 * them.
 */
package ObroRex;

public class ParsedIdentifier {
    public final int kind;
    public final String name;
    public final String quotedName;
    public final String alias;

    public ParsedIdentifier(int kind, String name, String quotedName, String alias) {
        this.kind = kind;
        this.name = name;
        this.quotedName = quotedName;
        this.alias = alias;
    }

    /**
     * Kinds: 0 no name, 1 exact name, 2 trailing wildcard removed, 3 leading wildcard removed,
     * 4 both removed, 5 wildcard inside the pattern.
     */
    public static ParsedIdentifier parse(String pattern, String alias, boolean isPattern) {
        byte kind;
        String name;
        if (pattern == null) {
            return new ParsedIdentifier(0, null, null, alias);
        } else if (!isPattern) {
            // Outside pattern mode the text is used exactly as given for both the name and the
            // quoted name, and no unescaping is done.
            return new ParsedIdentifier(1, pattern, pattern, alias);
        } else {
            LikePatternParser parser = new LikePatternParser(pattern);
            CharOption[] tokens = parser.tokenize();
            String unescaped = parser.unescape();
            name = unescaped;
            int count = tokens.length;
            if (tokens != null && tokens.length != 0) {
                if (tokens.length == 1) {
                    // A single wildcard token matches anything, so no name is kept.
                    if (tokens[0].isWildcard()) {
                        kind = 0;
                        name = null;
                    } else {
                        kind = 1;
                    }
                } else {
                    boolean leadingWildcard = false;
                    boolean trailingWildcard = false;
                    boolean innerWildcard = false;
                    int length = unescaped.length();
                    // Escaped wildcard tokens count as literal characters and never set the end
                    // flags.
                    leadingWildcard = tokens[0].isWildcard() && !tokens[0].isEscaped();
                    trailingWildcard = tokens[count - 1].isWildcard() && !tokens[count - 1].isEscaped();

                    // Only interior tokens are checked here. An inner wildcard takes precedence
                    // over the end flags, and the name stays the full unescaped text.
                    for(int index = 1; index < count - 1; ++index) {
                        CharOption token = tokens[index];
                        if (token.isWildcard() && !token.isEscaped()) {
                            innerWildcard = true;
                        }
                    }

                    if (innerWildcard) {
                        kind = 5;
                    } else if (leadingWildcard && trailingWildcard) {
                        kind = 4;
                        // Drops the first and last character of the unescaped text, so a
                        // five-character text keeps the three between.
                        name = unescaped.substring(1, length - 1);
                    } else if (leadingWildcard) {
                        kind = 3;
                        name = unescaped.substring(1, length);
                    } else if (trailingWildcard) {
                        kind = 2;
                        name = unescaped.substring(0, length - 1);
                    } else {
                        // No unescaped wildcard anywhere, so this is an exact name with its
                        // escapes resolved.
                        kind = 1;
                    }
                }

                return new ParsedIdentifier(kind, name, unescaped, alias);
            } else {
                // An empty token list is treated like a null pattern.
                return new ParsedIdentifier(0, null, null, alias);
            }
        }
    }
}
