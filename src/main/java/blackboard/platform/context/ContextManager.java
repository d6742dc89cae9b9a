package blackboard.platform.context;

import blackboard.persist.Id;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;

import javax.servlet.http.HttpServletRequest;

/**
 * In order to emulate the effect of a context-sensitive thread, the ContextManager
 * provides a mechanism for centralizing related objects, namely a user, a course, or a group,
 * either individually or in combination. To this effect, one might load a context based on
 * a request, set the context based on a set of specific IDs, and or tear down and then reload
 * the thread context based on a new request.
 */
public interface ContextManager extends CorePlatformService, SingletonService
{
  /**
   * Determine whether this thread's context has been set or not, which is generally called
   * to determine whether or not it is either already set, or to prevent someone from being able to
   * set it again.
   *
   * @return boolean indication whether the thread's context has been set
   */
  boolean isContextSet();

  /**
   * <p>The primary means of accessing context objects is by calling this method to retrieve the
   * context for the current thread, which will have been populated by any one of four methods:</p>
   * <ul>
   * <li>{@link #setContext(VirtualHost)}</li>
   * <li>{@link #setContext(VirtualInstallation)}</li>
   * <li>{@link #setContext(Id, Id, Id, Id, Id)}</li>
   * <li>{@link #setContext(javax.servlet.http.HttpServletRequest)}</li>
   * </ul>
   * <p>Since the ContextManager is a singleton service, the context returned
   * will only be related to the calling thread.</p>
   *
   * @return Object containing all or some of the various objects that can be contained
   *         within a context, depending on the situation.
   * @throws blackboard.platform.context.UnsetContextException
   */
  Context getContext() throws UnsetContextException;

  /**
   * This method lets a developer set a set switch context based on request attributes.
   * Registered ContextHandlers will
   * be asked to look for request attributes corresponding to objects they are
   * interested in populating the context with.
   * @param request
   * @return the context that will be set for the calling thread.
   */
  public Context setContext(HttpServletRequest request);

  /**
   * This method lets a developer set a context using a specific virtual installation.
   * The virtual installation is retrieved from the virtual host hierarchy for the
   * given host name.
   *
   * @param pVirtualHost
   *          Any virtual host.
   * @return The context that will set for the calling thread.
   */
  Context setContext(VirtualHost pVirtualHost);

  /**
   * This method lets a developer set a context using a specific virtual installation.
   *
   * @param pVirtualInstallation
   *          Any virtual installation.
   * @return The context that will set for the calling thread.
   */
  Context setContext(VirtualInstallation pVirtualInstallation);

  /**
   * This method lets a developer set a context based on provided IDs. It will
   * attempt to instantiate the related objects based on the provided IDs.
   *
   * @param contentId ID of a content object. (may be null)
   * @param courseId ID of a {@link blackboard.data.course.Course} object. (may be null)
   * @param groupId ID of a {@link blackboard.data.group.Group} object. (may be null)
   * @param userId ID of a {@link blackboard.data.user.User} object.
   * @param systemId ID of the system object. (may be null)
   * @return The Context that was set
   */
  public Context setContext(Id contentId, Id courseId, Id groupId, Id userId, Id systemId);


  /**
   * You can release both content and user from the thread by calling releaseContext
   * you may encounter an exception if there is an attempt to reset the context
   * once its already been set. First resetting the context insures that the context
   * can only be set by the service and not someone trying to spoof the service
   * before we have a chance to load the context.
   */
  public void releaseContext();

  /**
   * This method can be used to reload based on a different request.
   *
   * @param request the request to reload the context from
   */
  public void refreshContext(HttpServletRequest request);

  /**
   * A convenience method that allows clients to release the context and all its non-primary objects.
   */
  public void purgeContext();
}
