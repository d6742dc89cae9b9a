/*
 * Holds one log message with an optional Throwable and renders it as a line of text: an optional
 * timestamp, the message, and the Throwable's stack trace, joined by " - ". Only the
 * three-argument constructor turns timestamps on; it records the creation time and a locale that,
 * when set, formats that time in place of the pattern formatter.
 */
package blackboard.platform.log.impl;

import blackboard.platform.intl.BbLocale;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;

public class LogEntry
{
    public boolean _custom = true;
    public boolean _useTimestamps = true;
    
    private final String _message;

    private Throwable _error;
    private long _timestamp;

    private BbLocale _locale;

    public boolean _timestampRaw = false;
    public String _timestampFormat = "yyyy-MM-dd HH:mm:ss";
    public java.util.Date dt = new java.util.Date();
    /**
     * Built once from the default pattern when the entry is created.
     */
    public SimpleDateFormat _timestampFormatter = new SimpleDateFormat(_timestampFormat);

    public LogEntry(String message, BbLocale locale, Throwable error)
    {
        _message = message;
        _error = error;
        _timestamp = System.currentTimeMillis();
        _locale = locale;
    }

    public LogEntry(String message)
    {
        _message = message;
        // Timestamps are off here, so _timestamp stays 0 and is never printed.
        _useTimestamps = false;
    }

    public LogEntry(String message, Throwable t)
    {
        _message = message;
        _error = t;
        _useTimestamps = false;
    }

    public String toString()
    {
        // Example with timestamps on in raw mode: message "x", a Throwable and a timestamp of 1234
        // ms give "1234 - x - " followed by the stack trace.
        StringBuffer val = new StringBuffer();

        if (_useTimestamps)
        {
            formatTimestamp(_timestamp, val);
            val.append(" - ");
        }

        if (_message != null)
            val.append(_message);

        if (_error != null)
        {
            val.append(" - ");
            val.append(throwableToString(_error));
        }

        return val.toString();
    }

    private static String throwableToString(Throwable t)
    {
        if (t == null)
            return "<no exception>";

        StringWriter sw = new StringWriter();
        PrintWriter w = new PrintWriter(sw);
        t.printStackTrace(w);

        // For a ServletException the root cause's stack trace is appended after a header line in
        // the same text.
        if (t instanceof ServletException)
        {
            Throwable cause = ((ServletException) t).getRootCause();
            if (cause != null)
            {
                String rootmsg = "Root cause of ServletException:";
                w.println(rootmsg);
                cause.printStackTrace(w);
            }
        }
        w.flush();

        return sw.toString();
    }

    public void setTimestampFormat(String value)
    {
        // "msec" in any letter case switches to raw epoch milliseconds; any other value turns raw
        // mode off and is stored as the pattern reported by getTimestampFormat.
        if (value.equalsIgnoreCase("msec"))
        {
            _timestampRaw = true;
        }
        else
        {
            _timestampRaw = false;
            _timestampFormat = value;
        }
    }

    public String getTimestampFormat()
    {
        if (_timestampRaw)
            return "msec";
        return _timestampFormat;
    }

    protected String formatTimestamp(long msec)
    {
        StringBuffer buf = new StringBuffer();
        formatTimestamp(msec, buf);
        return buf.toString();
    }

    static FieldPosition position = new FieldPosition(1);

    protected void formatTimestamp(long msec, StringBuffer buf)
    {
        if (!_useTimestamps)
            return;

        // Order of precedence: raw milliseconds first, then the locale's medium date and time,
        // then the pattern formatter.
        if (_timestampRaw)
        {
            buf.append(Long.toString(msec));
            return;
        }

        java.util.Date d = new java.util.Date(msec);

        if (_locale != null)
        {
            // use the locale's date/time formatting
            String localizedDateTime = _locale.formatDateTime(d, BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);

            buf.append(localizedDateTime);
        }
        else
        {
            _timestampFormatter.format(d, buf, position);
        }
    }
}
