package blackboard.persist.metadata.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.util.List;

/**
 * This interface will be used for loading things from the {@link SOGEx} table, but not 
 * for loading domain models.  That should be done using DynamicMapDbLoader.
 *
 */
public interface SOGLoaderEx extends Loader
{
  /**
   * May throw KeyNotFoundException for ids with no matching row.
   */
  public <T extends SOGEx> List<T> loadByIdsList( List<Id> ids )
  throws KeyNotFoundException, PersistenceException;

  /**
   * Helper method which does partial title searching.  Always returns a list of dynamic maps, and
   * never returns null.
   * @param title
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public <T extends SOGEx> List<T> loadByPartialTitle( String title ) 
  throws KeyNotFoundException, PersistenceException;
  
  /**
   * Helper method which does title searching.  Always returns a list of dynamic maps, and
   * never returns null.
   * @param partialTitle
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public <T extends SOGEx> List<T> loadByTitle( String partialTitle ) 
  throws KeyNotFoundException, PersistenceException;
  
  /**
   * Same as loadByIdsList, but on the caller's connection and inside its transaction.
   */
  public <T extends SOGEx> List<T> loadByIdsList( List<Id> ids, java.sql.Connection con )
  throws KeyNotFoundException, PersistenceException;

  /**
   * Helper method which does partial title searching.  Always returns a list of dynamic maps, and
   * never returns null.
   * @param title
   * @param con
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public <T extends SOGEx> List<T> loadByPartialTitle( String title, java.sql.Connection con ) 
  throws KeyNotFoundException, PersistenceException;  
  
  /**
   * Helper method which does title searching.  Always returns a list of dynamic maps, and
   * never returns null.
   * @param partialTitle
   * @param con
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public <T extends SOGEx> List<T> loadByTitle( String partialTitle, java.sql.Connection con ) 
  throws KeyNotFoundException, PersistenceException;  
}
