package ObroRex;

/** An X.509 extension held as its encoding; see EncodableObject. */
public class ExtensionElement extends ElementType {
}
