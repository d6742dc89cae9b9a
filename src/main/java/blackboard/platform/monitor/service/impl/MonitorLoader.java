/*
 * Empty marker type implemented by the cache, pool and SQL loaders.
 */
package blackboard.platform.monitor.service.impl;

public interface MonitorLoader
{

}
