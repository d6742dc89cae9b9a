package blackboard.util.singleton;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Runs singleton operations so that, of all JVMs sharing the content folder, only one runs an
 * operation at a time, and only once per interval: the lock is a file of the operation's lock id
 * in the shared content folder, holding the time of the last run.
 */
public class SingletonManager
{
  private static final String LOCK_DIR = "singleton";

  private SingletonManager()
  {
  }

  /**
   * Runs the operation unless another JVM (or thread) runs it now, or it ran less than half an
   * interval ago (the other JVMs' timers firing for the same period).
   *
   * @return whether the operation was run
   */
  public static boolean execute(SingletonOperation op)
  {
    try
    {
      File dir = new File(ConfigurationServiceFactory.getInstance().getSharedContentDir(), LOCK_DIR);
      // The result is not checked, because the folder may already exist. A real failure shows when
      // the file is opened below.
      dir.mkdirs();
      // "rw" opens or creates the lock file, one per lock id.
      RandomAccessFile file = new RandomAccessFile(new File(dir, op.getLockId() + ".lock"), "rw");
      try
      {
        FileLock lock;
        try
        {
          // Returns null at once when another process holds the lock, instead of waiting.
          lock = file.getChannel().tryLock();
        }
        catch (OverlappingFileLockException e)
        {
          lock = null;
        }
        if (lock == null)
        {
          return false;
        }
        try
        {
          long now = System.currentTimeMillis();
          // A new or short file counts as never run (time 0), so the first call runs.
          long lastRun = file.length() >= 8 ? file.readLong() : 0L;
          // Half the interval skips other JVMs' timers for the same period but tolerates drift.
          // With interval 60000, a run 20 s after the last is skipped and one at 45 s goes ahead.
          if (op.getInterval() > 0 && now - lastRun < op.getInterval() / 2)
          {
            return false;
          }
          // The time is written before the operation runs, so a failing run still counts for this
          // interval.
          file.seek(0);
          file.writeLong(now);
          op.execute();
          return true;
        }
        finally
        {
          lock.release();
        }
      }
      finally
      {
        file.close();
      }
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Singleton operation " + op.getLockId() + " failed", e);
      return false;
    }
  }
}
