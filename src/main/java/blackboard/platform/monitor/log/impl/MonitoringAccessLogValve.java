package blackboard.platform.monitor.log.impl;

import java.io.PrintWriter;

import org.apache.catalina.valves.AccessLogValve;

/**
 * Access log valve whose output is also published to the "access" log monitor.
 */
public class MonitoringAccessLogValve extends AccessLogValve
{
  /**
   * Create the directory, if necessary, and open the log file.
   */
  @Override
  protected synchronized void open()
  {
    // The writer can be null after opening; it is wrapped only when present, so every access-log
    // line is written to both the file and the "access" monitor.
    super.open();
    // Wrap the PrintWriter so that the logging requests are funneled through to a
    // MonitoringWriter.
    if (this.writer != null)
    {
      this.writer = new PrintWriter(new MonitoringWriter("access", this.writer));
    }
  }
}
