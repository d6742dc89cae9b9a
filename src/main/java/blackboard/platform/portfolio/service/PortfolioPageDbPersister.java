package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.portfolio.PortfolioPage;

import java.sql.Connection;

/**
 * Interface for DB Persister for PortfolioPages.
 */
public interface PortfolioPageDbPersister extends Persister
{
  /**
   * Store the supplied PortfolioPage.
   *
   * @param ppage PortfolioPage to be stored
   * @throws ValidationException
   * @throws PersistenceException
   */
  void persist(PortfolioPage ppage)
    throws ValidationException, PersistenceException;

  /**
   * Store the supplied PortfolioPage using the Connection passed
   *
   * @param ppage The PortfolioPage to be stored
   * @param connection The DB connection using which the insert is to be done
   * @throws ValidationException
   * @throws PersistenceException
   */
  void persist(PortfolioPage ppage, Connection connection)
    throws ValidationException, PersistenceException;
  
  /**
   * Deletes a PortfolioPage by Id.
   *
   * @param id Id of the PortfolioPage to delete
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a PortfolioPage by Id.
   * @param id Id of the PortfolioPage to delete
   * @param connection The DB connection used to perform the delete
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteById(Id id, Connection connection)
    throws KeyNotFoundException, PersistenceException;
 

 /** 
  * Copies the portfolio page
  *
  * @param source
  *        The portfolio page being copied from
  * @param allowExistingPages
  *        Whether existing pages are allowed
  * @throws PersistenceException
  * @throws ValidationException
  */
   
  PortfolioPage copy(PortfolioPage source, boolean allowExistingPages)
  throws ValidationException, PersistenceException;

 /** 
  * Copies the portfolio page using the Connection passed
  *
  * @param source
  *        The portfolio page being copied from
  * @param allowExistingPages
  *        Whether existing pages are allowed
  * @param connection
  *        The DB connection used to perform the copy
  * @throws PersistenceException
  * @throws ValidationException
  */
   
  PortfolioPage copy(PortfolioPage source, boolean allowExistingPages, Connection connection)
  throws ValidationException, PersistenceException;
  
  /** The type name for this persister implementation.  This is used by the
   * factory to request this specific persister implementation. */
  String TYPE = "PortfolioPageDbPersister";
  
  /** Persister interface to use when Persisting PortfolioPage 
   */
  public static final DbPersisterFactory<PortfolioPageDbPersister> Default =
    DbPersisterFactory.newInstance(PortfolioPageDbPersister.class,
        TYPE);
  }
