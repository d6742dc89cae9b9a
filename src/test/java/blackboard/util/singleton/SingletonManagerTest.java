/*
 * Runs one SingletonOperation twice in a row and counts how many times its execute runs.
 */
package blackboard.util.singleton;

import static org.junit.Assert.assertEquals;

import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A singleton operation runs once per interval, on one JVM.
 */
public class SingletonManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void operationRunsOnlyOnceWithinItsInterval() throws Exception
  {
    // A lock id unique to this run.
    final String lockId = "p1.test." + System.nanoTime();
    final int[] runs = new int[1];
    SingletonOperation op = new SingletonOperation()
    {
      public String getLockId()
      {
        return lockId;
      }

      public int getInterval()
      {
        // The interval is long enough that the second call falls inside it.
        return 3600000;
      }

      public void execute()
      {
        runs[0]++;
      }
    };
    SingletonManager.execute(op);
    SingletonManager.execute(op);
    // The second call within the interval must not run execute again.
    assertEquals(1, runs[0]);
  }
}
