/*
 * Immutable, serializable result of converting one LMS user, holding the user name, whether
 * conversion succeeded and a log message, all fixed at construction.
 */
package blackboard.platform.integration.service.impl;

import java.io.Serializable;

/**
 * Transfer-object holding LMS user conversion result information.
 */
public class LmsUserConversionResult implements Serializable
{
  private static final long serialVersionUID = -3434407308356145422L;
  private final String _userName;
  private final boolean _converted;
  private final String _logMessage;

  public LmsUserConversionResult(String userName, boolean converted, String logMessage)
  {
    // All three values are stored as passed, with no checks.
    _userName = userName;
    _converted = converted;
    _logMessage = logMessage;
  }

  public boolean isConverted()
  {
    return _converted;
  }

  public String getLogMessage()
  {
    return _logMessage;
  }

  public String getUserName()
  {
    return _userName;
  }
}
