package blackboard.platform.monitor;

import java.util.EventListener;

/**
 * Marker interface required to flag a listener as operating in a monitor. Monitor
 * listeners are typically used to enhance runtime awareness of various happenings
 * in a given service when they occur in the service itself. The service must
 * propagate events to the listeners registered in runtime, and may pass arbitrary
 * objects to the listener when said events occur.
 * <br><br>
 * Most monitors have an associated "event" type which must be posted to the
 * listener when said events occur.
 * 
 *
 */
public interface MonitorListener extends EventListener
{
  // marker interface
}
