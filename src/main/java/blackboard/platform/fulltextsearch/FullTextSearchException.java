/*
 * Unchecked exception for full-text search failures; each constructor hands its message and cause
 * to RuntimeException.
 */
package blackboard.platform.fulltextsearch;

public class FullTextSearchException extends RuntimeException
{
  public FullTextSearchException()
  {
    super();
  }

  public FullTextSearchException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public FullTextSearchException(String message)
  {
    super(message);
  }

  public FullTextSearchException(Throwable cause)
  {
    super(cause);
  }
}
