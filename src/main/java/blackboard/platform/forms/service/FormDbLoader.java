package blackboard.platform.forms.service;

import blackboard.persist.DataType;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.Form;

import java.sql.Connection;
import java.util.List;

/**
 * Loads Form data from db
 * <strong> Do not rely on the contract. Semantics may change</strong>
 */
public interface FormDbLoader extends Loader
{
    /**
     * Key under which the form loader implementation is registered and found by Default; keep it
     * in step with that registration.
     */
    public static final String TYPE = "FormDbLoader";

    /**
     * Shared handle for Form loaders, built when the interface initialises. The count methods
     * below are declared to throw only PersistenceException, while the single-form lookups may
     * also throw KeyNotFoundException when nothing matches. The list loaders below declare no
     * KeyNotFoundException either, so a caller cannot rely on that exception to tell that no form
     * matched.
     */
    public static final DbLoaderFactory<FormDbLoader> Default = DbLoaderFactory.newInstance(FormDbLoader.class, TYPE);

    /**
     * Loads the form with <strong>formId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * id of the form
     * @return the form
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public Form loadById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the form with <strong>formId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * id of the form
     * @param connection
     * connection to use
     * @return the form
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public Form loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the form with <strong>integrationKey</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param integrationKey
     * integrationKey of the form
     * @return the form
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public Form loadByIntegrationKey(String integrationKey) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the form with <strong>integrationKey</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param integrationKey
     * integrationKey of the form
     * @param connection
     * connection to use
     * @return the form
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public Form loadByIntegrationKey(String integrationKey, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the forms with <strong>entityDataType</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param entityDataType
     * the dataType to search on
     * @return the forms
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public List<Form> loadByEntityDataType(DataType entityDataType) throws PersistenceException;

    /**
     * Loads the forms with <strong>entityDataType</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param entityDataType
     * the dataType to search on
     * @param connection
     * connection to use
     * @return the forms
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public List<Form> loadByEntityDataType(DataType entityDataType, Connection connection) throws PersistenceException;

    /**
     * Loads the forms with <strong>entityDataType</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param entityDataType
     * the dataType to search on
     * @return the forms
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public List<Form> loadAvailableByEntityDataType(DataType entityDataType) throws PersistenceException;

    /**
     * Loads the forms with <strong>entityDataType</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param entityDataType
     * the dataType to search on
     * @param connection
     * connection to use
     * @return the forms
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public List<Form> loadAvailableByEntityDataType(DataType entityDataType, Connection connection) throws PersistenceException;

    /**
     * Loads the forms with <strong>entityDataType</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param entityDataType
     *            The dataType to search on
     * @return the forms
     * @throws PersistenceException
     *             if an error is occurred due to db access
     */
    public List<Form> loadAvailableWORestrictionsByEntityDataType(DataType entityDataType) throws PersistenceException;

    /**
     * Loads the forms with <strong>entityDataType</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param entityDataType
     *            the dataType to search on
     * @param connection
     *            connection to use
     * @return the forms
     * @throws PersistenceException
     *             if an error is occurred due to db access
     */
    public List<Form> loadAvailableWORestrictionsByEntityDataType(DataType entityDataType, Connection connection) throws PersistenceException;

    /**
     * Loads count of forms which use an integration key. Optionally parameterize the search with a scopekey. If parameterized
     * a null scopekey will not match on entries with a scopekey.
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param integrationKey
     * integrationKey of the form
     * @param scopeKey
     * scope key to search on
     * @return the form count
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public int loadCountByIntegrationKey(String integrationKey, String scopeKey) throws PersistenceException;

    /**
     * Loads count of forms with the given title and scope key.
     */
    public int loadCountByTitle(String title, String scopeKey, Connection connection) throws PersistenceException;

    /**
     * Loads count of forms with the given title and scope key.
     */
    public int loadCountByTitle(String title, String scopeKey) throws PersistenceException;

    /**
     * Loads count of forms which use an integration key. Optionally parameterize the search with a scopekey. If parameterized
     * a null scopekey will not match on entries with a scopekey.
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param integrationKey
     * integrationKey of the form
     * @param scopeKey
     * scope key to search on
     * @param connection
     * connection to use
     * @return the form count
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public int loadCountByIntegrationKey(String integrationKey, String scopeKey, Connection connection) throws PersistenceException;
}
