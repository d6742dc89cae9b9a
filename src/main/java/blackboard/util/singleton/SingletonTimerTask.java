package blackboard.util.singleton;

import blackboard.platform.impl.services.task.BbTimerTask;
import blackboard.platform.impl.services.task.TaskDescriptor;

/**
 * A timer task whose work (execute) runs through SingletonManager: on one JVM only, once per
 * period of the task.
 */
public abstract class SingletonTimerTask extends BbTimerTask implements SingletonOperation
{
  private final String _lockId;
  private int _interval = 0;

  public SingletonTimerTask(String lockId)
  {
    _lockId = lockId;
  }

  @Override
  public void init(TaskDescriptor td)
  {
    // The task period becomes the interval. No period means 0, so every firing may run, still one
    // JVM at a time.
    _interval = td.getPeriod() == null ? 0 : td.getPeriod().intValue();
  }

  @Override
  public void run()
  {
    // The result is ignored. A skipped run just waits for the next firing.
    SingletonManager.execute(this);
  }

  public String getLockId()
  {
    return _lockId;
  }

  public int getInterval()
  {
    return _interval;
  }
}
