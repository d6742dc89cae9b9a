/*
 * Declares a PersistenceException subtype that passes only its message to the parent, so callers
 * can catch this condition on its own.
 */
package blackboard.platform.evidencearea.service;

import blackboard.persist.PersistenceException;

public class EaHasProxiesException extends PersistenceException
{
  /**
   * Constructor
   */
  public EaHasProxiesException(String message)
  {
    super(message);
  }
}
