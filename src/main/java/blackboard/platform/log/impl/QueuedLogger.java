package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.log.LogService.Verbosity;
import blackboard.util.PropertiesReader;

import java.util.Vector;

/**
 * Messages are queued here and drained by a consumer through removeNextMessage; the sink owns
 * writing them out.
 */
public class QueuedLogger extends BaseLogger implements FlushableLog
{
  /////////////////////////////////////////////////////////////////////
  //
  //  Simple vector-based queue
  //
  /////////////////////////////////////////////////////////////////////
  private static class Queue
  {
    /**
     * Upper bound in milliseconds that remove waits on an empty queue before returning.
     */
    private static final long BLOCK_TIME = 1000;

    private final Vector<LogEntry> _vector = new Vector<LogEntry>(10);

    private final void add(LogEntry item)
    {
      synchronized(_vector)
      {
        _vector.addElement(item);

        // wake up a waiting remover
        _vector.notify();
      }
    }

    private final LogEntry remove() throws InterruptedException
    {
      synchronized(_vector)
      {
        // A single timed wait, not a loop: after a wakeup or the one-second timeout the caller may
        // still get null and is expected to poll again.
        if(_vector.isEmpty())
        {
          // go to sleep for a bit...unless the wakeup method was
          // called
          _vector.wait(BLOCK_TIME);
        }

        // in either event, see if we have any
        // deal with it
        LogEntry item = null;
        if(!_vector.isEmpty())
        {
          item = _vector.firstElement();

          if(null == item)
          {
            System.out.println("null item in remove");
          }
          else
          {
            // Removes the first element under the same lock that read it, keeping FIFO order.
            _vector.removeElement(item);
          }
        }

        return item;
      }
    }

    private final int size()
    {
      return _vector.size();
    }
  }

  /**
   * Reference to the contained queue class
   */
  private final Queue _logQueue;

  private final LogSink _sink;

  private final PropertiesReader _logDefProps;

  private final BbLocale _locale;

  private boolean _copyToConsole;

  private boolean _closed;

  private boolean _paused;

  /**
   * Constructor creates the queue instance and initializes the log sink.
   * 
   * @param logDefProps
   *          the PropertiesReader which specifies this log
   * @param configService
   *          the configuration service to use
   * @param locale
   *          The locale to use when formatting messages
   * @throws InitializationException
   *           if the logger something required is not setup correctly
   */
  public QueuedLogger(String name, LogSink sink, PropertiesReader logDefProps,
      ConfigurationService configService, BbLocale locale) throws InitializationException
  {
    super(name);
    
    _sink = sink;
    _logDefProps = logDefProps;
    _logQueue = new Queue();
    _locale = locale;
    // Console copy is read once at construction; later property changes have no effect.
    _copyToConsole = _logDefProps.getBooleanProperty("copyToConsole");
    _closed = false;
    _paused = false;

    // A missing verbosity property falls back to the default; surrounding whitespace is trimmed
    // before parsing.
    String verbosityParam = _logDefProps.getProperty("verbosity", Verbosity.DEFAULT.toExternalString()).trim();

    setVerbosityLevel(Verbosity.fromExternalString(verbosityParam));
    
    setLogFileName(_logDefProps.getProperty("logFile"));

    // The sink is initialised last, after verbosity and file name are set, since it receives this
    // logger.
    _sink.initLogSink(this, _logDefProps, configService);
  }

  @Override
  protected void doLogMessage(String message)
  {
    doLogMessage(message, null);
  }

  @Override
  protected void doLogMessage(String message, Throwable error)
  {
    LogEntry entry = new LogEntry(message, _locale, error);
    // Timestamps are switched off only for the console line and restored before queuing, so the
    // sink's copy keeps its timestamp setting.
    boolean ts = entry._useTimestamps;
    entry._useTimestamps = false;
    
    // After close, messages still appear on the console, marked as closed, but are never queued.
    if(_closed)
    {
      System.out.println(entry.toString() + " (log closed)");
    }
    else if(_copyToConsole)
    {
      System.out.println(entry.toString());
    }
    
    entry._useTimestamps = ts;

    if(!_closed)
    {
      addEntry(entry);
    }
  }

  protected void addEntry(LogEntry entry)
  {
    _logQueue.add(entry);
  }

  @Override
  public void flush()
  {
    _sink.flush();
  }

  @Override
  public boolean isOpen()
  {
    return !_closed;
  }

  @Override
  public void open() throws InitializationException
  {
    // Once closed, the logger cannot be opened again.
    if(_closed)
    {
      throw new InitializationException(
          "Log implementation doesn't support being reopened");
    }
    
    _sink.start();
  }
  
  @Override
  public void close()
  {
    // Flush before stop so queued entries are written before the sink halts.
    _sink.flush();
    
    _sink.stop();
    
    // Only after this are new messages diverted to the console.
    _closed = true;
  }

  /**
   * Pause and unpause must alternate; repeating either throws instead of stopping or restarting
   * the sink twice.
   */
  public void pause() throws InitializationException
  {
    if(_paused)
    {
      throw new InitializationException(
          "Logger for " + _logFile + " was already paused");
    }
    
    _sink.flush();
    _sink.stop();
    
    _paused = true;
  }
  
  public void unpause() throws InitializationException
  {
    if(!_paused)
    {
      throw new InitializationException(
          "Logger for " + _logFile + " was not paused");
    }
    
    // The sink is reinitialised before restarting so it can open a fresh file after the old one
    // was moved.
    _sink.initialize();
    _sink.start();
    
    _paused = false;
  }
  
  /**
   * Returns the number of messages held in the blocking queue.
   * 
   * @return the number of messages waiting to log
   */
  public int numMessagesInQueue()
  {
    return _logQueue.size();
  }

  /**
   * Blocks until the next LogMessage is available, or until
   * <code>BLOCK_TIME</code> milliseconds. Returns the next LogMessage,
   * or null if the queue is empty.
   * 
   * @return the next LogMessage, or null if the queue was empty
   * @throws InterruptedException
   *           if interrupted while waiting
   */
  public LogEntry removeNextMessage() throws InterruptedException
  {
    return _logQueue.remove();
  }
}
