/*
 * Declares the read operations for PortfolioPass records: lookup by Id, a full listing, and a
 * listing by portfolio Id. Each comes in a pair, with and without a caller-supplied Connection.
 * Default is a DbLoaderFactory created from this interface class and the TYPE name, and callers
 * obtain the loader through it.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioPass;

import java.sql.Connection;
import java.util.List;

public interface PortfolioPassDbLoader extends Loader {
   PortfolioPass loadById(Id id) throws KeyNotFoundException, PersistenceException;

   PortfolioPass loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

   List<PortfolioPass> loadAll() throws PersistenceException;

   List<PortfolioPass> loadAll(Connection connection) throws PersistenceException;

   List<PortfolioPass> loadByPortfolioId(Id portfolioId) throws PersistenceException;

   List<PortfolioPass> loadByPortfolioId(Id portfolioId, Connection connection) throws PersistenceException;

   String TYPE = "PortfolioPassDbLoader";
   /**
    * The initializer names TYPE, so TYPE must stay declared above this line.
    */
   DbLoaderFactory<PortfolioPassDbLoader> Default = DbLoaderFactory.newInstance(PortfolioPassDbLoader.class, TYPE);
}
