package blackboard.platform.monitor;

/**
 * A special type of monitor which propagates one or more types of events to
 * listeners upon occurrence.
 * 
 *
 * @param <L> The listener interface type which processes events from this monitor
 */
public interface SingletonMonitor<L extends MonitorListener> extends Monitor<L>
{
  // marker
}
