/*
 * Prints each SQL execution event to standard output with its elapsed milliseconds and statement
 * text; error events also print the exception's stack trace.
 */
package blackboard.platform.monitor.db.impl;

import blackboard.platform.monitor.db.SQLExecutionEvent;
import blackboard.platform.monitor.db.SQLExecutionListener;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Simple listener implementation to log received events on the console.
 *
 */
public class DummySQLExecutionListener implements SQLExecutionListener
{
  public void sqlErrorOccurred(SQLExecutionEvent event)
  {
    System.out.println("[RVD] The following SQL got executed in " + event.getElapsedTime() + "ms: " + event.getSQL());
    System.out.println("[RVD] It threw the following SQL error:");
    StringWriter writer = new StringWriter();
    // The stack trace is captured into a string so it prints as one prefixed message; getError()
    // is non-null here because ConnectionMonitorImpl sends only events carrying an error to this
    // method.
    event.getError().printStackTrace(new PrintWriter(writer));
    System.out.println("[RVD] " + writer.toString());
  }

  public void sqlExecuted(SQLExecutionEvent event)
  {
    System.out.println("[RVD] The following SQL got executed in " + event.getElapsedTime() + "ms: " + event.getSQL());
  }
}
