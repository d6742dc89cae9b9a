package blackboard.util;

/**
 * <p>
 * <strong>Counter</strong> a very simple timer for clocking method performance.
 * </p>
 * 
 * 
 */
public class Counter
{
  public Counter()
  {
  }

  public void start()
  {
    _start = System.currentTimeMillis();
  }

  public void stop()
  {
    long end = System.currentTimeMillis();
    // Calling stop without start adds end - (-1), which is about the current epoch time, to the
    // total.
    _total += (end - _start);
    _start = NOT_STARTED;
  }

  /**
   * Total milliseconds divided by 1000, for example 1500 ms gives 1.5.
   */
  public double getTotalSecs()
  {
    long total = getTotal();
    return (total / 1000.0);
  }

  /**
   * Returns the total time spent
   * 
   * @return
   */
  public long getTotal()
  {
    // While running, stop and restart the timer so the total includes the elapsed time without
    // ending the measurement.
    if (_start == NOT_STARTED)
    {
      return _total;
    }

    stop();
    long total = _total; // snapshot this value since it might restart
    start(); // restart timing from now
    return total;
  }

  public boolean isRunning()
  {
    return _start != NOT_STARTED;
  }

  private long _total = 0;
  private long _start = NOT_STARTED;

  private static final long NOT_STARTED = -1;
}
