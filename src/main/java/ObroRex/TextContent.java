/*
 * Holds a named, labelled text item whose text is kept in a TextBuffer set to UTF8; the
 * no-argument constructor uses empty strings for all three values.
 */
package ObroRex;

public class TextContent extends AbstractTextItem {

   private String name;
   private String label;
   
   private TextBuffer buffer = new TextBuffer();
   
   public TextContent() {
      this("", "", "");
   }
   
   public TextContent(String name, String text, String label) {
      this.name = name;
      this.buffer.setEncoding("UTF8");
      this.buffer.setText(text);
      this.label = label;
   }
   
   public String getName() {
      return this.name;
   }
   
   public String getText() {
      return this.buffer.getText();
   }
   
   /**
    * Converts a start and a count into a start and an end, so from 2 with count 3 asks the buffer
    * for the range 2 to 5.
    */
   public byte[] getBytes(int from, int count) {
      return buffer.getBytes(from, from + count);
   }
   
   public int length() {
      return this.buffer.length();
   }

   public String getLabel() {
      return this.label;
   }
   
   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
   
}
