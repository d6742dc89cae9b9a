package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.forms.Instructions;

import java.sql.Connection;

/**
 * Persists Instructions data to db
 * <strong> Do not rely on the contract. Semantics may change</strong>
 */
public interface InstructionsDbPersister extends Persister
{
    /**
     * Key under which the Instructions persister is registered and looked up by Default.
     */
    public static final String TYPE = "InstructionsDbPersister";

    /**
     * Shared factory for Instructions persisters. deleteByStepId removes by owning step rather
     * than by id, so it can affect several rows; use the Connection overload to keep that inside
     * the caller's transaction.
     */
    public static final DbPersisterFactory<InstructionsDbPersister> Default = DbPersisterFactory.newInstance(InstructionsDbPersister.class, TYPE);

    /**
     * Persists an instructions to the db.
     *
     * @param instructions
     *            to save
     * @throws PersistenceException
     *             if an error is occurred due to db access
     */
    public void persist(Instructions instructions) throws ValidationException, PersistenceException;

    /**
     * Persists an instructions to db with a given <strong>connection</strong>.
     *
     * @param instructions
     * to save
     * @param connection
     * db Connection to use
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void persist(Instructions instructions, Connection connection) throws ValidationException, PersistenceException;

    /**
     * Deletes an instructions from the db with <strong>instructionsId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * id of the instructions
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * Deletes an instructions from the db with <strong>instructionsId</strong>
     * and a given <strong>connection</strong>.
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * id of the instructions
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Deletes an instructions from the db with <strong>stepId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param stepId
     * the id of the step
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void deleteByStepId(Id stepId) throws KeyNotFoundException, PersistenceException;

    /**
     * Deletes an instructions from the db with <strong>stepId</strong>
     * and a given <strong>connection</strong>.
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param stepId
     * the id of the step
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void deleteByStepId(Id stepId, Connection connection) throws KeyNotFoundException, PersistenceException;
}
