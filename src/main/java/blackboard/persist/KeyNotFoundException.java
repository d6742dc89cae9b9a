package blackboard.persist;

/**
 * Thrown when an object looked up by its key (id, batch uid, name...) does not exist.
 */
public class KeyNotFoundException extends PersistenceException
{
  /**
   * Extends PersistenceException, so a catch of PersistenceException also takes this; catch it
   * first to tell a missing key apart.
   */
  public KeyNotFoundException(String msg)
  {
    super(msg);
  }

  public KeyNotFoundException(Throwable nestedException)
  {
    super(nestedException);
  }

  public KeyNotFoundException(String msg, Throwable nestedException)
  {
    super(msg, nestedException);
  }
}
