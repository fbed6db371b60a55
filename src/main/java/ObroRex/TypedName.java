package ObroRex;

/**
 * Associates a name with a type.
 */
public class TypedName {

    private final TokenType type;

    private final String name;


    /**
     * Instantiates a new typed name.
     *
     * @param type The type
     * @param name The name
     */
    public TypedName(TokenType type, String name) {
        this.type = type;
        this.name = name;
    }


    /**
     * Returns the name.
     *
     * @return The name
     */
    public String getName() {
        return name;
    }


    /**
     * Returns the type.
     *
     * @return The type
     */
    public TokenType getType() {
        return type;

    }
}
