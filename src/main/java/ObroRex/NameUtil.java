package ObroRex;

/**
 * Another name of StringUtil.
 */
public class NameUtil extends StringUtil {
}
