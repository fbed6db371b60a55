package ObroRex;

/**
 * A rewrite rule of the engine's normalisation: which elements it takes, and the copy it puts in
 * their place.
 */
interface NodeTransformer {
  boolean accepts(Element node);

  /**
   * The copy takes the place of a node that accepts has taken.
   */
  FilterNode copy(Element node) throws Exception;
}
