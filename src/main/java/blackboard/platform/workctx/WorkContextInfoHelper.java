package blackboard.platform.workctx;

/**
 * Provides owner-specific information for a work context.
 *
 */
public interface WorkContextInfoHelper
{
  /**
   * Key under which owner-specific helpers are registered.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.workContextInfoHelper";

  /**
   * Use the owner appropriate handler to get the right url.
   * @return - Link to the owner's context home page.
   */
  public String getOwnerContextHomePage(WorkContextInfo workContextInfo);
}
