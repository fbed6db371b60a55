package ObroRex;

/**
 * A result pair that keeps a reference to a binding.
 */
class BoundPair extends Pair
{
  /**
   * Instantiate a new pair with the given first & second values and reference to the active binding.
   */
  public BoundPair(Object first, Object second, Binding binding)
  {
    // Stores both values plus the binding they were produced under.
    super(first, second);
    this.binding = binding;
  }

  /**
   * The binding instance for this Key Value pair
   */
  private Binding binding;
}
