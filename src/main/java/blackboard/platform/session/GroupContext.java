package blackboard.platform.session;

import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

/**
 * Interface used to provide access to the group context specific to a session.
 * Used to update the links within the url. (The encodeXXX method)
 *
 * For example one of the first things we do within new session handling
 * is to take the links to the tools and add on the groupContext.  This means that
 * the client app does not have to be extended to understand or support the group context.
 *
 *
 */
public interface GroupContext
{
  /**
   * The request param name for the group context
   */
  public static final String GROUP_PARAM_NAME = "group_id";

  /**
   * Get the group id for this context.
   *
   * @return the group id
   */
  public Id getGroupId();
  /**
   * Get the group represented by this context.  If no group is represented then
   * null is returned
   *
   * @return the group
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public Group getGroup() throws KeyNotFoundException,PersistenceException;

  /**
   * Encoding of the link to support group context
   *
   * @param targetUrl the string containing the base url
   * @return the encoded url
   */
  public String encodeGroupContext(final String targetUrl);
}
