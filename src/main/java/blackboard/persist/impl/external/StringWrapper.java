package blackboard.persist.impl.external;

/**
 * Immutable pair of a string value and a flag saying whether the target column is multibyte.
 */
public class StringWrapper
{
  // Class Attributes
  private final String _value;
  /**
   * Only records the caller's flag; nothing in this class checks it against the value.
   */
  private final boolean _isTargetColumnMultibyte;


  /**
   * Constructor
   * 
   * @param strValue
   *            A string
   * @param bIsTargetColumnMultibyte
   *            true if target column is multibyte, otherwise false
   */
  public StringWrapper(String strValue,
                       boolean bIsTargetColumnMultibyte)
  {
      // The value is stored as given, so it may be null or empty.
      _value = strValue;

      _isTargetColumnMultibyte = bIsTargetColumnMultibyte;
  }



  /**
   * Return the value in this string wrapper
   * 
   * @return The String value in this wrapper
   */
  public String getValue()
  {
      return _value;
  }



  /**
   * Find out whether the target column is multibyte or not
   * 
   * @return true if the target column is multibyte, otherwise false
   */
  public boolean isTargetColumnMultibyte()
  {
      return _isTargetColumnMultibyte;
  }
}
