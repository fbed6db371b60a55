package ObroRex;

/**
 * Another name of StringUtil.
 */
class EdiNames extends StringUtil {
}
