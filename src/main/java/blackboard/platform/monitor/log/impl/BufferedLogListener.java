package blackboard.platform.monitor.log.impl;

import blackboard.platform.monitor.log.LogMonitorEvent;
import blackboard.platform.monitor.log.LogMonitorListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Accumulates the message log data from the latest 100K of logged messages in memory.
 */
public class BufferedLogListener implements LogMonitorListener
{
  /**
   * The maximum size of the log buffer in characters.
   */
  private static final int MAX_BUFFER_SIZE = 100 * 1024;

  /**
   * Used to format the timestamps of the log events.
   */
  private final static SimpleDateFormat FORMAT = new SimpleDateFormat();

  /**
   * Returns the log buffer.
   * 
   * @return the buffer containing the latest log messages
   */
  public StringBuffer getBuffer()
  {
    return _buffer.getBuffer();
  }

  /**
   * Checks whether the buffer is too long, and truncates it accordingly.
   */
  private void truncateBuffer()
  {
    // If the buffer is too long, then truncate it
    if (_buffer.getBuffer().length() > MAX_BUFFER_SIZE)
    {
      // Drops the oldest characters so only the last MAX_BUFFER_SIZE remain. For example, a length
      // of 102500 deletes the first 2100 characters, leaving 102400.
      _buffer.getBuffer().delete(0, _buffer.getBuffer().length() - MAX_BUFFER_SIZE);
    }
  }

  /**
   * The format is shared by every instance and SimpleDateFormat is not thread-safe, so concurrent
   * calls can garble timestamps.
   */
  private void writeTimestamp(LogMonitorEvent event)
  {
    // Prefix the buffered message with the formatted timestamp
    _pw.print(FORMAT.format(new Date(event.getTimestamp())));
    _pw.print(" - ");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void errorLogged(LogMonitorEvent event)
  {
    writeTimestamp(event);
    // Write the text of the event
    _pw.println(event.getMessage());
    // Write the exception (if available)
    if (event.getThrowable() != null)
    {
      // Stack traces are written into the same buffer, so a single large trace can push earlier
      // messages out when the buffer is truncated.
      event.getThrowable().printStackTrace(_pw);
    }
    // Truncation runs after the whole entry is written, so the buffer may briefly exceed the
    // limit, and the cut can fall in the middle of an entry.
    truncateBuffer();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void messageLogged(LogMonitorEvent event)
  {
    writeTimestamp(event);
    // Write the text of the event
    _pw.println(event.getMessage());
    truncateBuffer();
  }

  /**
   * The string buffer that stores the log event messages for later retrieval.
   */
  private final StringWriter _buffer = new StringWriter();

  /**
   * The writer we use for rendering log messages and stack traces as strings.
   */
  private final PrintWriter _pw = new PrintWriter(_buffer);
}
