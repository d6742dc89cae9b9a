package blackboard.persist.impl.mapping;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseDbMarshaller;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbMarshaller;
import blackboard.persist.impl.DbUnmarshaller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/** 
 * Simple implementation of DbObjectMap that expects to 
 * instantiate and populate objects of a specific type.
 *  
 * @see DbObjectMap
 * @see AbstractDbObjectMap 
 */
public class SimpleDbObjectMap extends AbstractDbObjectMap
{
	/**
	 * Physical table name, returned as is by getTableName.
	 */
	protected String _tableName = null;
	protected String _tableAlias = null;
	/**
	 * Class created per row by newObjectInstance; it needs a public no-argument constructor.
	 */
	protected Class<?> _objectClass = null;
	private ValueHandler _valueHandler = null;
	
	/**
	 * Keyed by mapping name; insertion order is kept, so getMappingList and getPrimaryKeyMapping
	 * see mappings in the order they were added.
	 */
	protected LinkedHashMap<String,DbMapping> _mapping = null;
	private ArrayList<UnmarshallingPostProcessing> _unmarshallingPostProcessingList 
		= new ArrayList<UnmarshallingPostProcessing>();
	/**
	 * Set once any LOB mapping is added and never cleared, not even by removeMapping.
	 */
	private boolean _hasLobs = false;
	
/**
 * Create a new SimpleDbObjectMap instance 
 *
 * @param objectClass The Class of object that should be returned
 * by this DbObjectMap.
 * @param strTable The name of the table that this object represents.
 * @param valueHandler Handler used to get and set values on target objects.
 */
	public SimpleDbObjectMap(Class<?> objectClass, String strTable, ValueHandler valueHandler)
	{
		// The alias defaults to an empty string rather than null.
		this(objectClass, strTable, "", valueHandler);
	}
	
	
	/**
	 * Create a new SimpleDbObjectMap instance
	 *
	 * @param objectClass The Class of object that should be returned
	 * by this DbObjectMap.
	 * @param strTable The name of the table that this object represents.
	 * @param strTableAlias The alias to be used whenever this map is used
	 * in an aliased query.
	 * @param valueHandler Handler used to get and set values on target objects.
	 */
	public SimpleDbObjectMap(Class<?> objectClass, String strTable, String strTableAlias, ValueHandler valueHandler)
	{
		_objectClass = objectClass;
		_tableName = strTable;
		_tableAlias = strTableAlias;
		_mapping = new LinkedHashMap<String,DbMapping>();
		_valueHandler = valueHandler;
	}
	
	public String getTableName()
	{
		return _tableName;
	}
	
	protected ValueHandler getValueHandler()
	{
		return _valueHandler;
	}
	
	/**
	 * Gets the alias of the table that represents the underlying
	 * data. 
	 * 
	 * @return Table alias for the underlying data.
	 */
	public String getAliasTableName()
	{
		return _tableAlias;
	}
	
	/**
	 * Constructs a new instance of the 
	 * Plain Old Java Object (POJO) that this map represents.  If 
	 * the needed information is available <strTableAlias> should 
	 * be included in the instantiation process.  This method is NOT to be used to actually
	 * populate the object with column data.  Column to object mapping
	 * should be deferred to the addMapping() methods.
	 * 
	 * 
	 * @param rst Current ResultSet object, in case object determination must be made.
	 * @param strTableAlias Current table alias.  This tableAlias is where data should come from.
	 * @return New instance of the Object
	 * @throws PersistenceException if an error occurs while creating a new
	 *   object instance.
	 * @throws SQLException if an error occurs while creating a new
	 *   object instance.
	 * 
	 */
	public Object newObjectInstance( ResultSet rst, 
									 String strTableAlias )
		throws PersistenceException, SQLException
	{
		try
		{
			// The ResultSet and alias are not consulted here; every row yields the same class. Any
			// constructor failure is wrapped as a PersistenceException.
			return _objectClass.newInstance();
		}
		catch (Exception err)
		{
			throw new PersistenceException( "Could not instantiate object of type: "							
											+ _objectClass + ": " + err.getMessage(), err );
		}			 
	}
	
	
	/**
	 * Adds an ObjectMapping to the internal list of Mappings.
	 * The DbMapping should know how to map between a specific column
	 * and a specific variable in the object.
	 * 
	 * @param am the ObjectMapping object that determines mapping
	 * information for some column and variable.
	 */
	public void addMapping(DbMapping am)
	{
		// Mapping names must be unique; adding a second mapping with an existing name throws
		// instead of replacing the first.
		if( _mapping.containsKey( am.getName() ) )
		{
			throw new RuntimeException("A mapping with same name [" + am.getName() + 
				"]already exists.");
		}
		_mapping.put( am.getName(), am );
		if (am instanceof IDbLobMapping)
			_hasLobs = true; // if at least one lob mapping exists
	}
	
	
	/**
	 * Removes a mapping from the DbObjectMap
	 *
	 * @param strName Name of the mapping to be removed
	 */
	public void removeMapping( String strName )
	{
		DbMapping map = getMapping(strName);
		// Removing an unknown name is a silent no-op.
		if( null != map )
		{
			_mapping.remove(strName);
		}
	}
	
	
	/**
	 * Gets the ObjectMapping object for the given name.
	 * @param strName Name of the field that represents the desired ObjectMapping
	 * @return ObjectMapping that registered on the given name.
	 */
	public DbMapping getMapping( String strName )
	{
		return _mapping.get( strName );
	}

	
	/**
	 * Gets the list of all DbMappings
	 *
	 * @return a list with all mappings in this object map.
	*/
	public List<DbMapping> getMappingList()
	{
		// Returns a copy in insertion order, so changes to the list do not alter this map.
		return new ArrayList<DbMapping>(_mapping.values());
	}
	
	public void addUnmarshallingPostProcessing(UnmarshallingPostProcessing upp)
	{
		_unmarshallingPostProcessingList.add(upp);
	}
	
	public List<UnmarshallingPostProcessing> getUnmarshallingPostProcessing()
	{
		// Returns the live list; changes made through it affect this map.
		return _unmarshallingPostProcessingList;
	}

	/**
	 * Returns a clone of this DbObjectMap instance.
	 */
	@SuppressWarnings("unchecked")
	public Object clone() 
	{
		// The mappings and post-processing lists are copied shallowly, so a clone can add or
		// remove entries on its own while sharing the DbMapping objects themselves.
		SimpleDbObjectMap map = (SimpleDbObjectMap) super.clone();
		map._mapping = (LinkedHashMap<String,DbMapping>) _mapping.clone();
		map._unmarshallingPostProcessingList = (ArrayList<UnmarshallingPostProcessing>) _unmarshallingPostProcessingList.clone();
		
		return map;
	}
	
	public boolean hasLobs ()
	{
		return _hasLobs;
	}
	
	/**
	 * @see blackboard.persist.impl.mapping.DbObjectMap#getMarshaller()
	 */
	public DbMarshaller getMarshaller()
	{
		return new BaseDbMarshaller(this);
	}
	
	public DbUnmarshaller getUnmarshaller() {
    	return new DbBbObjectMapUnmarshaller(this);
    }
	
	public DbUnmarshaller getUnmarshaller( String strTableAlias ) {
    	return new DbBbObjectMapUnmarshaller(this, strTableAlias);
    }
	
	public DbMapping getPrimaryKeyMapping() {
        // Returns the first mapping flagged as primary key in insertion order, or null when none
        // is.
        Iterator<DbMapping> list = _mapping.values().iterator();
        while(list.hasNext())
        {
            DbMapping entry = list.next();
            if ( entry.getIsPrimaryKey() )
            	return entry;
        }
        
        return null;
        
    }

	@Override
	public Object getTargetValue(Object target, String mappingName) throws PersistenceException
	{
		// All value access is delegated to the handler given at construction.
		return getValueHandler().getTargetValue(target, this, mappingName);
	}

	@Override
	public void setTargetValue(Object target, String mappingName, Object obj) throws PersistenceException
	{
		getValueHandler().setTargetValue(target, this, mappingName, obj);
	}

}
