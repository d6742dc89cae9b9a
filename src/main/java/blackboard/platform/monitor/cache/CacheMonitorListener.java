package blackboard.platform.monitor.cache;

import blackboard.platform.monitor.MonitorListener;

/**
 * Base interface describing a listener for monitor events dealing with
 * information stored in an EHCache.  Sub-interfaces should provide additional
 * methods specific to the type of data being listened for, and magnitude
 * of the events (overall cache status, individual element event, etc.).
 * 
 * @see CacheStatusListener
 * @see CacheElementListener
 */
public interface CacheMonitorListener extends MonitorListener
{

}
