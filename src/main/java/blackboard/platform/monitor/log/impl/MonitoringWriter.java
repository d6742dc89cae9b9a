package blackboard.platform.monitor.log.impl;

import blackboard.platform.monitor.impl.MonitorUtil;
import blackboard.platform.monitor.log.LogMonitorEventFilter;
import blackboard.platform.monitor.log.LogMonitorServiceFactory;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * In order to get hold of the contents of the access log, we need to intercept all write calls on
 * the access log, and publish them. This is what this class does.
 * <p>
 * It will keep a String buffer around that will contain the data received by the write calls, until
 * a newline character is received. Once the newline character has been received, the buffer is
 * published.
 */
public class MonitoringWriter extends FilterWriter
{
  /**
   * The line separator used by this operating system.
   */
  private static final char[] lineSeparator = System.getProperty("line.separator").toCharArray();

  /**
   * The log monitor.
   */
  private final LogMonitorImpl _monitor;

  /**
   * The buffer. It will be reset when we find the end of a line, and it is published.
   */
  private final StringWriter _buffer = new StringWriter();

  /**
   * Create a new instance with the specified Writer.
   *
   * @param name
   *          the name for this log
   * @param out
   *          the Writer for our output
   */
  public MonitoringWriter(String name, Writer out)
  {
    // Each writer creates and registers its own monitor under the given name, and releases it in
    // close.
    super(out);
    _monitor = new LogMonitorImpl(name, LogMonitorEventFilter.Type.Regex);
    MonitorUtil.initMonitor(_monitor, LogMonitorServiceFactory.getInstance());
  }

  private boolean checkForNewLine()
  {
    StringBuffer buf = _buffer.getBuffer();
    // There is not yet enough text to hold a separator; this also protects the index arithmetic
    // below from going negative.
    if (buf.length() < lineSeparator.length)
    {
      return false;
    }
    // Check if we're at the end of the line, and handle that case
    for (int i = lineSeparator.length; i > 0; i--)
    {
      if (buf.charAt(buf.length() - i) != lineSeparator[lineSeparator.length - i])
      {
        return false;
      }
    }
    return true;
  }

  private void checkBuffer()
  {
    // While the monitor is stopped, completed lines are discarded rather than kept. The
    // published message keeps its trailing separator.
    if (checkForNewLine())
    {
      String message = _buffer.getBuffer().toString();
      // Clear the buffer
      _buffer.getBuffer().setLength(0);
      // Send the line out to the monitor
      if (_monitor.isMonitoring())
      {
        _monitor.handleMessage(message, null, null);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void write(char[] cbuf, int off, int len)
    throws IOException
  {
    // The text reaches the real log first. If that write throws, nothing is buffered or published.
    super.write(cbuf, off, len);
    _buffer.write(cbuf, off, len);
    checkBuffer();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void write(int c)
    throws IOException
  {
    super.write(c);
    _buffer.write(c);
    checkBuffer();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void write(String str, int off, int len)
    throws IOException
  {
    super.write(str, off, len);
    _buffer.write(str, off, len);
    checkBuffer();
  }

  /**
   * Deregister and close the monitor when it is no longer needed.
   */
  @Override
  public void close()
    throws IOException
  {
    try
    {
      super.close();
    }
    finally
    {
      // Runs in finally so the monitor is deregistered even if closing the underlying writer
      // fails; any unfinished partial line is discarded.
      MonitorUtil.closeMonitor(_monitor, LogMonitorServiceFactory.getInstance());
    }
  }
}
