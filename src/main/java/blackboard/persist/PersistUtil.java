package blackboard.persist;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of utility methods for working with persistence logic.
 *
 */
public class PersistUtil
{
	/**
	 * Create a string that can be used to identify this id for use in external 
	 * service calls.
	 * 
	 * @param id Id
	 * @return external string representation of the ID.
	 */
	public static String createExternalIdString(Id id)
	{
		// Produces "className;externalId", the form that generateId(String) parses back.
		return id.getDataType().getName() + ";" + id.toExternalString();
	}
	
	/**
	 * Generates a list of Ids from a comma separated list of Id contents to
	 * which a specific data type can be assumed.
	 * 
	 * @param dataType DataType of ids to generate.
	 * @param commaSepString String representing a comma separated list of Ids.
	 * @return the generated Ids.
	 * @throws PersistenceException 
	 */
	public static List<Id> generateIdsFromCommaSeparatedString(DataType dataType, String commaSepString)
	        throws PersistenceException

	{
		BbPersistenceManager bbPm = PersistenceServiceFactory
        .getInstance().getDbPersistenceManager();
        List<Id> ids = new ArrayList<Id>();
        // There is no trimming and empty parts are kept: "1, 2" passes " 2" to generateId, and a
        // null string throws NullPointerException.
        String[] strIds = commaSepString.split(",");
        for (String strId : strIds)
        {
            ids.add(bbPm.generateId(dataType, strId));
        }
        return ids;
	}
	
    public static List<Id> generateIds(DataType dataType, String[] strIds)
            throws PersistenceException
    {
        BbPersistenceManager bbPm = PersistenceServiceFactory
            .getInstance().getDbPersistenceManager();
        List<Id> ids = new ArrayList<Id>();
        for (String strId : strIds)
        {
        	ids.add(bbPm.generateId(dataType, strId));
        }
        return ids;
    }
    
    /**
     * Generate a list of Ids from an array of external id strings of the form
     * "className;id".
     * 
     * @param strIds
     * @return the generated Ids.
     * @throws PersistenceException
     * @throws IllegalArgumentException when the dataType value of an id string is not a valid class.
     */
	public static List<Id> generateIds(String[] strIds)
        throws IllegalArgumentException, PersistenceException
    {
        List<Id> ids = new ArrayList<Id>();
        for (String strId : strIds)
        {
        	Id theId = generateId(strId);
        	ids.add(theId);
        }
        return ids;
    }
    
    /**
     * Generate an Id from an external id string of the form "className;id".
     * 
     * @param fullId
     * @return the generated Id.
     * @throws PersistenceException
     * @throws IllegalArgumentException when the dataType value of an id string is not a valid class.
     */
	public static Id generateId(String fullId)
        throws IllegalArgumentException, PersistenceException
    {
        BbPersistenceManager bbPm = PersistenceServiceFactory
            .getInstance().getDbPersistenceManager();
        
        try 
        {
        	// Splits at the first ';', so the id part may itself contain ';'. For example,
        	// "a.B;x;y" gives class "a.B" and id "x;y".
        	int nIdx = fullId.indexOf(';');
        	
        	if (nIdx == -1)
        	{
        		throw new IllegalArgumentException("No DataType value found in id string.");
        	}
        	
        	String className = fullId.substring(0, nIdx);
        	String idValue = fullId.substring(nIdx + 1);
        	// This loads the named class through Class.forName, which also runs its static
        	// initializers.
        	DataType dataType = new DataType(Class.forName(className));
        	
            return bbPm.generateId(dataType, idValue);
		} catch (ClassNotFoundException cnfe) 
		{
	    	throw new IllegalArgumentException("DataType value can not be mapped to a valid type.");
		}
        
    }
    
    /**
     * Determine whether saving the target would require an insert, i.e. its
     * "id" value is not a valid id in the current container.
     * @param target
     * @param map
     * @return whether an insert is required
     */
    public static boolean willRequireInsert(Object target, DbObjectMap map)
    {
    	Container container = PersistenceServiceFactory
        .getInstance().getDbPersistenceManager().getContainer();
    	
    	return PersistUtil.willRequireInsert(container, target, map);
    }

    /**
     * Determine whether saving the target would require an insert, i.e. its
     * "id" value is not a valid id in the given container. Any error counts as
     * requiring an insert.
     * @param container
     * @param target
     * @param map
     * @return whether an insert is required
     */
    public static boolean willRequireInsert(Container container, Object target, DbObjectMap map)
    {
    	try
    	{
    		// Any failure, such as a missing "id" field, a non-Id value or a null, counts as
    		// needing an insert.
    		return PersistUtil.willRequireInsert(container, (Id)map.getTargetValue(target, "id"));
    	}
    	catch(Exception e)
    	{
    		return true;
    	}
    }
    
    /**
     * Determine whether the id is not valid in the current container.
     * @param id
     * @return whether an insert is required
     */
    public static boolean willRequireInsert(Id id)
    {
    	Container container = PersistenceServiceFactory
        .getInstance().getDbPersistenceManager().getContainer();
    	
    	return PersistUtil.willRequireInsert(container, id);
    }

    /**
     * Determine whether the id is not valid in the given container. Any error
     * counts as requiring an insert.
     * @param container
     * @param id
     * @return whether an insert is required
     */
    public static boolean willRequireInsert(Container container, Id id)
    {
    	try
    	{
   			return !container.isValidId(id);
    	}
    	catch(Exception e)
    	{
    		// Errors from isValidId, including a null container, count as needing an insert rather
    		// than being reported.
    		return true;
    	}
    }

}
