package blackboard.platform.rubric.common;

/**
 * A rubric could not be created or saved: a message and the key of its localized text.
 */
public class FailedToCreateException extends Exception
{
  private static final long serialVersionUID = 1L;

  /**
   * This is the checked base of the rubric failures. The key is stored as given and may be null.
   */
  private final String _key;

  public FailedToCreateException( String message, String key )
  {
    super( message );
    _key = key;
  }

  public FailedToCreateException( String message, String key, Throwable cause )
  {
    super( message, cause );
    _key = key;
  }

  public String getKey()
  {
    return _key;
  }
}
