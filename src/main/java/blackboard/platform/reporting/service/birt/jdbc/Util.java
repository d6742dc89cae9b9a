package blackboard.platform.reporting.service.birt.jdbc;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug log of the report JDBC wrappers; they run inside the report engine, also outside the
 * platform's services (TokenMapper.main), so they log through java.util.logging.
 */
final class Util
{
  private static final Logger LOG = Logger.getLogger("blackboard.platform.reporting.birt.jdbc");

  private Util()
  {
  }

  static void log(String message)
  {
    // At FINE level, messages show only when this logger is set to FINE or lower.
    LOG.log(Level.FINE, message);
  }
}
