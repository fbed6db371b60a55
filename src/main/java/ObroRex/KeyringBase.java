package ObroRex;

/** Base of the key ring loaders. */
public class KeyringBase {
}
