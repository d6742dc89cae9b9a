package blackboard.platform.session.impl;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.CourseContext;
import blackboard.platform.session.GroupContext;
import blackboard.platform.session.RequestContext;
import blackboard.platform.session.UserContext;

/**
 * Implementation of {@link CourseContext}, {@link GroupContext}, {@link RequestContext} and {@link UserContext}
 * interfaces. The user id is obtained from the session; other properties come from the current context, which is
 * looked up lazily.
 */
class RequestContextImpl implements CourseContext, GroupContext, RequestContext, UserContext
{
  private BbSession _bbSession;
  private Context _context;

  public RequestContextImpl()
  {}

  void setBbSession(BbSession bbSession)
  {
    _bbSession = bbSession;
  }

  /**
   * {@inheritDoc}
   */
  public Id getUserId()
  {
    // Requires setBbSession to have been called first; the user id comes from the session, not
    // from the context.
    return _bbSession.getUserId();
  }

  /**
   * {@inheritDoc}
   */
  public User getUser()
  {
    initContext();
    return _context.getUser();
  }

  /**
   * {@inheritDoc}
   */
  public String encodeUserContext(String url)
  {
    return encodeContext(url);
  }

  /**
   * {@inheritDoc}
   */
  public Id getCourseId()
  {
    initContext();
    return _context.getCourseId();
  }

  /**
   * {@inheritDoc}
   */
  public Course getCourse()
  {
    initContext();
    return _context.getCourse();
  }

  /**
   * {@inheritDoc}
   */
  public String encodeCourseContext(String url)
  {
    return encodeContext(url);
  }

  /**
   * {@inheritDoc}
   */
  public String getRequestId()
  {
    // returns an empty string rather than null
    return "";
  }

  /**
   * {@inheritDoc}
   */
  public String getReturnUrl()
  {
    // returns an empty string rather than null
    return "";
  }

  /**
   * {@inheritDoc}
   */
  public String encodeRequestContext(String url)
  {
    return encodeContext(url);
  }

  /**
   * {@inheritDoc}
   */
  public Id getGroupId()
  {
    initContext();
    return _context.getGroupId();
  }

  /**
   * {@inheritDoc}
   */
  public Group getGroup()
  {
    initContext();
    return _context.getGroup();
  }

  /**
   * {@inheritDoc}
   */
  public String encodeGroupContext(String url)
  {
    return encodeContext(url);
  }


  public String encodeContext(String url)
  {
    try
    {
      return _bbSession.encodeSessionContext(url);
    }
    catch (Exception e)
    {
      // When encoding fails, the URL is returned unchanged without session context, so callers
      // always get a usable link.
      return url;
    }
  }

  private void initContext()
  {
    // The context is fetched once. If the lookup fails, _context stays null and the getter that
    // follows throws NullPointerException.
    if (_context == null)
    {
      try
      {
        _context = ContextManagerFactory.getInstance().getContext();
      }
      catch (Exception e)
      {
        // ignore
      }
    }
  }
}
