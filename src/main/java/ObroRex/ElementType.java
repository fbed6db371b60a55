package ObroRex;

/** A DER element held as its encoding; see EncodableObject. */
public class ElementType extends EncodableObject {
}
