package blackboard.persist.impl;

import blackboard.persist.PersistenceException;

/**
 * This exception indicates that the object to be updated doesn't have a primary
 * key.
 */
public class NullPrimaryKeyException extends PersistenceException
{

  private static final long serialVersionUID = 4123607332976179925L;

  /**
   * Has a fixed message; no detail about the object is carried.
   */
  public NullPrimaryKeyException ()
  {
    super("There is no primary key defined for this object.");
  }

}
