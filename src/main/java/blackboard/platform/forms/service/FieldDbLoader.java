package blackboard.platform.forms.service;

import blackboard.persist.DataType;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.Field;

import java.sql.Connection;
import java.util.List;

/**
 * Loads Field data from db
 * <strong> Do not rely on the contract. Semantics may change</strong>
 */
public interface FieldDbLoader extends Loader
{
    /**
     * This key names the loader implementation that Default resolves, so it must stay unique among
     * loader types and must not be renamed while any registration still refers to it.
     */
    public static final String TYPE = "FieldDbLoader";

    /**
     * Shared factory handle built once when the interface is initialised; callers obtain the
     * loader through it instead of constructing an implementation, so a lookup failure for TYPE
     * shows up on first use.
     */
    public static final DbLoaderFactory<FieldDbLoader> Default = DbLoaderFactory.newInstance(FieldDbLoader.class, TYPE);

    /**
     * Loads the field with <strong>fieldId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * id of the field
     * @return the field
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public Field loadById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the field with <strong>fieldId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param id
     * id of the field
     * @param connection
     * connection to use
     * @return the field
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public Field loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the fields with <strong>stepId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param stepId
     * stepId of the field
     * @return the fields
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public List<Field> loadByStepId(Id stepId) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the fields with <strong>stepId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param stepId
     * stepId of the field
     * @param connection
     * connection to use
     * @return the fields
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public List<Field> loadByStepId(Id stepId, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the fields with <strong>formId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param formId
     * the form id
     * @return the fields
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public List<Field> loadByFormId(Id formId) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the fields with <strong>formId</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param formId
     * the form id
     * @param connection
     * connection to use
     * @return the fields
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public List<Field> loadByFormId(Id formId, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the count of fields which use an attribute with <strong>attributeName</strong>
     * and an <strong>entityDatatype</strong>
     * <strong> Do not rely on the contract. Semantics may change</strong>
     * <br/>
     * properties:
     *
     * @param attributeName
     * The attribute name to search on
     * @param entityDatatype
     * The datatype to search on
     * @param connection
     * connection to use
     * @return the field count
     * @throws PersistenceException
     * if an error is occurred due to db access
     */
    public int loadCountByAttributeNameAndEntityDatatype(String attributeName, DataType entityDatatype, Connection connection) throws PersistenceException;
}
