package blackboard.platform.forms.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.Instructions;

import java.sql.Connection;
import java.util.List;

/**
 * Loads Instructions data from db
 * <strong> Do not rely on the contract. Semantics may change</strong>
 */
public interface InstructionsDbLoader extends Loader
{
    /**
     * Lookup key for the Instructions loader implementation; Default only resolves while this
     * matches the registered name.
     */
    public static final String TYPE = "InstructionsDbLoader";

    /**
     * Shared handle for Instructions loaders, created at class initialisation; loadByStepId
     * returns a list because one step can hold more than one instructions entry.
     */
    public static final DbLoaderFactory<InstructionsDbLoader> Default = DbLoaderFactory.newInstance(InstructionsDbLoader.class, TYPE);

    /**
     * Loads the instructions with <strong>instructionsId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * id of the instructions
     * @return the instructions
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public Instructions loadById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the instructions with <strong>instructionsId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * id of the instructions
     * @param connection
     * connection to use
     * @return the instructions
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public Instructions loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the instructions with <strong>stepId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param stepId
     * stepId of the instructions
     * @return the instructions
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public List<Instructions> loadByStepId(Id stepId) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the instructions with <strong>stepId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param stepId
     * stepId of the instructions
     * @param connection
     * connection to use
     * @return the instructions
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public List<Instructions> loadByStepId(Id stepId, Connection connection) throws KeyNotFoundException, PersistenceException;
}
