package blackboard.platform.forms.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.FormAssociation;

import java.sql.Connection;
import java.util.List;

/**
 * Loads FormAssociation data from db
 * <strong> Do not rely on the contract. Semantics may change</strong>
 */
public interface FormAssociationDbLoader extends Loader
{
    /**
     * Lookup key tying Default to its registered implementation; it has to match the name used at
     * registration, or Default cannot resolve a loader.
     */
    public static final String TYPE = "FormAssociationDbLoader";

    /**
     * Created once per class load and shared by every caller; obtain FormAssociation loaders
     * through this handle so the registered implementation, not a hard-coded class, is used.
     */
    public static final DbLoaderFactory<FormAssociationDbLoader> Default = DbLoaderFactory.newInstance(FormAssociationDbLoader.class, TYPE);

    /**
     * Loads the formAssociation with <strong>formAssociationId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * id of the formAssociation
     * @return the formAssociation
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public FormAssociation loadById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the formAssociation with <strong>formAssociationId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * id of the formAssociation
     * @param connection
     * connection to use
     * @return the formAssociation
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public FormAssociation loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the formAssociations with <strong>formId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param formId
     * the form id
     * @return the formAssociations
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public List<FormAssociation> loadByFormId(Id formId) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the formAssociations with <strong>formId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param formId
     * the form id
     * @param connection
     * connection to use
     * @return the formAssociations
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public List<FormAssociation> loadByFormId(Id formId, Connection connection) throws KeyNotFoundException, PersistenceException;
}
