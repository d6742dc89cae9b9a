package blackboard.persist;

/**
 * RowVersion represents the values of the row_version column in the database.
 */
public class RowVersion
{
  private long _value;

  /**
   * Constructs a new RowVersion instance.
   * 
   * @param value
   *          The value of the RowVersion.
   */
  public RowVersion(long value)
  {
    _value = value;
  }

  /**
   * Constructs a new RowVersion instance from a hexadecimal string representation of the
   * RowVersion. A null string yields the value 0.
   * 
   * @param stringValue
   *          String representation of the RowVersion.
   * @throws
   *  IllegalArgumentException thrown if the value is not a valid hex number
   */
  public RowVersion(String stringValue)
  {
    if (stringValue == null)
    {
      _value = 0;
    }
    else
    {
      try
      {
        // Parsed as signed hex, so values above 7fffffffffffffff fail unless written with a minus
        // sign; example "1a" gives 26.
        _value = Long.parseLong(stringValue, 16);
      }
      catch (NumberFormatException nfe)
      {
        // The bad input string becomes the message, with the parse error kept as cause.
        throw new IllegalArgumentException(stringValue, nfe);
      }
    }
  }

  /**
   * Returns the value of the RowVersion.
   * 
   * @return The value of the RowVersion.
   */
  public long getValue()
  {
    return _value;
  }

  /**
   * Returns a String representation of the RowVersion.
   *
   * @return
   *  The RowVersion value in decimal format, prefixed with "RowVersion: "
   */
  @Override
  public String toString()
  {
    // Printed in decimal although it is parsed from hex: "1a" prints as "RowVersion: 26".
    return "RowVersion: " + _value;
  }
}
