package blackboard.db;

import java.sql.SQLException;

/**
 * This Exception is thrown when a database operation violates one of the
 * database constraints. The nested exception can be extracted via a call to
 * getNextException()
 * 
 */
public class ConstraintViolationException extends SQLException
{

  public ConstraintViolationException(String msg)
  {
    super(msg);
  }

  /**
   * Keeps only the nested message; when the cause is an SQLException it is also chained as the
   * next exception so callers can inspect it.
   */
  public ConstraintViolationException(Throwable nestedException)
  {
    super(nestedException.getMessage());
    if (nestedException instanceof SQLException) {
      setNextException((SQLException) nestedException);
    }
  }

  public ConstraintViolationException(String msg, Exception nestedException)
  {
    // The message joins both texts with ". ", e.g. "Insert failed" and "dup key" give "Insert
    // failed. dup key".
    super(msg + ". " + nestedException.getMessage());
    if (nestedException instanceof SQLException) {
      setNextException((SQLException) nestedException);
    }
  }
}
