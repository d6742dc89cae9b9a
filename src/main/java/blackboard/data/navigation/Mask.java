/*
 * Wraps an int as a bit set and tests, sets and clears single-bit flags through constants.
 */
package blackboard.data.navigation;

public class Mask
{
  public static final int SYSTEM = 0x01;
  public static final int COURSE = 0x02;
  public static final int ORG = 0x04;
  public static final int COURSE_GROUP = 0x08;
  public static final int ORG_GROUP = 0x10;

  /**
   * These reuse bit values 0x01 and 0x02, so they clash with SYSTEM and COURSE and must not be
   * mixed in one mask.
   */
  public static final int NAVITEM_COURSE = 0x01;
  public static final int NAVITEM_ORG = 0x02;

  public static final int NONE = 0x00;
  public static final int ALL = 0xFFFFFFFF;
  

  public Mask(int val)
  {
    _value = val;
  }
  
  public Mask()
  {
    this(0);
  }
 
  public boolean getValue(int type)
  {
    // Returns true if any bit of type is set. For example, value 0x02 tested with COURSE|ORG
    // (0x06) gives true.
    return (_value & type) != 0;
  }
  
  public void setValue(int type, boolean val)
  {
    if (val)
      _value |= type;
    else
      _value &= ~type;
  }
  
  public int getMaskValue()
  {
    return _value;
  }
    
  
  private int _value = 0;
  
}
