package ObroRex;

import java.util.Enumeration;

//String tokenizer with a different interface and optional quote handling
class Tokenizer implements Enumeration {
    //current position within string
    private int currentPos;
    //position found by the last look-ahead, -1 if none
    private int lookaheadPos;
    //string to tokenize
    private String text;
    //current delimiters
    private String delimiters;
    //flag indicating whether or not to return delimiters
    private boolean returnDelimiters;
    //look-ahead flag
    private boolean hasLookahead;
    // length of current input
    private int length;
    //treat quoted sections as part of a token
    private boolean quotesEnabled;
    
    /**
     * When false, delimiters are not skipped and nextToken steps over one character after each
     * token.
     */
    private boolean skipLeading = true;

    /**
     * Characters above the highest delimiter cannot be delimiters, so the indexOf lookup is
     * skipped for them.
     */
    private char maxDelimiterChar;

    public void setSkipLeading( boolean skipLeading ) {
    	this.skipLeading = skipLeading;
    }
    
    /** Creates a new instance */
    Tokenizer() {
        reset();
    }

    /** Resets the tokenizer */
    public void reset() {
        text = "";
        currentPos = 0;
        lookaheadPos = -1;
        hasLookahead = false;
        length = 0;
        delimiters = " \t\n\r\f";
        returnDelimiters = false;
        skipLeading = true;
        quotesEnabled = false;
    }

    /**
     * Configures the tokenizer
     * 
     * @param s
     *            the input string
     * @param delim
     *            the delimiters
     */
    public void setInput(String s, String delim) {
        currentPos = 0;
        lookaheadPos = -1;
        hasLookahead = false;
        text = s;
        // A null input string throws here.
        length = text.length();
        delimiters = delim;
        returnDelimiters = false;

        computeMaxDelimiter();
    }

    /**
     * Returns the next token from this string tokenizer.
     * 
     * @return the next token
     */
    public String getNextToken() {
        return nextToken();
    }

    private void computeMaxDelimiter() {
        if (delimiters == null) {
            maxDelimiterChar = 0;
            return;
        }

        char maxChar = 0;

        for (int i = 0; i < delimiters.length(); i++) {
            char nextChar = delimiters.charAt(i);

            if (maxChar < nextChar) {
                maxChar = nextChar;
            }
        }

        maxDelimiterChar = maxChar;
    }

    /**
     * Constructs a tokenizer for the specified string. All characters in the
     * <code>delim</code> argument are the delimiters for separating tokens.
     * 
     * @param str
     *            a string to be parsed.
     * @param delim
     *            the delimiters.
     * @param returnDelims
     *            whether delimiters are returned as tokens.
     */
    Tokenizer(String str, String delim, boolean returnDelims) {
        currentPos = 0;
        lookaheadPos = -1;
        hasLookahead = false;
        text = str;
        length = text.length();
        delimiters = delim;
        returnDelimiters = returnDelims;
        computeMaxDelimiter();
        skipLeading = true;
        quotesEnabled = false;
    }

    /**
     * Constructs a string tokenizer for the specified string. The characters in
     * the <code>delimiters</code> argument are the delimiters for separating
     * tokens. Delimiter characters themselves will not be treated as tokens.
     * 
     * @param text
     *            a string to be parsed.
     * @param delimiters
     *            the delimiters.
     */
    Tokenizer(String text, String delimiters) {
        this(text, delimiters, false);
    }

    /**
     * A null delimiter set is treated as empty, so nothing counts as a delimiter.
     */
    private int skipDelimiters(int startPos) {
        if (delimiters == null) {
            delimiters = "";
        }

        int position = startPos;

        if ( !skipLeading) {
            return position;
        }

        // When delimiters are returned as tokens, none are skipped.
        while (!returnDelimiters && position < length) {
        	
            char c = text.charAt(position);

            if ((c > maxDelimiterChar) || (delimiters.indexOf(c) < 0)) {
                break;
            }

            position++;
        }

        return position;
    }

    /**
     * Returns the position just after the closing quote, or the end of the text when the quote is
     * never closed. A backslash skips the next character.
     */
    private int findQuoteEnd(int startPos) {
        char quoteChar = text.charAt(startPos++);

        while (startPos < length) {
            char c = text.charAt(startPos);

            if (c == '\\') {
                startPos++;
            } else if (c == quoteChar) {
                startPos++;
                return startPos;
            }

            startPos++;
        }

        return startPos;
    }

    private int scanToken(int startPos) {
        int position = startPos;

        while (position < length) {
            char c = text.charAt(position);

            // A quoted section is taken whole, so delimiters inside it do not end the token.
            if (quotesEnabled && (c == '"' || c == '\'')) {
                position = findQuoteEnd(position);

                if (position >= length) {
                    break;
                }
                continue;
            }

            if ((c <= maxDelimiterChar) && (delimiters.indexOf(c) >= 0)) {
                break;
            }

            position++;
        }

        // When no token characters were found and delimiters are returned, the single delimiter
        // here becomes the token.
        if (returnDelimiters && startPos == position) {
            char c = text.charAt(position);

            if ((c <= maxDelimiterChar) && (delimiters.indexOf(c) >= 0))
                position++;
        }

        return position;
    }

    /**
     * Tests if there are more tokens available from the tokenizer. If this
     * method returns <tt>true</tt>, then a subsequent call to
     * <tt>nextToken</tt> with no argument will successfully return a token.
     * 
     * @return <code>true</code> if and only if there is at least one token
     *         in the string after the current position; <code>false</code>
     *         otherwise.
     */
    public boolean hasMoreTokens() {
        // Stores the next start so that nextToken can reuse it without scanning again.
        lookaheadPos = skipDelimiters(currentPos);
        return (lookaheadPos < length);
    }

    /**
     * Returns the next token from this string tokenizer.
     * 
     * @return the next token from this string tokenizer.
     */
    public String nextToken() {
        currentPos = (lookaheadPos >= 0 && !hasLookahead) ? lookaheadPos
                : skipDelimiters(currentPos);
        hasLookahead = false;
        lookaheadPos = -1;

        // When the input is used up, an empty string is returned instead of an exception.
        if (currentPos >= length)
            return "";
        int start = currentPos;
        currentPos = scanToken(currentPos);

        if (!skipLeading) {
        	currentPos++;

            // Without skipping, the position moves past the delimiter that ended the token, and
            // the returned substring leaves that delimiter out.
            return text.substring(start, currentPos - 1);
        }

        return text.substring(start, currentPos);
    }

    /**
     * Returns the same value as the <code>hasMoreTokens</code> method. It
     * exists so that this class can implement the <code>Enumeration</code>
     * interface.
     * 
     * @return <code>true</code> if there are more tokens; <code>false</code>
     *         otherwise.
     * @see java.util.Enumeration
     */
    @Override
    public boolean hasMoreElements() {
        return hasMoreTokens();
    }

    /**
     * Returns the same value as the <code>nextToken</code> method, except
     * that its declared return value is <code>Object</code> rather than
     * <code>String</code>. It exists so that this class can implement the
     * <code>Enumeration</code> interface.
     * 
     * @return the next token in the string.
     * @see java.util.Enumeration
     */
    @Override
    public Object nextElement() {
        return nextToken();
    }

    public void setQuotesEnabled(boolean enabled) {
        this.quotesEnabled = enabled;
    }
}
