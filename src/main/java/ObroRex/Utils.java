package ObroRex;

/**
 * Another name of StringUtil.
 */
public class Utils extends StringUtil {
}
