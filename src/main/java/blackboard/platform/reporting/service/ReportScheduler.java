package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportingException;

import java.util.Calendar;

/**
 * This class provides the methods to create and schedule the report to be executed asynchronously.
 */
public interface ReportScheduler
{
  /**
   * Perform the requested report
   * 
   * @param preport the parameterized report instance
   * @return the report
   * @throws ReportingException re
   */
  public abstract Report createScheduledReport(ParameterizedReport preport)
    throws ReportingException;

  /**
   * Create / Schedule the report 
   * 
   * @param preport the parameterized report instance
   * @return the report
   * @throws ReportingException re
   */
  public abstract Report schedule(ParameterizedReport preport)
    throws ReportingException;

  /**
   * Execute an already scheduled report
   * 
   * @param reportId the batch job associated with this report to be executed
   * @return the report
   * @throws ReportingException re
   */
  public abstract Report execute(Id reportId) throws ReportingException;

  /**
   * Get the execution window
   * 
   * @return the report execution window.
   * @throws ReportingException re
   */
  public abstract ExecutionWindow getExecutionWindow() throws  ReportingException;

  /**
   * Sets the execution window
   *
   * @param window the new executation window
   * @throws ReportingException re
   */
  public abstract void setExecutionWindow(ExecutionWindow window) throws  ReportingException;

  /**
   * A daily time-of-day window in which scheduled reports may run. Instances are immutable after
   * construction.
   */
  public static class ExecutionWindow {
    private Calendar _startTime = null;
    private long _duration = 0L;
    /**
     * This is one day in milliseconds, and it is the largest duration the constructor keeps.
     */
    public static final long MAX_DURATION = 86400000L;

    /**
     * Constructor
     * 
     * @param startTime
     * @param duration
     */
    public ExecutionWindow(Calendar startTime, long duration) {
      // The start is stored as a time of day only, so the window repeats every day, whatever date
      // the caller passed in.
      _startTime = normalizeDate(startTime);
      // The duration is capped at one day in milliseconds (24 * 60 * 60 * 1000 = 86400000). A
      // negative value is not raised to zero, and it yields a window that never matches.
      _duration = Math.min(duration, MAX_DURATION);  // Adjust the duration to be within the max bounds
    }

    /**
     * Returns the start time
     * 
     * @return the normalized start time
     */
    public Calendar getStartTime() {
      return _startTime;
    }

    /**
     * Return the duration (in ms).  The max bounds of the duration is MAX_DURATION
     * 
     * @return the duration in ms
     */
    public long getDuration() {
      return _duration;
    }
    
    /**
     * Determines if now is in the execution wndow.
     * 
     * @return whether now is in the execution window
     * @throws ReportingException
     */
    public static final boolean isNowInWindow() throws ReportingException {
      // Every call asks the factory for a fresh scheduler and reads the window from it, so a
      // window set through setExecutionWindow takes effect on the next check without any caching
      // here.
      ExecutionWindow window = ReportSchedulerFactory.getInstance().getExecutionWindow();      
      // The current time is normalized the same way as the stored start, so both are times of day
      // on the same cleared base date and can be compared directly.
      long now = normalizeDate(Calendar.getInstance()).getTimeInMillis();
      long startTime = window.getStartTime().getTimeInMillis();
      long duration = window.getDuration();

      // Both bounds are exclusive, so the exact start instant and the exact end instant count as
      // outside. Example: start 22:00:00 and duration 7200000 ms gives a window from 22:00:00 to
      // 24:00:00. The sum may pass midnight, so a window starting at 23:00 with a 2
      // hour duration also matches times from 00:00 to 01:00 by checking now one day later.
      if ( ( now > startTime &&  now < (startTime + duration) )
           || ( (now + MAX_DURATION) > startTime && (now + MAX_DURATION) < (startTime + duration) ) ) {
        return true;
      }
      return false;
    }
    
    
    /**
     * Normalizes a date by removing all the day information.
     * 
     * @param cal
     * @return a calendar holding only the time of day
     */
    private static final Calendar normalizeDate(Calendar cal)
    {
      // clear() resets every field to its default, so the returned value holds only hour, minute
      // and second on the calendar's base date. Milliseconds are dropped, so instants within the
      // same second compare equal.
      Calendar newCal = Calendar.getInstance();
      newCal.clear();
      // Set hrs
      newCal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));

      // minutes
      newCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));

      // seconds
      newCal.set(Calendar.SECOND, cal.get(Calendar.SECOND));
      return newCal;
    }
  }
}
