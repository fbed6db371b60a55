package ObroRex;

/**
 * Another name of StringUtil (its text decoding).
 */
public class TextEncoding extends StringUtil {
}
