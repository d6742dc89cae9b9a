package blackboard.platform.session;

import blackboard.base.InitializationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.filesystem.FileSystemException;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * A user's session, giving its ids, encoded links, session directories, identity and key/value
 * attributes.
 */
public interface BbSession
{
  /**
   * Get the session id. Prefer {@link #getBbSessionIdMd5} as the presence of this id in a header,
   * session etc is a security concern.
   *
   * @return the session id
   */
  public int getBbSessionId();

  /**
   * Get the session id md5. This is not an md5 of a the session id, but a md5 of a random id
   * assigned at login
   * and tied directly to the BbSession. The benefit of this is that its not related to the websession
   * and can be
   * used safely in headers etc. Generally, this is the field to be looked at when thinking about SessionId
   * handling.
   *
   *
   * @return md5 of the session id
   */
  public String getBbSessionIdMd5();

  /**
   * Get a secure session id. This id will change when you move from http to https and vis versa
   * It should be used (in the web world) to pass into the session.newLink call as the key field/
   * value. With this it can be safely put in the header/URL/form etc, verified by the portal server
   * process and used as a session id.
   *
   * @return a md5 of the session id that will be PER REQUEST and should be derived from the http/https setting
   * of the currenty request
   */
  public String getBbSecureSessionIdMd5();

  /**
   * Encode web target name appropriate for the current session.
   *
   * @param targetName the name of the targate
   * @return the encoded target name
   */
  public String encodeSessionContext(String targetName);

  /**
   * Encode a url appropriate for redirect on the current session.  This will use
   * the current session id to encode explicitly in the URL.
   *
   * @param request the request
   * @return the encoded URL
   * @throws PersistenceException
   * @throws InitializationException
   */
  public String encodeTemplateUrl(HttpServletRequest request, String targetName) throws PersistenceException, InitializationException;

  /**
   * Encodes a url like encodeTemplateUrl without prefacing the url with the context path.
   *
   * @param req HttpServletRequest that created this BbSession
   * @param targetUrl Url to be encoded
   * @return Encoded url sans current context path.
   */
  public String encodeNavigationItemURL(HttpServletRequest req, String targetUrl) ;

  /**
   * Get a java File object to the current session directory.  If it does not yet
   * exist then it will be created.  This method is ONLY sensible in the context
   * of a web-session.
   *
   * The filesystem location should be derived from the bbsession Id, converted to
   * a string. This way the session is solely based on an authenticated entity.
   *
   * @return file system for session specific work
   * @throws FileSystemException if it isn't possible to get at the session directory
   */
  public File getSessionDirectory() throws FileSystemException;

  /**
   * Get a web accessible session directory.
   * This method is ONLY sensible in the context of a web-session.
   *
   * @return the web accessbile session directory
   * @throws FileSystemException
   */
  public String getWebSessionDirectory() throws FileSystemException;

  /**
   * Get the user id associated with the session.  Will be null if not
   * authenticated.
   *
   * @return the user id, or null
   */
  public Id getUserId();

  /**
   * Get a genuine user name associated with the session.  Will be null if not
   * authenticated.
   *
   * @return the user name, or null
   */
  public String getUserName();

  /**
   * Whether the user is authenticated or not.
   *
   * @return true if the user is authenticated
   */
  public boolean isAuthenticated();

  /**
   * Get (or create if needed) the user context
   *
   * @param request the request
   * @return the user context
   * @deprecated use global session methods
   */
  @Deprecated
  public UserContext lookupUserContext(HttpServletRequest request);

  /**
   * Get (or create if needed) the request context
   *
   * @param request the request
   * @return the request context
   * @deprecated use global session methods
   */
  @Deprecated
  public RequestContext lookupRequestContext(HttpServletRequest request);

  /**
   * Get (or create if needed) the course context
   *
   * @param request the request
   * @return the course context
   * @deprecated use global session methods
   */
  @Deprecated
  public CourseContext lookupCourseContext(HttpServletRequest request);

  /**
   * Get (or create if needed) the group context
   *
   * @param request the request
   * @return the group context
   * @deprecated use global session methods
   */
  @Deprecated
  public GroupContext lookupGroupContext(HttpServletRequest request);

  /**
   * Type-safe constant for the deprecated attribute methods; the private constructor limits values
   * to LOCAL_USER and GLOBAL_USER, which compare by identity.
   */
  @Deprecated
  @SuppressWarnings("deprecation")
  public class Scope
  {
    /**
     * Local session specific to this user.
     */
    public static final Scope LOCAL_USER = new Scope();

    /**
     * Global session specific to user across different browser sessions.
     */
    public static final Scope GLOBAL_USER = new Scope();

    private Scope() { /* no init */ }
  }

  /**
   * Reads a value kept in the global store; the key and value are strings and failures surface as
   * PersistenceException.
   */
  public String getGlobalKey(String cacheableKey) throws PersistenceException;

  /**
   * Stores a string value under the key in the global store; failures surface as
   * PersistenceException.
   */
  public void setGlobalKey(String cacheableKey, String value) throws PersistenceException;

  /**
   * Removes the key from the global store; failures surface as PersistenceException.
   */
  public void removeGlobalKey(String cacheableKey) throws PersistenceException;

  /**
   * Set a session attribute.
   *
   * @param cacheableKey name of the key
   * @param value the value
   * @param scope the scope
   * @deprecated use session name spacing
   */
  @Deprecated
  public void setAttribute(String cacheableKey, Object value, Scope scope);

  /**
   * Get the session attribute.
   *
   * @param cacheableKey the attribute
   * @param scope the scope
   * @return the value of the attribute if set; null otherwise
   * @deprecated use session name spacing

   */
  @Deprecated
  public Object getAttribute(String cacheableKey, Scope scope);

  /**
   * Remove the session attribute.
   *
   * @param cacheableKey the attribute
   * @param scope the scope
   * @deprecated use session name space

   */
  @Deprecated
  public Object removeAttribute(String cacheableKey, Scope scope);

  
  /**
   * Get the creation time of the session in milliseconds.
   * 
   * @return creation time in milliseconds
   */
  @Deprecated
  public long getCreateTimeMillis();

  /**
   * Get the last access time of the session in milliseconds.
   * 
   * @return the last access time in milliseconds
   */
  public long getLastAccessTimeMillis();
}
