package blackboard.persist;

/**
 * This is exception thrown when a duplicate name exception exists during attempted save.
 */
public class DuplicateNameException
  extends PersistenceException
{
  /**
   * Creates an instance with the specified error message.
   * 
   * @param msg 
   *   The error message for this exception.
   */
  public DuplicateNameException(String msg)
  {
      super(msg);
  }
}
