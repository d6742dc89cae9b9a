package blackboard.platform.forms.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.Step;

import java.sql.Connection;
import java.util.List;

/**
 * Loads Step data from db
 * <strong> Do not rely on the contract. Semantics may change</strong>
 */
public interface StepDbLoader extends Loader
{
    /**
     * Registration key that Default uses to find the Step loader implementation; keep it matched
     * to that registration.
     */
    public static final String TYPE = "StepDbLoader";

    /**
     * Shared handle for Step loaders built once per class load; use the Connection overloads to
     * read steps within a transaction the caller already holds.
     */
    public static final DbLoaderFactory<StepDbLoader> Default = DbLoaderFactory.newInstance(StepDbLoader.class, TYPE);

    /**
     * Loads the step with <strong>stepId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * id of the step
     * @return the step
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public Step loadById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the step with <strong>stepId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * id of the step
     * @param connection
     * connection to use
     * @return the step
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public Step loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the steps with <strong>formId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param formId
     * formId of the step
     * @return the steps
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public List<Step> loadByFormId(Id formId) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the steps with <strong>formId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param formId
     * formId of the step
     * @param connection
     * connection to use
     * @return the steps
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public List<Step> loadByFormId(Id formId, Connection connection) throws KeyNotFoundException, PersistenceException;
}
