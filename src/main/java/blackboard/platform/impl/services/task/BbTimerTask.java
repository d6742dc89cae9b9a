package blackboard.platform.impl.services.task;

import java.util.TimerTask;

/**
 * A TimerTask that is handed its TaskDescriptor before being scheduled, so it
 * can read its key, period and properties.
 */
abstract public class BbTimerTask extends TimerTask
{
  /**
   * Called once by TaskDescriptor.getTimerTask, right after the task is instantiated and before it
   * is scheduled.
   */
  abstract public void init(final TaskDescriptor td);

}
