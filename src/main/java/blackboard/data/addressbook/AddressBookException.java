package blackboard.data.addressbook;

/**
 * A failure of an address book operation that callers are made to handle.
 */
public class AddressBookException extends Exception
{
  /**
   * Fixed so serialized instances stay readable across builds.
   */
  private static final long serialVersionUID = 1L;

  public AddressBookException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
