/*
 * Declares the write operations for PortfolioPass records: storing a pass and deleting one by Id,
 * each offered with and without a caller-supplied Connection. Default is a DbPersisterFactory
 * built from this interface class and TYPE.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.portfolio.PortfolioPass;

import java.sql.Connection;

public interface PortfolioPassDbPersister extends Persister {
   void persist(PortfolioPass pass) throws ValidationException, PersistenceException;

   void persist(PortfolioPass pass, Connection connection) throws ValidationException, PersistenceException;

   void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

   void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

   String TYPE = "PortfolioPassDbPersister";
   /**
    * This initializer refers to TYPE by name, so TYPE has to remain declared before it.
    */
   DbPersisterFactory<PortfolioPassDbPersister> Default = DbPersisterFactory.newInstance(PortfolioPassDbPersister.class, TYPE);
}
