/*
 * Listener that writes each session start and end to standard output as one line: a fixed prefix
 * followed by the event's text form.
 */
package blackboard.platform.monitor.session.impl;

import blackboard.platform.monitor.session.SessionMonitorEvent;
import blackboard.platform.monitor.session.SessionMonitorListener;

public class DummySessionMonitorListener implements SessionMonitorListener
{
    public void sessionCreated(SessionMonitorEvent sessionMonitorEvent)
    {
        System.out.println("[RVD] Session created: "+sessionMonitorEvent.toString()); 
    }

    public void sessionEnded(SessionMonitorEvent sessionMonitorEvent)
    {
        System.out.println("[RVD] Session ended: "+sessionMonitorEvent.toString()); 
    }
}
