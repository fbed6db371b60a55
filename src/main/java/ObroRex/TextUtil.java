package ObroRex;

/**
 * Another name of StringUtil.
 */
class TextUtil extends StringUtil {
}
