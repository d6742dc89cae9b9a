package blackboard.platform.context;

import blackboard.persist.BbPersistenceManager;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * This is an interface to context handlers. Context handlers
 * are given an opportunity to grab elements from request parameters and place
 * corresponding context entries.
 *
 *
 */
public interface ContextHandler
{
  /**
   * Identifier string for the context handler extension point; changing it changes the name that
   * handler registrations have to use.
   */
  static final String EXTENSION_POINT = "blackboard.platform.contextHandler";
  
  /**
   * A key to use to get and set effective entitlements
   */
  public static final String EFFECTIVE_ENTITLEMENTS = "effective_entitlements";
  
  /**
   * handlers get a chance to look at a request to generate their key/object pairs
   * @param request
   * @param bbPm
   * @return
   */
  public List<ContextEntry> resolveKeys(HttpServletRequest request, BbPersistenceManager bbPm);
  
  /*
   * retrieves a list of entitlements that the current user has based on the resolved security context.
   * represents the sum of the users entitlements
   */
  public Entitlements getEffectiveEntitlements(Context context);
  
  /*
   * retrieves a list of entitlements that the current user has based on the resolved security context.
   * represents the subset of the user's entitlements that corresponds to the security context
   */
  public Entitlements getRestrictedEntitlements(Context context);
  
  /**
   * This method exists only for atypical situation where you would like get SecurityContexts out
   * of the context.  The normal practice is for the SecurityManager to resolve SecurityContexts because
   * they are typically only used for authorization purposes.
   * @param context The context that has the available SecurityContext members.
   * @return list of SecurityContext
   */
  public List<SecurityContext> getSecurityContexts(Context context);
}
