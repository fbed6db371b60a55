/*
 * Base for dialect-bound expressions: evaluate, getMeta and getFormat return null and isSupported
 * returns false until a subclass overrides them. It also reads boolean connection properties and
 * caches whether negative precision scale is supported.
 */
package ObroRex;

/**
 * Base class of expressions tied to the connection's dialect.
 */
public abstract class AbstractDialectSupport implements ExpressionTypes {

    /**
     * Null until supportsNegativePrecisionScale first runs, then holds the looked-up answer.
     */
    private Boolean negativeScaleSupported;

    protected AbstractDialectSupport() {
    }

    @Override
    public Object evaluate(ExpressionState state, ResultCursor cursor) throws Exception {
        return null;
    }

    @Override
    public ExpressionMeta getMeta(ExpressionState state) throws Exception {
        return null;
    }

    @Override
    public ExpressionFormat getFormat(ExpressionState state) throws Exception {
        return null;
    }

    @Override
    public boolean isSupported() throws Exception {
        return false;
    }

    protected boolean supportsNegativePrecisionScale(ConnectionInfo connectionSettings) {
        // Computed on the first call and reused after that, so later calls ignore the connection
        // settings they are given.
        if (negativeScaleSupported == null) {
            negativeScaleSupported =
                getBooleanProperty(connectionSettings, ConnectionProperty.SupportsNegativePrecisionScale, false);
        }

        return negativeScaleSupported;
    }

    protected boolean getBooleanProperty(ConnectionInfo connectionSettings, ConnectionProperty configurationProperty,
        boolean defaultValue) {
        Object value = connectionSettings.getProperty(configurationProperty);

        // Only a real Boolean counts; any other value, such as the string "true", falls back to
        // the default.
        if (value instanceof Boolean) {
            return ((Boolean)value).booleanValue();
        } else {
            return defaultValue;
        }
    }
}
