/*
 * Declares the read operations for PortfolioRole records: lookup by Id, a full listing, and a
 * listing by portfolio Id. Each has a twin that also takes a Connection supplied by the caller.
 * Default is the DbLoaderFactory for this interface, keyed by TYPE.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioRole;

import java.sql.Connection;
import java.util.List;

public interface PortfolioRoleDbLoader extends Loader {
   /**
    * Only the by-Id lookups declare KeyNotFoundException; the list methods declare just
    * PersistenceException.
    */
   PortfolioRole loadById(Id id) throws KeyNotFoundException, PersistenceException;

   PortfolioRole loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

   List<PortfolioRole> loadAll() throws PersistenceException;

   List<PortfolioRole> loadAll(Connection connection) throws PersistenceException;

   List<PortfolioRole> loadByPortfolioId(Id portfolioId) throws PersistenceException;

   List<PortfolioRole> loadByPortfolioId(Id portfolioId, Connection connection) throws PersistenceException;

   String TYPE = "PortfolioRoleDbLoader";
   /**
    * The initializer names TYPE, so TYPE must stay declared above this line.
    */
   DbLoaderFactory<PortfolioRoleDbLoader> Default = DbLoaderFactory.newInstance(PortfolioRoleDbLoader.class, TYPE);
}
