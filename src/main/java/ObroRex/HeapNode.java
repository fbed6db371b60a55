package ObroRex;

/**
 * A symbol and how often it occurs, as a Huffman code is built.
 */
class HeapNode {
  int frequency;
  int symbol;

  /**
   * The frequency comes in as a short and is widened to the int field.
   */
  public HeapNode(short frequency, int symbol) {
    this.frequency = frequency;
    this.symbol = symbol;
  }
}
