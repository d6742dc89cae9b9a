/*
 * Keeps one Context per thread in a ThreadLocal and counts nested uses of it. Each public
 * setContext overload builds a ContextImpl and passes it to the private setContext(ContextImpl).
 * That method attaches it when the thread has none, or otherwise merges it into the attached one,
 * and both paths add one reference. releaseContext removes a reference and clears the thread once
 * the count reaches zero, while purgeContext clears it at once. getContext returns the attached
 * context; when none is set it attaches the default virtual installation's context, unless failing
 * on an unset context was configured.
 */
package blackboard.platform.context.impl;

import blackboard.persist.Id;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.UnsetContextException;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.platform.vxi.service.VirtualSystemException;

import javax.servlet.http.HttpServletRequest;

public class ContextManagerServerImpl implements ContextManager
{
    /**
     * Property read by serviceInit to set _failOnUnsetContext.
     */
    private static final String FAIL_ON_UNSET_CTX = "blackboard.service.contextmanager.param.fail-on-unset-context";
    /**
     * Each thread sees only its own slot, so a context set on one thread never shows through
     * getContext on another.
     */
    private final ThreadLocal<Context>    _threadContext;
    private final LogService              _log;

    /**
     * When true, getContext throws instead of falling back to the default context; set by
     * serviceInit or setFailOnUnsetContext.
     */
    private boolean _failOnUnsetContext = false;

    public ContextManagerServerImpl()
    {
        _log = LogServiceFactory.getInstance();
        _threadContext = new ThreadLocal<Context>();
    }

    /*
     * Managed Service Interface Methods
     */

    public Class<?> getServiceInterface()
    {
        return this.getClass(); // there is no interface
    }

    public void serviceInit(ConfigurationService config)
    {
        // Boolean.valueOf yields false for a missing property or any text other than "true" in any
        // letter case, so the default fallback stays on unless the property says true.
        _failOnUnsetContext = Boolean.valueOf(config
                .getBbProperty(FAIL_ON_UNSET_CTX));
    }

    public void serviceStartup()
    {
    }

    public void serviceShutdown()
    {
    }

    /*
     * Methods Implementing ContextManager Interface
     */

    /*
     * (non-Javadoc)
     * @see
     * blackboard.platform.context.ContextManager#getContext()
     */
    public Context getContext() throws UnsetContextException
    {
        Context c = getThreadContext();
        if (c == null)
        {
            if (_failOnUnsetContext) {
                throw new UnsetContextException("getContext() called before setContext()");
            } else {
                _log.logDebug("Returning default context");
                // getDefaultContext attaches the default installation's context to this thread, so
                // later calls find it set and it counts a reference like any other.
                c = getDefaultContext();
            }
        }

        return c;
    }

    /*
     * (non-Javadoc)
     * @see
     * blackboard.platform.context.ContextManager#isContextSet()
     */
    public boolean isContextSet()
    {
        // Unlike getContext, this never triggers the default fallback, so callers can test without
        // attaching anything.
        return (getThreadContext() != null);
    }

    /**
     * Retrieve the Context from the ThreadLocal. Does not throw UnsetContextException.
     * 
     * @return Context instance stored in the ThreadLocal
     */
    private Context getThreadContext()
    {
        return (Context)_threadContext.get();
    }

    /*
     * (non-Javadoc)
     * @see
     * blackboard.platform.context.ContextManager#setContext(blackboard.persist.Id,
     * blackboard.persist.Id, blackboard.persist.Id, blackboard.persist.Id, blackboard.persist.Id)
     */
    public Context setContext(Id virtualHostId, Id courseId, Id userId, Id groupId, Id contentId)
            throws RuntimeException
    {
        ContextImpl ctx = new ContextImpl(virtualHostId, courseId, userId, groupId,
                contentId);

        // The returned value is the thread's context: when one was already set, that is the
        // earlier object with this data merged in, not ctx.
        setContext(ctx);
        return getContext();
    }

    public Context setContext(String strHostName) throws RuntimeException
    {
        // Only the hostname is filled in; the installation is marked remote and carries nothing
        // else.
        VirtualHost vHost = new VirtualHost();
        vHost.setHostname(strHostName);
        VirtualInstallation vInst = new VirtualInstallation();
        vInst.setIsRemote(true);

        ContextImpl ctx = new ContextImpl(vHost, vInst);
        setContext(ctx);
        return getContext();        
    }


    
    
    /*
     * (non-Javadoc)
     * @see
     * blackboard.platform.context.ContextManager#setContext(blackboard.platform.vxi.data.VirtualHost)
     */
    public Context setContext(VirtualHost vHost) throws RuntimeException
    {
        // The installation is left null; only the host is supplied.
        ContextImpl ctx = new ContextImpl(vHost, null);
        setContext(ctx);
        return getContext();
    }


    /*
     * (non-Javadoc)
     * @see
     * blackboard.platform.context.ContextManager#setContext(
     * blackboard.platform.vxi.data.VirtualInstallation)
     */
    public Context setContext(VirtualInstallation vInst) throws RuntimeException
    {
        ContextImpl ctx = new ContextImpl(vInst);
        setContext(ctx);
        return getContext();
    }

    /**
     * If true, fails with exception if getContext() is called before a valid setContext() call.
     * 
     * @param value <code>true</code> or <code>false</code>
     */
    public void setFailOnUnsetContext(boolean value)
    {
        _failOnUnsetContext = value;
    }

    /**
     * Does not throw UnsetContextException.
     * 
     * @param current context to be set
     * @return context to be set
     */
    private ContextImpl setContext(ContextImpl current)
    {
        // The cast holds because attach is the only place a non-null value is stored, and it only
        // takes ContextImpl.
        ContextImpl orig = (ContextImpl)getThreadContext();
        if (orig != null)
        {
        	try {
        		// Called only for its exception: a failing host lookup on the attached context
        		// aborts the nested set as a RuntimeException carrying just the message, before
        		// any merge or count change.
        		orig.getVirtualHost();
        	} catch (VirtualSystemException vse) {
        		throw new RuntimeException(vse.getLocalizedMessage());
        	}
			
			// An equal context needs no merge; the attached object stays and gains a reference,
			// and current is discarded.
			if (orig.equals(current)) {
				orig.incRefCount();
				return orig;
			} else {
	            _log.logDebug(
	              "Nested context set in ContextManager.  "
	              + "Existing Context reference count: " + orig.getRefCount()
	              + " Original context:"+ orig.toString() + ", Prospective context: " + current.toString());
	            // The new values are merged into the attached object rather than replacing it, so
	            // callers that received it from an earlier set keep sharing one object.
	            orig.merge(current);
	        }
	        // Each set adds one reference here or in attach, and each releaseContext takes one
	        // away; the thread is cleared only when decRefCount reports zero or less.
	        orig.incRefCount();
	        return orig;            
        }
        attach(current);
        return current;
    }

    /*
     * (non-Javadoc)
     * @see blackboard.platform.context.ContextManager#setContext(javax.servlet.http.HttpServletRequest)
     */
    public Context setContext(HttpServletRequest req) throws RuntimeException {
        ContextImpl target = new ContextImpl(req);
        ContextImpl threadContext = null;
        // With nothing attached, target is put on the thread before its keys are resolved, so code
        // reached during resolution that reads this thread's context sees target.
        if (!isSet())
        {
            attach(target);
            target.resolveKeys();
        }
        else
        {
        	threadContext = (ContextImpl) getThreadContext();
        	// Keys are resolved only when the attached context has not already resolved them from
        	// this same request, so a nested set for one request skips a second resolution.
        	if (!threadContext.hasResolvedKeysFromRequest(req)) 
        	{
        		target.resolveKeys();
			} 
            // Returns the attached context with target merged in, not target itself.
            target = setContext(target);
        }
        return target;
    }

    /**
     * Associates the given Context with the thread.  
     * Increments the ref count on the given context.
     * 
     * @param ctx context to be set
     */
    private void attach(ContextImpl ctx)
    {
        _threadContext.set(ctx);
        // Every newly stored object gets its first counted reference here.
        ctx.incRefCount();
    }
    
    /**
     * Decrement the reference count and purge the Context once it reaches zero.
     */
    private void _releaseContext() throws RuntimeException
    {
        // Does nothing when no context is attached, so a release after a purge is ignored.
        ContextImpl c = (ContextImpl)getThreadContext();
        if (c != null)
        {
            if (c.decRefCount() <= 0) {
                // Only the thread's slot is cleared; the ContextImpl object is not altered.
                purgeContext();
            }
        }
    }
    

    /**
     * Return the default Context: VirtualInstallation context
     * @return default Context
     */
    private Context getDefaultContext()
    {
        VirtualInstallationManager vim = VirtualInstallationManagerFactory.getInstance();
        // The default installation goes through setContext(VirtualInstallation), so it is attached
        // and counted like an explicit set.
        VirtualInstallation vi = vim.getDefaultVirtualInstallation();

        return setContext(vi);
    }

    /* (non-Javadoc)
     * @see blackboard.platform.context.ContextManager#releaseContext()
     */
    public void releaseContext() {
        _releaseContext();
    }

    /*
     * (non-Javadoc)
     * @see
     * blackboard.platform.context.ContextManager#purgeContext()
     */
    public void purgeContext()
    {
        // Clears the slot regardless of the reference count, dropping all nested references at
        // once.
        _threadContext.set(null);
    }

    /*
     * (non-Javadoc)
     * @see blackboard.platform.context.ContextManager#refreshContext(javax.servlet.http.HttpServletRequest)
     */
    public void refreshContext(HttpServletRequest req) {
        // Purging first makes setContext(req) take the unset branch, so a fresh context is built
        // and its keys resolved instead of merging into the old one.
        purgeContext();
        setContext(req);
    }
    
    private boolean isSet()
    {
        // Same test as isContextSet, used by setContext(HttpServletRequest) to pick its branch.
        return (_threadContext.get() != null);
    }
        
}
