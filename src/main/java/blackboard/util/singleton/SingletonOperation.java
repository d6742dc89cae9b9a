package blackboard.util.singleton;

/**
 * Work that SingletonManager runs on one JVM at a time, at most once per interval.
 */
public interface SingletonOperation
{
  /**
   * @return the name of the lock the JVMs share for this work
   */
  public String getLockId();

  /**
   * @return the interval in milliseconds within which the work runs only once (0: no limit)
   */
  public int getInterval();

  /**
   * Exceptions thrown here are logged by SingletonManager. The run still counts for the interval.
   */
  public void execute() throws Exception;
}
