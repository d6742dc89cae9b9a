/*
 * Turns session lifecycle calls into events for registered listeners. The handle methods build an
 * event only while monitoring is on and pass it, with the listener list, to the monitor support.
 * fireEvent delivers one event to one listener, choosing the callback by the event's start flag.
 */
package blackboard.platform.monitor.session.impl;

import blackboard.platform.monitor.impl.AbstractMonitor;
import blackboard.platform.monitor.session.SessionMonitor;
import blackboard.platform.monitor.session.SessionMonitorEvent;
import blackboard.platform.monitor.session.SessionMonitorListener;
import blackboard.platform.session.BbSession;

public class SessionMonitorImpl extends AbstractMonitor<SessionMonitorEvent, SessionMonitorListener> implements SessionMonitor
{

   
    
    @Override
    public void fireEvent(SessionMonitorEvent e, SessionMonitorListener l)
    {
        if (e.isSessionStart())
        {
            l.sessionCreated(e);
        } else 
        {
            l.sessionEnded(e);
        }
    }

    public void handleSessionStarted(BbSession session)
    {
        // Checking first skips building an event, and reading the session, when nobody is
        // monitoring.
        if (getMonitorSupport().isMonitoring())
        {
            SessionMonitorEvent event = new SessionMonitorEvent(this, session, true);
            getMonitorSupport().fireEvent(event, getMonitorSupport().getListeners());
        }
    }

    public void handleSessionEnded(BbSession session)
    {
        if (getMonitorSupport().isMonitoring())
        {
            // The two-argument constructor marks this as an end event, so its login time is -1.
            SessionMonitorEvent event = new SessionMonitorEvent(this, session);
            getMonitorSupport().fireEvent(event, getMonitorSupport().getListeners());
        }
    }
}
