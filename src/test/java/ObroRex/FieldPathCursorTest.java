/*
 * Walks a cursor through a tree of loop and leaf nodes, asking at each schema position whether an
 * item fits and recording the fit with increment. advance moves to the next position, and descend
 * opens a cursor over a loop's children. advance answers false past a node's last child, and
 * reportMissing files a required segment that never arrived.
 */
package ObroRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A purchase order's segments walked through its schema: ST, BEG, loop N1 (N1, N3), SE. */
class FieldPathCursorTest {
  /**
   * Adds one leaf per tag to the given node and returns that node, so a tree can be built inline;
   * it also extends an existing node, as with SE.
   */
  private static SegmentNode node(SegmentNode node, String... segments) {
    for (String segment : segments) {
      node.addChild(new SegmentLeaf(segment));
    }
    return node;
  }

  @Test
  void walksSegmentsAndReportsTheMissingOne() {
    SegmentNode root = node(new LoopNode(), "ST", "BEG");
    root.addChild(node(new LoopNode(), "N1", "N3"));
    node(root, "SE");
    FieldPathCursor cursor = new FieldPathCursor(null, root, 0);
    assertTrue(cursor.matchesItem(new Item("ST*850*0001", '*')));
    cursor.increment();
    assertFalse(cursor.matchesItem(new Item("ST*850*0002", '*')));
    assertTrue(cursor.advance());
    assertTrue(cursor.matchesItem(new Item("BEG*00*SA", '*')));
    assertTrue(cursor.advance());
    Item n1 = new Item("N1*ST*ACME", '*');
    assertTrue(cursor.matchesItem(n1));
    cursor.increment();
    FieldPathCursor loop = cursor.descend();
    assertTrue(loop.matchesItem(n1));
    loop.increment();
    assertFalse(loop.matchesItem(new Item("N3*MAIN ST", '*')));
    assertTrue(loop.advance());
    assertTrue(loop.matchesItem(new Item("N3*MAIN ST", '*')));
    loop.increment();
    // Each level shows a child index: 2 is the loop, third in the root after ST and BEG, and 1 is
    // N3 inside it.
    assertEquals("/2[0]/1[0]", loop.path());
    assertFalse(loop.advance());
    assertTrue(cursor.advance());
    ErrorReporter errors = new ErrorReporter();
    Item ctt = new Item("CTT*1", '*');
    assertFalse(cursor.matchesItem(ctt));
    cursor.reportMissing(errors, 1, ctt);
    assertEquals(1, errors.errors.size());
    assertTrue(errors.errors.get(0).startsWith("30 3 The segment  with tag SE is required"), errors.errors.get(0));
    assertFalse(cursor.advance());
  }
}
