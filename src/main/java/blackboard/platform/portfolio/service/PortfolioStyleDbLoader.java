/*
 * Declares the read operations for PortfolioStyle records and also for PortfolioLayout records,
 * which are loaded through this same interface. Each lookup or listing comes with and without a
 * caller-supplied Connection. Every method, the list methods included, declares
 * KeyNotFoundException. Default is the DbLoaderFactory for this interface, keyed by TYPE.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioLayout;
import blackboard.platform.portfolio.PortfolioStyle;

import java.sql.Connection;
import java.util.List;

public interface PortfolioStyleDbLoader extends Loader {
   PortfolioStyle loadById(Id id) throws KeyNotFoundException, PersistenceException;

   PortfolioStyle loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

   List<PortfolioStyle> loadAll() throws KeyNotFoundException, PersistenceException;

   List<PortfolioStyle> loadAll(Connection connection) throws KeyNotFoundException, PersistenceException;

   /**
    * Layouts are served by the style loader; the single-layout lookup by Id follows below.
    */
   List<PortfolioLayout> getAllPortfolioLayouts() throws KeyNotFoundException, PersistenceException;

   List<PortfolioLayout> getAllPortfolioLayouts(Connection connection) throws KeyNotFoundException, PersistenceException;

   PortfolioLayout getPortfolioLayoutById(Id layoutId) throws KeyNotFoundException, PersistenceException;

   PortfolioLayout getPortfolioLayoutById(Id layoutId, Connection connection) throws KeyNotFoundException, PersistenceException;

   String TYPE = "PortfolioStyleDbLoader";
   /**
    * The initializer names TYPE, so TYPE must stay declared above this line.
    */
   DbLoaderFactory<PortfolioStyleDbLoader> Default = DbLoaderFactory.newInstance(PortfolioStyleDbLoader.class, TYPE);
}
