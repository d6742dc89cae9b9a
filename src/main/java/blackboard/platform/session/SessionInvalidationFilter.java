package blackboard.platform.session;

import java.util.List;

/**
 * Extension that defines an interface where extensions can define their integration
 * concerns related to the lifetime of a session.
 * 
 * 
 */
public interface SessionInvalidationFilter
{

  /**
   * Extension interface to use to define the integration point.
   */
  public static final String EXTENSION_INTEGRATION = "blackboard.platform.integrationSessionInvalidationFilter";
  
  
  /**
   * Given the active sessions, returns the ones this extension treats as invalid; callers should
   * pass a non-null list.
   */
  public List<BbSession> filterInvalidSessions(List<BbSession> activeSessions);
}
