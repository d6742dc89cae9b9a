/*
 * Records one session start or end for session monitor listeners. It copies the session's
 * authentication flag and last access time when the event is built, so later changes to the
 * session do not show in the event. Login time is known only for start events: it is the clock
 * time at construction, and end events report -1.
 */
package blackboard.platform.monitor.session;

import blackboard.platform.monitor.MonitorEvent;
import blackboard.platform.session.BbSession;

public class SessionMonitorEvent extends MonitorEvent<SessionMonitor>
    implements SessionInfo
{
    private final boolean _isSessionStart;
    private final boolean _authenticated;
    
    private final long _lastAccessTime;
    private long _loginTime;
    
    
    /**
     * Builds an end event: isSessionStart is false, so the login time is -1.
     */
    public SessionMonitorEvent(SessionMonitor monitor, BbSession bbSession)
    {
        this(monitor, bbSession, false);
    }
   
    public SessionMonitorEvent(SessionMonitor monitor, BbSession bbSession, boolean isSessionStart)
    {
        super(monitor);
        _isSessionStart = isSessionStart;
        _authenticated = bbSession.isAuthenticated();
        _lastAccessTime = bbSession.getLastAccessTimeMillis();
        if (_isSessionStart)
        {
            _loginTime = System.currentTimeMillis();
        }
        else
        {
            _loginTime = -1;
        }
    }

    public boolean isAuthenticated()
    {
        return _authenticated;
    }

    public long getLoginTime()
    {
        return _loginTime;
    }

    public long getLastAccessTime()
    {
        return _lastAccessTime;
    }

    public boolean isSessionStart()
    {
        return _isSessionStart;
    }
    
    /**
     * Gives one line in braces with id, user, authenticated, loginTime and lastAccessed; for an
     * end event loginTime prints as -1.
     */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("{session");
        buf.append(" id="+getSessionId());
        buf.append(" user="+getUserName());
        buf.append(" authenticated="+isAuthenticated());
        buf.append(" loginTime="+getLoginTime());
        buf.append(" lastAccessed="+getLastAccessTime());
        buf.append("}");
        return buf.toString();
    }
}
