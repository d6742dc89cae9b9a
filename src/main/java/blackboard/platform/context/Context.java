package blackboard.platform.context;

import blackboard.platform.security.Entitled;
import blackboard.platform.security.SecurityContext;
import blackboard.platform.session.BbSession;

import java.util.List;
import java.util.Map;

/**
 * This interface encapsulates all of the Platform's context functionality in a
 * series of smaller interfaces.  This enables someone looking for a specific
 * type of context functionality to see just the methods they need in the context
 * instead of having to decipher all of them.
 *
 * These context objects could be retrieved using the {@link blackboard.platform.context.ContextManagerFactory} and
 * {@link blackboard.platform.context.ContextManager#getContext} methods.</p>
 */
public interface Context extends ContentContext, GroupContext, UserContext, CourseContext,
    SystemContext, RequestContext, Entitled, NavigationContext
{
  /**
   * Shared name "bbContext"; callers refer to it through this constant instead of repeating the
   * literal.
   */
  public static final String PARAM_NAME = "bbContext";

  /**
   * Values for setContextOverride. Null means no override, so an override stays in force until it
   * is set back to null.
   */
  public static enum OverrideType
  {
    /**
     * The only override kind defined; getContextOverride returns it or null.
     */
    ADMIN_PANEL
  };

  /**
   * This method returns true if the thread has a {@link blackboard.platform.context.ContentContext} instance
   * attached to it.
   *
   * @return object that will confirm or deny that a ContentContext has been loaded.
   */
  boolean hasContentContext();

  /**
   * This method returns true if the thread has a {@link blackboard.platform.context.UserContext} instance
   * attached to it.
   *
   * @return object that will confirm or deny that a UserContext has been loaded.
   */
  boolean hasUserContext();

  /**
   * This method returns true if the thread has a {@link blackboard.platform.context.CourseContext} instance
   * attached to it.
   *
   * @return object that will confirm or deny that a CourseContext has been loaded.
   */
  boolean hasCourseContext();

  /**
   * This method returns true if the thread has a {@link blackboard.platform.context.GroupContext} instance
   * attached to it.
   *
   * @return object that will confirm or deny that a GroupContext has been loaded.
   */
  boolean hasGroupContext();

  /**
   * This method returns true if the thread has a {@link blackboard.platform.context.SystemContext} instance
   * attached to it.
   *
   * @return object that will confirm or deny that a SystemContext has been loaded.
   */
  boolean hasSystemContext();

  /**
   * This method returns true if the thread has a {@link blackboard.platform.context.RequestContext} instance
   * attached to it.
   *
   * @return object that will confirm or deny that a RequestContext has been loaded.
   */
  boolean hasRequestContext();

  /**
   * This method lets the developer define a custom context value to be passed through the request thread
   * life cycle.
   * @param name The attribute name.
   * @param value The attribute value.
   */
  void setAttribute(String name, Object value);

  /**
   * This method returns the previously set context attribute.  If the attribute does not exist it will
   * return <code>null</code>.
   * @param name The attribute name.
   * @return The attribute value.
   */
  Object getAttribute(String name);

  /**
   * Gets a list of all context attributes for this thread.
   * @return A <code>Map</code> of all context attributes.
   */
  public Map<String, Object> getAttributes();

  /**
   * This method removes a custom value defined by the developer from the request context.
   * @param name The attribute name.
   * @return The previous attribute value, or <code>null</code> if not defined.
   */
  Object removeAttribute(String name);

  /**
   * This method returns the current user's <code>BbSession</code> instance.  This is
   * a convenience method and achieves the same result as
   * <i>BbSessionManagerServiceFactory.getInstance().getSession()</i>.
   * @return The <code>BbSession</code> instance for the current user.
   */
  BbSession getSession();

  /**
   * Used to forcefully override the context.
   * Should set back to (or pass in) 'null' to release context override.
   * 
   * @param pContextOverride
   *          the context override
   */
  void setContextOverride(OverrideType pContextOverride);

  /**
   * Gets the context override.
   * 
   * @return the context override
   */
  OverrideType getContextOverride();

  /**
   * Gets the security contexts active for this context.
   * 
   * @return the security contexts
   */
  List<SecurityContext> getSecurityContexts();
}
