/*
 * Declares the write operations for PortfolioRole records: storing a role and deleting one by Id,
 * each with and without a caller-supplied Connection. Default is a DbPersisterFactory built from
 * this interface class and TYPE.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.portfolio.PortfolioRole;

import java.sql.Connection;

public interface PortfolioRoleDbPersister extends Persister {
   void persist(PortfolioRole role) throws ValidationException, PersistenceException;

   void persist(PortfolioRole role, Connection connection) throws ValidationException, PersistenceException;

   void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

   void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

   String TYPE = "PortfolioRoleDbPersister";
   /**
    * This initializer refers to TYPE by name, so TYPE has to remain declared before it.
    */
   DbPersisterFactory<PortfolioRoleDbPersister> Default = DbPersisterFactory.newInstance(PortfolioRoleDbPersister.class, TYPE);
}
