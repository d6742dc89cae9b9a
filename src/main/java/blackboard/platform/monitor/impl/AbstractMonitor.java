/*
 * Supplies a monitor's listener bookkeeping by forwarding every Monitor call to one
 * MonitorSupport, which it builds with itself as the event handler. Subclasses implement
 * fireEvent(event, listener) to deliver one event to one listener. MonitorSupport calls that
 * method for each listener that passes filtering, on a background thread by default.
 */
package blackboard.platform.monitor.impl;

import blackboard.platform.monitor.MonitorEvent;
import blackboard.platform.monitor.MonitorListener;

public abstract class AbstractMonitor<E extends MonitorEvent<?>, L extends MonitorListener> implements MonitorEx<L>, MonitorSupport.EventHandler<E, L>
{
  public AbstractMonitor()
  {
    // The no-argument form chooses asynchronous delivery, so subclasses that use it get their own
    // single-thread executor.
    this(true);
  }

  public AbstractMonitor(boolean async)
  {
    _support = new MonitorSupport<E, L>(this, async);
  }

  /**
   * @see blackboard.platform.monitor.Monitor#isMonitoring()
   */
  @Override
  public boolean isMonitoring()
  {
    return getMonitorSupport().isMonitoring();
  }

  /**
   * @see blackboard.platform.monitor.impl.MonitorEx#close()
   */
  @Override
  public void close()
  {
    getMonitorSupport().close();
  }

  /**
   * @see blackboard.platform.monitor.Monitor#getNumListeners()
   */
  @Override
  public int getNumListeners()
  {
    return getMonitorSupport().numListeners();
  }

  /**
   * @see blackboard.platform.monitor.Monitor#getNumEvents()
   */
  @Override
  public long getNumEvents()
  {
    return getMonitorSupport().numEvents();
  }

  /**
   * @see blackboard.platform.monitor.Monitor#addMonitorListener(blackboard.platform.monitor.MonitorListener)
   */
  @Override
  public void addMonitorListener(L listener)
  {
    getMonitorSupport().addMonitorListener(listener);
  }

  /**
   * @see blackboard.platform.monitor.Monitor#removeMonitorListener(blackboard.platform.monitor.MonitorListener)
   */
  @Override
  public void removeMonitorListener(L listener)
  {
    getMonitorSupport().removeMonitorListener(listener);
  }

  public MonitorSupport<E, L> getMonitorSupport()
  {
    return _support;
  }

  /**
   * Assigned in the constructor; subclasses fire events through it, and every Monitor method above
   * reads it through getMonitorSupport.
   */
  protected MonitorSupport<E, L> _support;
}
