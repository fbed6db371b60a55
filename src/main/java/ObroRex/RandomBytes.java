package ObroRex;

/** Random bytes under another name; see SecureRandomUtil. */
public class RandomBytes extends SecureRandomUtil {
}
