/*
 * Binary min-heap of HeapNode entries ordered by frequency, stored in an array where the children
 * of slot i are 2i+1 and 2i+2. The constructor loads only nonzero values and heapifies bottom-up;
 * extractMin sifts down and insert sifts up to keep the smallest frequency at slot 0.
 */
package ObroRex;

class MinHeap {
   public static int INFINITY = 50000000;
   HeapNode[] nodes;
   public int size = 0;

   private void siftDown(int index) {
      // Slots past size count as INFINITY, so a missing child never wins the comparison.
      int left = 2 * index + 1 < this.size ? this.nodes[2 * index + 1].frequency : INFINITY;
      int right = 2 * index + 2 < this.size ? this.nodes[2 * index + 2].frequency : INFINITY;
      int smallest = index;
      if (left < this.nodes[index].frequency) {
         smallest = 2 * index + 1;
      }

      if (right < this.nodes[smallest].frequency) {
         smallest = 2 * index + 2;
      }

      if (smallest != index) {
         HeapNode tmp = this.nodes[index];
         this.nodes[index] = this.nodes[smallest];
         this.nodes[smallest] = tmp;
         this.siftDown(smallest);
      }
   }

   public MinHeap(short[] values, int capacity) throws PacketException {
      this.nodes = new HeapNode[capacity];
      this.size = 0;

      // Each nonzero value becomes a node with its position, and capacity must cover all of them.
      // E.g. {0,3,0,1} gives two nodes and size 2.
      for (int index = 0; index < values.length; index++) {
         if (values[index] != 0) {
            this.nodes[this.size++] = new HeapNode(values[index], index);
         }
      }

      // Fewer than two nonzero values is refused with code 132.
      if (this.size < 2) {
         throw new PacketException(132, "Trivial heap exception.");
      } else {
         for (int index = this.size / 2 - 1; index >= 0; index--) {
            this.siftDown(index);
         }
      }
   }

   public HeapNode extractMin() throws PacketException {
      if (this.size < 1) {
         throw new PacketException(199, "extract attempted of empty heap");
      } else {
         HeapNode min = this.nodes[0];
         this.nodes[0] = this.nodes[this.size - 1];
         this.size--;
         this.siftDown(0);
         return min;
      }
   }

   public void insert(HeapNode node) throws PacketException {
      if (this.size == this.nodes.length) {
         throw new PacketException(199, "heap too large");
      } else {
         // Grows first, then shifts larger parents down until the new node's slot is found.
         this.size++;

         int pos;
         for (pos = this.size - 1; pos > 0 && this.nodes[(pos - 1) / 2].frequency > node.frequency; pos = (pos - 1) / 2) {
            this.nodes[pos] = this.nodes[(pos - 1) / 2];
         }

         this.nodes[pos] = node;
      }
   }
}
