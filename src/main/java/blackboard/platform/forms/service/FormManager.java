package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.Form;

import java.util.List;

/**
 * A manager class containing businesses logic for forms. The methods in this class manually managed transaction but depends on
 * the functionality of no other managers to complete the transaction. It then can use the same database connection.
 * The method signatures themselves do not require a database connection because they may be executed
 * standalone.
 */
public interface FormManager
{

    /**
     * Loads a form with an <code>Id</code>
     *
     * @param formId the Id of the form to return.
     * @throws blackboard.persist.KeyNotFoundException
     * @throws blackboard.persist.PersistenceException
     * @return the form.
     */
    Form loadFormById(Id formId) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads a form with an integration key
     *
     * @param integrationkey the unique integration key of the form to return.
     * @throws blackboard.persist.KeyNotFoundException
     * @throws blackboard.persist.PersistenceException
     * @return the form.
     */
    Form loadFormByIntegrationKey(String integrationkey) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the available forms that are available and can be attached to the given <code>dataType</code>.
     *
     * @param dataType the data type that the forms will be attached to.
     * @throws blackboard.persist.PersistenceException
     * @throws blackboard.persist.KeyNotFoundException
     * @return the forms
     */
    List<Form> loadAvailableForms(DataType dataType) throws PersistenceException, KeyNotFoundException;

    /**
     * Loads all existing forms that can be associated with the given <code>dataType</code>.
     *
     * @param dataType the data type that the forms will be attached to.
     * @throws blackboard.persist.PersistenceException
     * @throws blackboard.persist.KeyNotFoundException
     * @return the forms
     */
    List<Form> loadAllForms(DataType dataType) throws PersistenceException, KeyNotFoundException;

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
    void persistForm(Form form) throws PersistenceException, ValidationException;

    /**
     * Remove a form.  Validate the form to be deleted is not related to any Steps. If there is any, the deletion
     * should be denied
     *
     * @param form the form to delete.
     * @throws blackboard.persist.PersistenceException
     * @throws blackboard.data.ValidationException
     */
    void removeForm(Form form) throws PersistenceException, ValidationException;

    /**
     * Make a deep copy of <code>form</code> using a default title, description and integration key.  The caller must still invoke the
     * <code>persistForm</code> method to save the copy.
     *
     * All of the methods in this class depend on the functionality of no other managers to complete the transaction. They can use the
     * same connection so they don't need to pass one.
     *
     * @param form the form to copy
     * @throws blackboard.persist.PersistenceException
     * @throws blackboard.data.ValidationException
     * @return the copy of the original with ids set to zero.
     */
    @Deprecated
    Form copyForm(Form form) throws PersistenceException, ValidationException;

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
    Form copyForm(Form form, String title, String description, String integrationKey) throws PersistenceException, ValidationException;

    /**
     * Return <code>form</code> populated with the Blackboard default form settings.
     *
     * All of the methods in this class depend on the functionality of no other managers to complete the transaction. They can use the
     * same connection so they don't need to pass one.
     *
     * @param form the form to populate
     * @throws blackboard.persist.PersistenceException
     * @throws blackboard.data.ValidationException
     * @return the populated copy of the original.
     */
    Form populateDefaultForm(Form form) throws PersistenceException, ValidationException;
}
