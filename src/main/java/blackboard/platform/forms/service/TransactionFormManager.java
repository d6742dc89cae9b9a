package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.Form;

import java.sql.Connection;
import java.util.List;

/**
 * A manager class containing businesses logic for forms. The methods in this class do not contain manual transaction management.
 * The implementation must delegate/call other transactional managers passing the same database connection. The methods in this
 * class also can take a database connection. The implementation must not manually begin or commit transactions.
 */
public interface TransactionFormManager
{

    /**
     * Loads a form with an <code>Id</code>
     *
     * @param formId the Id of the form to return.
     * @throws blackboard.persist.KeyNotFoundException
     * @throws blackboard.persist.PersistenceException
     * @return the form.
     */
    Form loadFormById(Id formId, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads a form with an integration key
     *
     * @param integrationkey the unique integration key of the form to return.
     * @throws blackboard.persist.KeyNotFoundException
     * @throws blackboard.persist.PersistenceException
     * @return the form.
     */
    Form loadFormByIntegrationKey(String integrationkey, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the available forms that are available and can be attached to the given <code>dataType</code>.
     *
     * @param dataType the data type that the forms will be attached to.
     * @throws blackboard.persist.PersistenceException
     * @throws blackboard.persist.KeyNotFoundException
     * @return the forms
     */
    List<Form> loadAvailableForms(DataType dataType, Connection connection) throws PersistenceException, KeyNotFoundException;

    /**
     * Loads all existing forms that can be associated with the given <code>dataType</code>.
     *
     * @param dataType the data type that the forms will be attached to.
     * @throws blackboard.persist.PersistenceException
     * @throws blackboard.persist.KeyNotFoundException
     * @return the forms
     */
    List<Form> loadAllForms(DataType dataType, Connection connection) throws PersistenceException, KeyNotFoundException;

    /**
     * Persists a form. Before invoking this method, the caller must ensure the following:
     * 1. The form has to be attached to a data type for which it will be used.
     * 2. The <code>applyRestrictions</code> property of the form must be set, if the form uses restrictions. In this case, restrictions must
     * be set before persisting the form.
     *
     * @param form the form to persist.
     * @throws blackboard.persist.PersistenceException
     * @throws blackboard.data.ValidationException
     */
    void persistForm(Form form, Connection connection) throws PersistenceException, ValidationException;

    /**
     * Make a deep copy of <code>form</code> using the provided title, description and integration key
     * <br/> The caller must still invoke the <code>persistForm</code> method to save the copy.
     * @param form the form to copy
     * @param title the title of the copied form.
     * @param description the description of the copied form  OPTIONAL
     * @param integrationKey the integrationKey of the copied form OPTIONAL
     * @throws blackboard.persist.PersistenceException
     * @throws blackboard.data.ValidationException
     * @return the copy of the original with ids set to zero.
     */
    Form copyForm(Form form, String title, String description, String integrationKey, Connection connection) throws PersistenceException, ValidationException;

    /**
     * Remove a form.  Validate the form to be deleted is not related to any Steps. If there is any, the deletion
     * should be denied
     *
     * @param form the form to delete.
     * @throws blackboard.persist.PersistenceException
     * @throws blackboard.data.ValidationException
     */
    void removeForm(Form form, Connection connection) throws PersistenceException, ValidationException;

}
