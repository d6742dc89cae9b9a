package blackboard.platform.intl;

/**
 * One named argument of a message: its value and how it is formatted.
 */
public class MessageArgument
{
  /**
   * How the argument is formatted into the message.
   */
  public enum Type
  {
    /**
     * The empty suffix gives a bare tag such as "{1}", which MessageFormat formats as plain text.
     */
    STRING("");

    private final String _format;

    private Type(String format)
    {
      _format = format;
    }

    /**
     * @return the MessageFormat element suffix of this type ("" for plain text)
     */
    String getFormat()
    {
      return _format;
    }
  }

  private final Object _value;
  private final Type _type;

  /**
   * Value and type are fixed once built; a new value needs a new argument.
   */
  public MessageArgument(Object value, Type type)
  {
    _value = value;
    _type = type;
  }

  Object getValue()
  {
    return _value;
  }

  Type getType()
  {
    return _type;
  }
}
