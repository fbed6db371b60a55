/*
 * Derives a column's scale from a cursor's DataType and NumericScale values, and supplies a
 * decimal type for integers that is computed once and then cached.
 */
package ObroRex;

import java.sql.Types;

class DecimalTypeHandler extends AbstractDialectSupport
{
    @Override
    public Object readValue(final ExpressionState expressionState, final ResultCursor resultCursor) throws Exception
    {
        // Both values default to -1. A missing DataType column leaves dataType at -1, which
        // matches no case below, so the result is null. A NumericScale that is missing or not a
        // number leaves scale at -1.
        int dataType = -1;
        int scale = -1;
        final ContextConfig config = new ContextConfig(resultCursor.getProperties());
        final int dataTypeIndex = config.indexOf("DataType", null);

        if (dataTypeIndex > -1)
        {
            dataType = ((Integer)resultCursor.getValue(dataTypeIndex, Types.INTEGER)).intValue();
        }

        final int scaleIndex = config.indexOf("NumericScale", null);

        if (scaleIndex > -1)
        {
            scale = StringUtil.toIntOrDefault((String)resultCursor.getValue(scaleIndex, Types.VARCHAR), -1);
        }

        // The switch is reached only with a scale of 0 or more, or when the dialect allows
        // negative precision and scale. Numeric, decimal, floating, time and timestamp types
        // return the scale, integer types always return 0, and anything else returns null. For
        // example, DECIMAL with NumericScale "2" gives 2, and INTEGER gives 0 whatever the scale.
        if ((scale > -1) || supportsNegativePrecisionScale(expressionState.getConnectionInfo()))
        {
            switch(dataType)
            {
                case Types.NUMERIC :
                case Types.DECIMAL :
                case Types.DOUBLE :
                case Types.FLOAT :
                {
                    return(Integer.valueOf(scale));
                }

                case Types.BIGINT :
                case Types.INTEGER :
                case Types.SMALLINT :
                case Types.TINYINT :
                {
                    return(Integer.valueOf(0));
                }

                case Types.TIME :
                case Types.TIMESTAMP :
                {
                    return(Integer.valueOf(scale));
                }
            }
        }

        return(null);
    }

    @Override
    public DecimalType getDecimalType(final ExpressionState expressionState) throws Exception
    {
        // Built on the first call and reused afterwards, even if a later call passes a different
        // connection.
        if (cachedType == null)
        {
            final int [] scaleAndPrecision = Dialects.scaleAndPrecision(expressionState.getConnectionInfo(),
                Types.INTEGER, null, null, null, false);

            // The three values from scaleAndPrecision are passed to the DecimalType constructor in
            // the order they were returned.
            cachedType = new DecimalType(Types.INTEGER, scaleAndPrecision[0], scaleAndPrecision[1], scaleAndPrecision[2]);
        }

        return(cachedType);
    }

    /* Private & Protected */

    private DecimalType cachedType;
}
