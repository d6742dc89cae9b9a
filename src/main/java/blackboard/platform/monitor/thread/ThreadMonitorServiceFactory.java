/*
 * Returns one ThreadMonitorServiceImpl built at class initialization, which creates and registers
 * its own ThreadMonitorImpl.
 */
package blackboard.platform.monitor.thread;

import blackboard.platform.monitor.thread.impl.ThreadMonitorServiceImpl;

public class ThreadMonitorServiceFactory
{
  public static final ThreadMonitorService getInstance() { return _instance;}

  private final static ThreadMonitorService _instance = new ThreadMonitorServiceImpl();
}
