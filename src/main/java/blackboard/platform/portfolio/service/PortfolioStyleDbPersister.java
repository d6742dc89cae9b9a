/*
 * Declares the write operations for PortfolioStyle records: storing a style, copying one, and
 * deleting one by Id, each with and without a caller-supplied Connection. Default is a
 * DbPersisterFactory built from this interface class and TYPE.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.portfolio.PortfolioStyle;

import java.sql.Connection;

public interface PortfolioStyleDbPersister extends Persister {
    void persist(PortfolioStyle style) throws ValidationException, PersistenceException;

    void persist(PortfolioStyle style, Connection connection) throws ValidationException, PersistenceException;

    /**
     * Takes only the source Id, not a style object, so the caller gets the copied style only from
     * the return value.
     */
    PortfolioStyle copy(Id sourceId) throws ValidationException, PersistenceException;

    PortfolioStyle copy(Id sourceId, Connection connection) throws ValidationException, PersistenceException;

    void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

    void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

    String TYPE = "PortfolioStyleDbPersister";
    /**
     * This initializer refers to TYPE by name, so TYPE has to remain declared before it.
     */
    DbPersisterFactory<PortfolioStyleDbPersister> Default = DbPersisterFactory.newInstance(PortfolioStyleDbPersister.class, TYPE);
}
