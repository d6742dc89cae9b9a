package blackboard.data;

import blackboard.platform.intl.BundleManagerFactory;

import java.io.Serializable;

/**
 * Class that contains information about the stored resulting of an operation (e.g., a
 * loader). This information contains the following fields:
 * <ul> <li> message: Optional user friendly readable message from this current receipt. </li> <li> messageType: Severity/type of
 * this receipt message. Valid values are SUCCESS, FAILURE, WARNING, NESTED_SUCCESS, NESTED_FAILURE and OTHER. </li> <li>
 * exception: Optional exception that spawned this message. Exceptions are used only for debugging purposes and should not
 * be use as a message. </li> </ul>
 */
public class ReceiptMessage implements Serializable
{

  private static final long serialVersionUID = 1L;

  // ReceiptMessage properties
  private String _message;
  private messageTypeEnum _type;
  private Exception _exception;
  private String _nestedLocationId;

  /**
   * List of the different message types associated with the ReceiptMessage objects.
   */
  public static enum messageTypeEnum
  {

    /**
     * Successful message type.
     */
    SUCCESS,
    /**
     * Failed message type.
     */
    FAILURE,
    /**
     * Warning message type.
     */
    WARNING,
    /**
     * Other message type.
     */
    OTHER,
    /**
     * Nexted success type
     */
    NESTED_SUCCESS,
    /**
     * Nested failure type
     */
    NESTED_FAILURE;

    /**
     * Convenience method to get a localized label for the message type.
     *
     * @return the label
     */
    public String getLabel()
    {
      // The bundle key is derived from the constant name, e.g.
      // "inlinereceipt.message_type.WARNING.label"; renaming a constant needs a matching bundle
      // key.
      return BundleManagerFactory.getInstance().getBundle("tags").getString("inlinereceipt.message_type." + name() + ".label");
    }
  }

  /**
   * Initialize instance fields to default values.
   */
  public ReceiptMessage()
  {
    _message = null;
    // Defaults to SUCCESS, so a message-only receipt counts as success.
    _type = messageTypeEnum.SUCCESS;
    _exception = null;
  }

  /**
   * Create a new ReceiptMessage with the given message.
   *
   * @param msg the new message
   */
  public ReceiptMessage(String msg)
  {
    this();
    _message = msg;
  }

  /**
   * Create a new ReceiptMessage with the given message and exception.
   *
   * @param msg the new message
   * @param e   the exception
   */
  public ReceiptMessage(String msg, Exception e)
  {
    _message = msg;
    // Supplying an exception without a type always makes the message a FAILURE.
    _type = messageTypeEnum.FAILURE;
    _exception = e;
  }

  /**
   * Create a new ReceiptMessage with the given message and type..
   *
   * @param msg  the new message
   * @param type the message type
   */
  public ReceiptMessage(String msg, messageTypeEnum type)
  {
    _message = msg;
    _type = type;
    _exception = null;
  }

  /**
   * Create a new ReceiptMessage with the given message and type.
   *
   * @param msg  the new message
   * @param type the message type
   * @param locationId the nested location id
   */
  public ReceiptMessage(String msg, messageTypeEnum type, String locationId)
  {
    // This constructor leaves the exception null through the field default.
    _message = msg;
    _type = type;
    _nestedLocationId = locationId;
  }

  /**
   * Create a new ReceiptMessage with the given message,type and exception.
   *
   * @param msg  the new message
   * @param type the message type
   * @param e    the exception
   */
  public ReceiptMessage(String msg, messageTypeEnum type, Exception e)
  {
    _message = msg;
    _type = type;
    _exception = e;
  }

  /**
   * Get the exception associate with this receipt message.
   *
   * @return the exception or null
   */
  public Exception getException()
  {
    return _exception;
  }

  /**
   * Set the exception associate with this receipt message.
   *
   * @param exception the exception
   */
  public void setException(Exception exception)
  {
    _exception = exception;
  }

  /**
   * Get the message existing in this receipt message.
   *
   * @return the message
   */
  public String getMessage()
  {
    return _message;
  }

  /**
   * Set the message for this receipt message.
   *
   * @param message the new message.
   */
  public void setMessage(String message)
  {
    _message = message;
  }

  /**
   * Get the message type.
   *
   * @return the message type
   */
  public messageTypeEnum getType()
  {
    return _type;
  }

  /**
   * Wether its a SUCCESS type message.
   *
   * @return true, if its a success type
   */
  public boolean isSuccess()
  {
    // getType() may be null after setType(null) or a constructor given null, and these checks then
    // throw a NullPointerException.
    return getType().equals(messageTypeEnum.SUCCESS);
  }

  /**
   * Wether its a FAILURE type message.
   *
   * @return true, if its a failure type
   */
  public boolean isError()
  {
    return getType().equals(messageTypeEnum.FAILURE);
  }

  /**
   * Set the message type.
   *
   * @param type the message type
   */
  public void setType(messageTypeEnum type)
  {
    _type = type;
  }

  /**
   * Return a concatenated string value existing in this object.
   *
   * @return the message string
   */
  @Override
  public String toString()
  {
    // Prints "null" when no message was set.
    return getType().toString() + ": " + getMessage();
  }

  /**
   * If this message is a nested one this getter will return the resource id that this nested message correspond to.
   *
   * @return the nestedLocationId or null if not.
   */
  public String getNestedLocationId()
  {
    return _nestedLocationId;
  }

  /**
   * If this message is a nested one this setter will set the resource id that this nested message correspond to.
   *
   * @param nestedLocationId the nestedLocationId
   */
  public void setNestedLocationId(String nestedLocationId)
  {
    _nestedLocationId = nestedLocationId;
  }

}
