package blackboard.platform.monitor;

/**
 * Marker interface for services that provide runtime monitors.
 *
 * @param <T> The base type for all runtime monitors provided by this service
 */
public interface MonitorService<T extends Monitor<?>>
{
}
