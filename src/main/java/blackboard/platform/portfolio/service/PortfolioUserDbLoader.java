/*
 * Declares lookups of portfolio user records: by record key, all records, by portfolio, by
 * portfolio and user together, and by user with an owner flag. Each lookup has a variant that runs
 * on a caller-supplied Connection, and the implementation is resolved through the Default factory
 * under TYPE.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioUser;

import java.sql.Connection;
import java.util.List;

public interface PortfolioUserDbLoader extends Loader
{
  public static final String TYPE = "PortfolioUserDbLoader";

  public static final DbLoaderFactory<PortfolioUserDbLoader> Default =
    DbLoaderFactory.newInstance(PortfolioUserDbLoader.class,
                                   PortfolioUserDbLoader.TYPE);  
  
  /**
   * Only the lookups by record key declare KeyNotFoundException; the other lookups declare only
   * PersistenceException.
   */
  public PortfolioUser loadById(Id portfolioUserId)throws KeyNotFoundException,PersistenceException;

  public PortfolioUser loadById(Id portfolioUserId, Connection connection)throws KeyNotFoundException,PersistenceException;

  public List<PortfolioUser> loadAll()   throws PersistenceException;

  public List<PortfolioUser> loadAll(Connection con) throws PersistenceException;

  public List<PortfolioUser> loadByPortfolioId(Id portfolioId)   throws PersistenceException;

  public List<PortfolioUser> loadByPortfolioId(Id portfolioId, Connection con) throws PersistenceException;

  /**
   * Takes the portfolio id first and the user id second, the reverse of the persister's
   * deleteByUserIdAndPortfolioId.
   */
  public PortfolioUser loadByPortfolioIdAndUserId(Id portfolioId, Id userId) throws PersistenceException;

  public PortfolioUser loadByPortfolioIdAndUserId(Id portfolioId, Id userId, Connection con) throws PersistenceException;

  public List<PortfolioUser> loadByUserIdAndType(Id userId,boolean isOwner )   throws PersistenceException;

  public List<PortfolioUser> loadByUserIdAndType(Id userId,boolean isOwner , Connection con) throws PersistenceException;
}
