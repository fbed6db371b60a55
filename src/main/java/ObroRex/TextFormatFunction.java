/*
 * Formats a value as text. Blank input yields an empty string; otherwise the value is quoted,
 * unless the first positional argument turns quoting off, and quoting defaults to on.
 */
package ObroRex;

public class TextFormatFunction extends AbstractFunction implements FormatFunction
{
    @Override
    public String format(String value, String[] positional) throws DataException
    {
        if (StringUtil.isBlank(value))
        {
            return("");
        }

        final boolean addQuotes = (positional.length > 0) ? StringUtil.toBoolean(positional[0], true) : true;

        return(StringUtil.quote(value, addQuotes));
    }
}
