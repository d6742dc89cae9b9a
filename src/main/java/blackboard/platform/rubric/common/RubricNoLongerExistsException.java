package blackboard.platform.rubric.common;

/**
 * Rubric failure with a message and the key of its localized text.
 */
public class RubricNoLongerExistsException extends FailedToCreateException
{
  private static final long serialVersionUID = 1L;

  /**
   * RubricDefinitionManager throws this with key RubricNoLongerExists when a rubric is missing or
   * deleted.
   */
  public RubricNoLongerExistsException( String message, String key )
  {
    super( message, key );
  }

  public RubricNoLongerExistsException( String message, String key, Throwable cause )
  {
    super( message, key, cause );
  }
}
