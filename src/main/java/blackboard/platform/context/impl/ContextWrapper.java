/*
 * Implements Context by forwarding every call to a delegate supplied at construction, so a
 * subclass can override selected methods and inherit the rest. Every method reaches the delegate
 * through getDelegate rather than the field, so overriding getDelegate redirects all of them at
 * once. Reads and writes, including attributes and the context override, act on the delegate
 * directly, and exceptions from it propagate unchanged.
 */
package blackboard.platform.context.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.Context;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityContext;
import blackboard.platform.session.BbSession;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualSystemException;
import blackboard.platform.workctx.WorkContextInfo;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class ContextWrapper implements Context
{
    /**
     * Fixed at construction and never replaced; a null is accepted here and only fails with a
     * NullPointerException on the first forwarded call, unless getDelegate is overridden.
     */
    private final Context _delegate;

    public ContextWrapper(Context delegate)
    {
        _delegate = delegate;
    }

    /**
     * Protected hook used by all forwarding methods; a subclass may return a different Context
     * from it.
     */
    protected Context getDelegate()
    {
        return _delegate;
    }

    public Object getAttribute(String name)
    {
        return getDelegate().getAttribute(name);
    }
    
    public Map<String, Object> getAttributes()
    {
        // Returns whatever map the delegate returns; this class adds no copy or wrapping.
        return getDelegate().getAttributes();
    }

    public String getBrowserLocale()
    {
        return getDelegate().getBrowserLocale();
    }

    public Content getContent()
    {
        return getDelegate().getContent();
    }

    public Id getContentId()
    {
        return getDelegate().getContentId();
    }

    public OverrideType getContextOverride()
    {
        // The override state lives in the delegate, so this getter and setContextOverride below
        // agree with any other holder of the same delegate.
        return getDelegate().getContextOverride();
    }

    public Course getCourse()
    {
        return getDelegate().getCourse();
    }

    public Id getCourseId()
    {
        return getDelegate().getCourseId();
    }

    public CourseMembership getCourseMembership()
    {
        return getDelegate().getCourseMembership();
    }

    public Entitlements getEntitlements()
    {
        return getDelegate().getEntitlements();
    }

    public Group getGroup()
    {
        return getDelegate().getGroup();
    }

    public Id getGroupId()
    {
        return getDelegate().getGroupId();
    }

    public GroupMembership getGroupMembership()
    {
        return getDelegate().getGroupMembership();
    }

    public String getGuestSessionLocale()
    {
        return getDelegate().getGuestSessionLocale();
    }

    public String getRequestParameter(String key)
    {
        return getDelegate().getRequestParameter(key);
    }
    /**
     * Request parameter and attribute lookups go to the delegate; the wrapper adds no request
     * handling of its own.
     */
    public Object getRequestAttribute(String key)
    {
        return getDelegate().getRequestAttribute(key);
    }
    public String getHostName()
    {
        return getDelegate().getHostName();
    }

    public String getRequestUrl()
    {
        return getDelegate().getRequestUrl();
    }

    public HttpSession getHttpSession()
    {
        return getDelegate().getHttpSession();
    }

    public String getIPAddress()
    {
        return getDelegate().getIPAddress();
    }

    public List<SecurityContext> getSecurityContexts()
    {
        return getDelegate().getSecurityContexts();
    }

    public BbSession getSession()
    {
        return getDelegate().getSession();
    }

    public User getUser()
    {
        return getDelegate().getUser();
    }

    public Id getUserId()
    {
        return getDelegate().getUserId();
    }

    /**
     * Both declared exceptions pass straight through from the delegate, as does
     * getVirtualInstallation's below.
     */
    public VirtualHost getVirtualHost() throws VirtualSystemException, PersistenceException
    {
        return getDelegate().getVirtualHost();
    }

    public VirtualInstallation getVirtualInstallation() throws VirtualSystemException, PersistenceException
    {
        return getDelegate().getVirtualInstallation();
    }

    /**
     * The has*Context checks are answered by the delegate alone, so a subclass that changes what a
     * getter returns has to override the matching check to keep them consistent.
     */
    public boolean hasContentContext()
    {
        return getDelegate().hasContentContext();
    }

    public boolean hasCourseContext()
    {
        return getDelegate().hasCourseContext();
    }

    public boolean hasGroupContext()
    {
        return getDelegate().hasGroupContext();
    }

    public boolean hasRequestContext()
    {
        return getDelegate().hasRequestContext();
    }

    public boolean hasSystemContext()
    {
        return getDelegate().hasSystemContext();
    }

    public boolean hasUserContext()
    {
        return getDelegate().hasUserContext();
    }

    /**
     * Removes from the delegate's attributes, so the change is visible to other code holding the
     * delegate.
     */
    public Object removeAttribute(String name)
    {
        return getDelegate().removeAttribute(name);
    }

    public void setAttribute(String name, Object value)
    {
        // Writes into the delegate; the wrapper keeps no state beyond the delegate reference.
        getDelegate().setAttribute(name, value);
    }

    public void setContextOverride(OverrideType override)
    {
        getDelegate().setContextOverride(override);
    }

    public List<NavigationItem> getNavigationBridgeList()
    {
        return getDelegate().getNavigationBridgeList();
    }

    public WorkContextInfo getWorkContext()
    {
        return getDelegate().getWorkContext();
    }

    public Id getTabId()
    {
        return getDelegate().getTabId();
    }

    public Id getTabTabGroupId()
    {
        return getDelegate().getTabTabGroupId();
    }

    public String getLocale()
    {
        return getDelegate().getLocale();
    }
}
