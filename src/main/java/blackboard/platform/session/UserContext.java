package blackboard.platform.session;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

/**
 * Interface used to provide access to the user context specific to a session.
 * The user context helps in encoding of urls. i.e it basically adds the user
 * context to the url based on the user identity
 *
 * For example one of the first things we do within new session handling
 * is to take the links to the tools and add on the user context.  This means that
 * the client app does not have to be extended to understand or support the user context.
 *
 *
 */
public interface UserContext
{
  /**
   * The request param name for the user context
   */
  public static final String USER_PARAM_NAME = "user_id";

  /**
   * Get the user id for this context.
   *
   * @return the user id
   */
  public Id getUserId();

  /**
   * Get the user associated with this user context
   * @return user which may be null if user id is not defined
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public User getUser() throws KeyNotFoundException,PersistenceException;

  /**
   * Encoding of the link to support user context
   *
   * @param targetUrl the string containing the base url
   * @return the encoded url
   */
  public String encodeUserContext(final String targetUrl);
}
