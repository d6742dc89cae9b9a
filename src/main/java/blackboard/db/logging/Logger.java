/*
 * Filters messages by verbosity and passes the accepted ones to the subclass's log methods. It
 * also keeps one process-wide instance through static getInstance, setInstance and closeInstance.
 */
package blackboard.db.logging;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A simple service designed for dispensing critical messages to the various configured logging frameworks.
 */
public abstract class Logger
{
  /**
   * An ordered list of verbosity levels
   */
  public static enum Verbosity
  {
    Debug,
    Info,
    Warning,
    Error
  }

  public void error(Throwable t)
  {
    // A message passes when the configured level's ordinal is at or below the message's level. For
    // example, with the level set to Warning, warning and error pass, but info is dropped because
    // Warning compared with Info gives a positive result.
    if(0 >= _loglevel.compareTo(Verbosity.Error))
    {
      log(t);
    }
  }

  public void error(String text)
  {
    if(0 >= _loglevel.compareTo(Verbosity.Error))
    {
      log(text);
    }
  }

  public void warning(String text)
  {
    if(0 >= _loglevel.compareTo(Verbosity.Warning))
    {
      log(text);
    }
  }

  public void info(String text)
  {
    if(0 >= _loglevel.compareTo(Verbosity.Info))
    {
      log(text);
    }
  }

  public void debug(String text)
  {
    if(0 >= _loglevel.compareTo(Verbosity.Debug))
    {
      log(text);
    }
  }

  public void setLoglevel(Verbosity loglevel)
  {
    this._loglevel = loglevel;
  }

  public abstract void log(String text);

  public abstract void log(Throwable t);

  public abstract void startProgress(int max, String label);

  public abstract void setProgress(int value, String label);

  public abstract void stopProgress();

  public abstract void close() throws IOException;

  public abstract OutputStream stream();

  /**
   * The instance is cleared only when close succeeds; on an IOException the error is printed and
   * the instance stays set.
   */
  public static void closeInstance()
  {
    if(null != INSTANCE)
    {
      try
      {
        INSTANCE.close();
        INSTANCE = null;
      }
      catch (IOException ioe)
      {
        System.err.println(ioe.getMessage());
        ioe.printStackTrace(System.err);
      }
    }
  }

  public static Logger getInstance()
  {
    return INSTANCE;
  }

  public static void setInstance(Logger logger)
  {
    INSTANCE = logger;
  }

  /**
   * Any message that is less important than this setting will not be logged
   */
  protected Verbosity _loglevel = Verbosity.Debug;
  private static Logger INSTANCE = null;
}
