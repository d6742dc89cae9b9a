/*
 * Declares how portfolio user records are saved and deleted, either by record key or by a user and
 * portfolio pair. Each operation has a form that works on the caller's Connection, and the
 * implementation comes from the Default factory under TYPE.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.portfolio.PortfolioUser;

import java.sql.Connection;

public interface PortfolioUserDbPersister extends Persister
{
  public static final String TYPE = "PortfolioUserDbPersister";

  public static final DbPersisterFactory<PortfolioUserDbPersister> Default =
    DbPersisterFactory.newInstance(PortfolioUserDbPersister.class,
                                   PortfolioUserDbPersister.TYPE);  

  public void persist(PortfolioUser user) throws ValidationException, PersistenceException;
  
  public void persist(PortfolioUser user, Connection connection) throws ValidationException, PersistenceException;

  /**
   * Deletes declare ValidationException as well as PersistenceException.
   */
  public void deleteById(Id portfolioUserId)throws ValidationException,PersistenceException;

  public void deleteById(Id portfolioUserId, Connection connection)throws ValidationException,PersistenceException;

  /**
   * The argument order is user id then portfolio id; swapping them still compiles because both are
   * Id.
   */
  public void deleteByUserIdAndPortfolioId(Id userId, Id portfolioId)throws ValidationException,PersistenceException;

  public void deleteByUserIdAndPortfolioId(Id userId, Id portfolioId, Connection connection)throws ValidationException,PersistenceException;
}
