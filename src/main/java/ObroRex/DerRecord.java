/*
 * Parses a DER-encoded signed record into public fields. It expands the outer sequence and takes
 * its first child as the signed body, keeping that child's content bytes. It then walks the body
 * with one index: an optional version, the public key info, the issuer and subject names, and then
 * optional comment, key list and trailing elements chosen by tag. The third outer child becomes
 * the signature.
 */
package ObroRex;

import java.util.Vector;

class DerRecord {
  public int version;
  public PublicKeyInfoHolder publicKeyInfo = new PublicKeyInfoHolder();
  public String issuerName;
  public String subjectName;
  public String comment;
  public Vector keyIds = new Vector();
  public Vector keyNames = new Vector();
  public byte [] tbsBytes;
  public byte [] signature;
  
  public void parse(final byte [] dataBytes)
  {
    final DerNode seq = new DerNode(dataBytes);
    int index = 0;
    
    seq.expand();
    
    final DerNode mainSeq = seq.child(index++);
    
    mainSeq.expand();
    tbsBytes = mainSeq.getContent();
    
    index = 0;
    
    // Version is read only when the first body element is a DER INTEGER (tag 2). Otherwise version
    // stays 0 and the index still points at the key info.
    if (mainSeq.child(index).getTag() == 2)
    {
      version = mainSeq.child(index++).getInt(0);
    }
    
    publicKeyInfo.set(new PublicKeyInfo(mainSeq.child(index++).getContent()));
    
    final NameBuilder name = new NameBuilder();
    
    name.decode(mainSeq.child(index++).getContent());
    issuerName = NameUtils.format(NameUtils.build(name));
    
    final StringValue value = new StringValue();
    
    value.decode(mainSeq.child(index++).getContent());
    subjectName = value.getValue();
    
    // The three optional elements are checked in this fixed order, and each is consumed only when
    // its tag matches. An element that appears out of this order is not read.
    if (index < mainSeq.childCount())
    {
      if (mainSeq.child(index).getTag() == 23)
      {
        final StringValue stringValue = new StringValue();
        
        stringValue.decode(mainSeq.child(index++).getContent());
        comment = stringValue.getValue();
      }
    }
    
    if (index < mainSeq.childCount())
    {
      if (mainSeq.child(index).getTag() == 48)
      {
        final DerNode keyList = mainSeq.child(index++);
        
        keyList.expand();
        
        // keyIds and keyNames are appended together, so position i in both lists describes the
        // same key entry. A third child, when present, is read but not kept.
        for (int counter = 0; counter < keyList.childCount(); counter++)
        {
          final DerNode keyEntry = keyList.child(counter);
          
          keyEntry.expand();
          
          byte [] id = keyEntry.child(0).getBytes(0);
          
          keyIds.add(id);
          
          StringValue keyName = new StringValue(ByteUtils.toStringValue(keyEntry.child(1).getBytes(0)));
          
          keyNames.add(keyName.getValue());
          
          if (keyEntry.childCount() > 2)
          {
            keyEntry.child(2).getBytes(0);
          }
        }
      }
    }
    
    if (index < mainSeq.childCount())
    {
      if (mainSeq.child(index).getTag() == 160)
      {
        mainSeq.child(index++).getBytes(0);
      }
    }
    
    seq.child(1).getBytes(0);
    // The signature is taken with getRawBytes, while the signed body above keeps getContent.
    signature = seq.child(2).getRawBytes();
  }
}
