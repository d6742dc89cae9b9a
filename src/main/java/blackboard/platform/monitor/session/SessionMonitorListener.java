package blackboard.platform.monitor.session;

import blackboard.platform.monitor.MonitorListener;

/**
 * Exactly one of these methods runs per event, chosen by the event's start flag.
 */
public interface SessionMonitorListener extends MonitorListener
{

    /**
     * Called when a session is created.
     */
    public void sessionCreated(SessionMonitorEvent sessionMonitorEvent);
    
    /**
     * Called when a session is destroyed.
     */
    public void sessionEnded(SessionMonitorEvent sessionMonitorEvent);

}
