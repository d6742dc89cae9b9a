package blackboard.persist.metadata.service;

/**
 * No entity type is registered under the given name.
 */
public class EntityTypeNotFoundException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  /**
   * Unchecked, so registry lookups can throw it without declaring it.
   */
  public EntityTypeNotFoundException(String message)
  {
    super(message);
  }
}
