package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.forms.FormAssociation;

import java.sql.Connection;

/**
 * Persists FormAssociation data to db
 * <strong> Do not rely on the contract. Semantics may change</strong>
 */
public interface FormAssociationDbPersister extends Persister
{
    /**
     * Registration key for the persister implementation that Default resolves; renaming it breaks
     * that lookup unless the registration changes too.
     */
    public static final String TYPE = "FormAssociationDbPersister";

    /**
     * Single shared factory for FormAssociation persisters; the overloads without a Connection
     * open their own, while the Connection overloads let a caller keep deletes and persists inside
     * one transaction.
     */
    public static final DbPersisterFactory<FormAssociationDbPersister> Default = DbPersisterFactory.newInstance(FormAssociationDbPersister.class, TYPE);

    /**
     * Deletes the formAssociation with <strong>formAssociationId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * the formAssociation id
     * @param connection
     * connection to use
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Deletes the formAssociation with <strong>formAssociationId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * the formAssociation id
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * Deletes the formAssociations with <strong>formId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param formId
     * the formAssociation formId
     * @param connection
     * connection to use
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void deleteByFormId(Id formId, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Deletes the formAssociations with <strong>formId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param formId
     * the formAssociation formId
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void deleteByFormId(Id formId) throws KeyNotFoundException, PersistenceException;

    /**
     * Persist
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param formAssociation
     * the formAssociation
     * @param connection
     * connection to use
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void persist(FormAssociation formAssociation, Connection connection) throws ValidationException, PersistenceException;

    /**
     * Persist
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param formAssociation
     * the formAssociation
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void persist(FormAssociation formAssociation) throws ValidationException, PersistenceException;
}
