package ObroRex;

/**
 * Another name of StringUtil.
 */
public class ValueChecks extends StringUtil {
}
