package blackboard.persist;

import blackboard.data.BbObject;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is the base class for all Id types. An Id carries two pieces of information:
 * <ol>
 * <li><b>Container</b>: The Container instance that the Id is bound to.</li>
 * <li><b>DataType</b>: The type of the object that the Id identifies.</li>
 * </ol>
 * Both are compared by value, using their equals methods.
 */
public abstract class Id
    implements Comparable<Id>
{
    /**
     * Specifies the Container that owns the Id.
     */
    private Container _container = null;

    /**
     * Specifies the DataType that the Id maps from.
     */
    private DataType _dataType = null;

    /**
     * Singleton value representing an Id that is explicitly not set.
     */
    public static final Id UNSET_ID = new UnsetId();

    /**
     * Constructor. the Container and DataType can not be null.
     */
    protected Id(Container container, DataType dataType)
    {
        if (container == null || dataType == null)
        {
            throw new NullPointerException("Container and DataType are required values and can not be null");
        } 
        else
        {
            _container = container;
            _dataType = dataType;
        }
    }
    
    /**
     * Constructor. the DataType can not be null.
     */
    protected Id(DataType dataType)
    {
        if (dataType == null)
        {
            throw new NullPointerException("DataType is a required value and can not be null");
        } 
        else
        {
            // A container-less Id fails matchesContainer against every container until
            // setContainer is called.
            _container = null;
            _dataType = dataType;
        }
    }

    /**
     * Get whether the ID has been set.
     * 
     * @return Whether the ID has been set.
     */
    abstract public boolean isSet();

    /**
     * Get whether the Id has been set. Alias of isSet.
     * 
     * @return whether valid.
     */
    public boolean getIsSet()
    {
        return isSet();
    }

    /**
     * Ensure that this Id has been set or else throw a KeyNotFoundException.
     * 
     * @throws KeyNotFoundException
     *             if not valid.
     */
    final public void assertIsSet()
            throws KeyNotFoundException
    {
        if (!isSet())
        {
            throw new KeyNotFoundException("Id not set");
        }
    }

    /**
     * Ensure that this Id is of the specified data type or else throw an
     * exception.
     * 
     * @param targetDataType
     *            DataType to validate.
     * 
     * @throws KeyNotFoundException
     *             Thrown if this Id does not have the specified data type.
     */
    final public void assertMatchesDataType(DataType targetDataType)
            throws KeyNotFoundException
    {
        if (!matchesDataType(targetDataType))
        {
            throw new KeyNotFoundException("Id of type " + _dataType
                    + " does not match expected type: " + targetDataType);
        }
    }

    /**
     * Ensure that this Id is bound to the specified Container or else throw an
     * exception.
     * 
     * @param targetContainer
     *            Container to validate.
     * 
     * @throws KeyNotFoundException
     *             Thrown if this Id is not bound to the specified Container.
     */
    final public void assertMatchesContainer(Container targetContainer)
            throws KeyNotFoundException
    {
        if (!matchesContainer(targetContainer))
        {
            throw new KeyNotFoundException("Id with container " + _container
                    + " does not match expected container: " + targetContainer);
        }
    }

    /**
     * Determine if this Id has the same DataType by comparing its DataType with
     * the DataType of the suppiled Id.
     * 
     * @param id
     *            The Id to use as the basis of comparison.
     * 
     * @return True if this Id has the same DataType as the supplied Id, false
     *         otherwise.
     */
    public boolean hasSameDataType(Id id)
    {
        return matchesDataType(id.getDataType());
    }

    /**
     * Determine if the Container of this Id the same as the suppiled Id.
     * 
     * @param id
     *            The Id to use as the basis of comparison.
     * 
     * @return True if this Id has the same Container as the supplied Id, false
     *         otherwise.
     */
    public boolean hasSameContainer(Id id)
    {
        return matchesContainer(id.getContainer());
    }

    /**
     * Get whether this Id has the specified DataType.
     * 
     * @param targetDataType
     *            DataType to compare against.
     * 
     * @return Whether the Id and targetDateType are exactly the same.
     */
    public boolean matchesDataType(DataType targetDataType)
    {
        if (targetDataType != null)
        {
            // This is equals on the target side, so a null _dataType still gives false rather than
            // throwing.
            return targetDataType.equals(_dataType);
        } 
        else
        {
            return false;
        }
    }

    /**
     * Get whether this Id is bound to the specified Container. Uses
     * Container.equals to compare values.
     * 
     * @param targetContainer
     *            Container to compare against.
     * 
     * @return Whether the Id and targetContainer are exactly the same.
     */
    public boolean matchesContainer(Container targetContainer)
    {
        // note: container objects need to be singleton objects for
        // this match to work, otherwise the container object needs to
        // know how to perform a deep compare
        return (null != _container && _container.equals(targetContainer));
    }

    /**
     * Get the container that this Id is bound to.
     * 
     * @return The container for this Id.
     */
    public Container getContainer()
    {
        return _container;
    }

    /**
     * Set the container that this Id is bound to
     * 
     * @param container
     */
    public void setContainer(Container container)
    {
        if (container == null)
        {
            throw new NullPointerException(
                    "Container is a required value and can not be null");
        }
        _container = container;
    }

    /**
     * Get the DataType of this Id.
     * 
     * @return The DataType of this Id.
     */
    public DataType getDataType()
    {
        return _dataType;
    }

    /**
     * Set the DataType of this Id.
     * 
     * @param dataType
     */
    public void setDataType(DataType dataType)
    {
        if (dataType == null)
        {
            throw new NullPointerException(
                    "DataType is a required value and can not be null");
        }
        _dataType = dataType;
    }

    /**
     * Retrieves whether two Ids are the same.
     * 
     * @return Returns true if two Ids are the same; false if it is not.
     */
    @Override
    public abstract boolean equals(Object obj);

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract int compareTo(Id obj) throws ClassCastException;

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract int hashCode();

    /**
     * Sub Id's should override this method to format the "external"
     * stringified version of this Id object.
     * 
     * @return The stringified version of the Id
     */
    public abstract String toExternalString();

    /**
     * Get the stringified version of the key that this Id object describes. Equivalent of toExternalString.
     * 
     * @return The stringified version of the Id
     */
    public String getExternalString()
    {
    	return toExternalString();
    }

    /**
     * Get a string representation of this Id.
     * 
     * @return The stringified version of the Id
     */
    @Override
    public abstract String toString();

    /**
     * Creates a new Id with a specific DataType.
     * 
     * @param dataType
     *            The data type of the data class to associate with the key.
     * 
     * @return A new SequenceId object.
     */
    public static Id newId(DataType dataType)
    {
    	return new SequenceId(dataType);
    }

    /**
     * Is a valid Id object
     * 
     * @param id
     * @return whether valid.
     */
    public static boolean isValid(Id id)
    {
        // isSet is checked before the DataType; a null id gives false and never reaches isSet.
        return (id != null && id.isSet() && id.getDataType() != null);
    }

    /**
     * Is a valid and set PkId object
     * 
     * @param id
     * @return whether valid.
     */
    public static boolean isValidPkId(Id id)
    {
        return (isValid(id) && id instanceof PkId);
    }

    /**
     * Factory method to generate an Id from the two Id specific components, the
     * type and the key value.
     * 
     * @param dataType
     *            Type to use.
     * @param strKey
     *            Key value to use.
     * 
     * @return The new id if it can be successfully generated.
     * 
     * @throws PersistenceException
     */
    public static Id generateId(DataType dataType, String strKey)
            throws PersistenceException
    {
        BbPersistenceManager bbPm = PersistenceServiceFactory
                .getInstance().getDbPersistenceManager();
        return bbPm.generateId(dataType, strKey);
    }

    /**
     * Factory method to generate a list of Id objects from a list of Id Strings and a DataType
     * 
     * @param dataType
     *            Type to use.
     * @param strKeys
     *            List of Ids in String format.
     * 
     * @return A list of Id objects.
     * 
     * @throws PersistenceException
     */
    public static List<Id> generateIds(DataType dataType, List<String> strKeys)
            throws PersistenceException
    {
        if (strKeys == null || strKeys.isEmpty())
        {
                // This shared empty list cannot be modified; callers that add to the result must
                // copy it first.
                return Collections.emptyList();
        }    
        BbPersistenceManager bbPm = PersistenceServiceFactory
            .getInstance().getDbPersistenceManager();
        List<Id> ids = new ArrayList<Id>();
        for (String id : strKeys)
        {
            ids.add(bbPm.generateId(dataType, id));
        }
        return ids;
    }

    /**
     * Convenience method to generate an Id from the fingerprint
     * integer components.
     * 
     * @param dataType
     *            Type to use.
     * @param nKey1
     *            First fingerprint integer
     * @param nKey2
     *            Second fingerprint integer
     * 
     * @return The new id if it can be successfully generated.
     * 
     * @throws PersistenceException
     */
    public static Id generateId(DataType dataType, int nKey1, int nKey2)
            throws PersistenceException
    {
        BbPersistenceManager bbPm = PersistenceServiceFactory
            .getInstance().getDbPersistenceManager();
        return bbPm.generateId(dataType, nKey1, nKey2);
    }

    /**
     * Convenience method to generate an Id from the identifier
     * integer.
     * 
     * @param dataType
     *            Type to use.
     * @param nKey1
     *            Value to use
     * 
     * @return The new id if it can be successfully generated.
     * 
     * @throws PersistenceException
     */
    public static Id generateId(DataType dataType, int nKey1)
            throws PersistenceException
    {
        BbPersistenceManager bbPm = PersistenceServiceFactory
            .getInstance().getDbPersistenceManager();
        return bbPm.generateId(dataType, nKey1);
    }

    /**
     * Retrieve the BbObject associated with this Id.
     * 
     * @return The BbObject associated with this Id.
     * 
     * @throws PersistenceException
     */
    final public BbObject load() throws PersistenceException
    {
    	// Subclasses whose loadObject returns something other than a BbObject make this throw
    	// ClassCastException.
    	return (BbObject)loadObject();
    }    
    
	/**
	 * Retrieve the object this Id identifies. Not supported by this base class.
	 * 
	 * @return The retrieved object associated with this Id.
	 * 
	 * @throws PersistenceException
	 */
    public Object loadObject() throws PersistenceException
    {
        throw new PersistenceException("The current Id type can not be directly loaded.");
    }

}
