/*
 * Session returned when no real session is available: its id is NO_SESSION, both hashes are empty,
 * the user id is unset, it is never authenticated, it ignores writes and its lookups return null.
 * The manager hands out the shared INSTANCE, and callers recognise it by comparing getBbSessionId
 * with NO_SESSION.
 */
package blackboard.platform.session.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.CourseContext;
import blackboard.platform.session.GroupContext;
import blackboard.platform.session.RequestContext;
import blackboard.platform.session.UserContext;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * Session used when no real session can be resolved, either because there is none
 * or because loading it failed. It returns generic values and is shared through a
 * single instance.
 */
public class NullSession implements BbSession
{
    /**
     * Holds no state, so one instance serves every request that lacks a session.
     */
    static final NullSession INSTANCE = new NullSession();

    public NullSession()
    {
    }

    public int getBbSessionId()
    {
        // getSession skips context setup on this value, and safeGetSession creates a real session
        // instead.
        return BbSessionManagerServiceImpl.NO_SESSION;
    }

    public String getBbSessionIdMd5()
    {
        // Empty rather than null, so cookie or string handling of the hash does not meet null.
        return "";
    }

    public String getBbSecureSessionIdMd5() 
    {
        return "";
    }

    public File getSessionDirectory()
    {
        return null;
    }

    public String getWebSessionDirectory()
    {
        return null;
    }

    public String encodeSessionContext(String url)
    {
        // Returns the URL unchanged, unlike the template and navigation encoders below, which
        // return null.
        return url;
    }

    public String encodeTemplateUrl(HttpServletRequest request, String url)
    {
        return null;
    }

    public String encodeNavigationItemURL(HttpServletRequest request, String url)
    {
        return null;
    }

    public Id getUserId()
    {
        // UNSET_ID rather than null.
        return Id.UNSET_ID;
    }

    public String getUserName()
    {
        return null;
    }

    public boolean isAuthenticated()
    {
        return false;
    }

    public UserContext lookupUserContext(HttpServletRequest request)
    {
        return null;
    }

    public RequestContext lookupRequestContext(HttpServletRequest request)
    {
        return null;
    }
    
    public CourseContext lookupCourseContext(HttpServletRequest request)
    {
        return null;
    }
    
    public GroupContext lookupGroupContext(HttpServletRequest request)
    {
        return null;
    }

    public String getGlobalKey(String key)
    {
        return null;
    }

    @Override
    public void setGlobalKey(String key, String value)
    {
        // Nothing is stored for a null session.
    }

    @Override
    public void removeGlobalKey(String key) throws PersistenceException
    {
        // Nothing is stored for a null session.
    }

    public void setAttribute(String name, Object value, Scope scope)
    {
        // Nothing is stored for a null session.
    }

    public Object getAttribute(String name, Scope scope)
    {
        return null;
    }

    public Object removeAttribute(String name, Scope scope)
    {
        return null;
    }

    public long getCreateTimeMillis()
    {
        // Both times are 0, as nothing was created or accessed.
        return 0;
    }

    public long getLastAccessTimeMillis()
    {
        return 0;
    }
}
