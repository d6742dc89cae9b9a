package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.forms.Form;

import java.sql.Connection;

/**
 * Persists Form data to the db
 * <strong> Do not rely on the contract. Semantics may change</strong>
 */
public interface FormDbPersister extends Persister
{
    /**
     * Registration key that Default uses to locate the Form persister; it must match the
     * registered name.
     */
    public static final String TYPE = "FormDbPersister";

    /**
     * Shared factory for Form persisters. The deleteById overloads below remove the form together
     * with everything associated with it, so pass a caller-owned Connection when that removal has
     * to commit or roll back with other work.
     */
    public static final DbPersisterFactory<FormDbPersister> Default = DbPersisterFactory.newInstance(FormDbPersister.class, TYPE);

    /**
     * Persists a form to db
     *
     * @param form
     * that is to be saved.
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void persist(Form form) throws ValidationException, PersistenceException;

    /**
     * Persists a form to db with a given connection
     *
     * @param form
     * that is to be saved.
     * @param connection
     * the connection to use
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void persist(Form form, Connection connection) throws ValidationException, PersistenceException;

    /**
     * deletes a form from the db.
     *
     * <strong>WARNING The form and everything associated with it will be deleted.</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * the id of the form being deleted.
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * deletes a form from the db.
     *
     * <strong>WARNING The form and everything associated with it will be deleted.</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * the id of the form being deleted.
     * @param connection
     * Database connection to use
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;
}
