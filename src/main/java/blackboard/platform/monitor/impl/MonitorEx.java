/*
 * Adds a close operation to Monitor for shutting a monitor down.
 */
package blackboard.platform.monitor.impl;

import blackboard.platform.monitor.Monitor;
import blackboard.platform.monitor.MonitorListener;

public interface MonitorEx<L extends MonitorListener> extends Monitor<L>
{
  /**
   * Closes the monitor.
   */
  void close();
}
