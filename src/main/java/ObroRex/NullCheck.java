package ObroRex;

/**
 * Another name of StringUtil.
 */
class NullCheck extends StringUtil {
}
