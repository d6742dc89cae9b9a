package blackboard.platform.monitor;

/**
 * Defines the basic functionality required for "monitoring", meaning, a listener
 * object that is notified of events that occur within a system or state possibly
 * being altered by users.
 * 
 *
 * @param <L> The type of listener callback associated with this monitor
 */
public interface Monitor<L extends MonitorListener>
{
	/**
	 * @return <code>true</code> if this object is actively monitoring events
	 */
	boolean isMonitoring();
	
	/**
	 * @return The number of listeners attached to this object
	 */
	int getNumListeners();
	
	/**
	 * @return The total number of events that have occurred since this object has
	 * started event monitoring
	 */
	long getNumEvents();
	
	/**
	 * Attaches the specified listener to receive event callbacks from this object
	 * 
	 * @param listener The listener to attach
	 */
	void addMonitorListener(L listener);
	
	/**
	 * Removes the specified listener from this object. 
	 * 
	 * @param listener The listener to remove
	 */
	void removeMonitorListener(L listener);
}
