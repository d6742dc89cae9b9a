package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.forms.Step;

import java.sql.Connection;

/**
 * Persists Step data to db
 * <strong> Do not rely on the contract. Semantics may change</strong>
 */
public interface StepDbPersister extends Persister
{
    /**
     * Lookup key for the Step persister implementation resolved by Default.
     */
    public static final String TYPE = "StepDbPersister";

    /**
     * Shared factory for Step persisters; the Connection overloads let a step be saved or deleted
     * in the same transaction as its form.
     */
    public static final DbPersisterFactory<StepDbPersister> Default = DbPersisterFactory.newInstance(StepDbPersister.class, TYPE);

    /**
     * Persists a step to the db.
     *
     * @param step
     * to save
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void persist(Step step) throws ValidationException, PersistenceException;

    /**
     * Persists a step to db with a given <strong>connection</strong>.
     *
     * @param step
     * to save
     * @param connection
     * db Connection to use
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void persist(Step step, Connection connection) throws ValidationException, PersistenceException;

    /**
     * Deletes a step from the db with <strong>stepId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * id of the step
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * Deletes a step from the db with <strong>stepId</strong>
     * and a given <strong>connection</strong>.
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * id of the step
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;
}
