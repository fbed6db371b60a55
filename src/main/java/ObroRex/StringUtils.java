package ObroRex;

/**
 * Another name of StringUtil.
 */
public class StringUtils extends StringUtil {
}
