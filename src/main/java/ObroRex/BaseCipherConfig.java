package ObroRex;

/** The parameter preset under another name; see CipherBase. */
public class BaseCipherConfig extends CipherBase {
}
