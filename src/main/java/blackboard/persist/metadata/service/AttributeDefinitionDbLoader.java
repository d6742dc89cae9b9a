/*
 * Sets out how property attribute definitions are loaded: by id, by data type, or by attribute
 * name plus data type. Each query has an overload that takes a Connection the caller supplies.
 * Callers get an implementation through the Default factory, which is keyed by TYPE.
 */
package blackboard.persist.metadata.service;

import blackboard.persist.DataType;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.sql.Connection;
import java.util.List;

/**
 * The AttributeDefinitionDbLoader loads an AttributeDefinition of type PROPERTY from the 
 * database.
 *
 */
public interface AttributeDefinitionDbLoader extends Loader
{
	public static final String TYPE = "AttributeDefinitionDbLoader";

	/**
	 * Built from this interface and TYPE, so the implementation it hands back is the one
	 * registered under that key.
	 */
	public static final DbLoaderFactory<AttributeDefinitionDbLoader> Default = DbLoaderFactory.newInstance(AttributeDefinitionDbLoader.class, TYPE);
	
	public PropertyAttributeDefinition loadById(Id id) throws KeyNotFoundException,
	PersistenceException;

	public PropertyAttributeDefinition loadById(Id id, Connection connection)
		throws KeyNotFoundException, PersistenceException;

	/**
	 * Returns all the definitions recorded for the given data type.
	 */
	public List<PropertyAttributeDefinition> loadByDataType( DataType dataType ) throws PersistenceException;
	
	public List<PropertyAttributeDefinition> loadByDataType( DataType dataType, Connection connection ) throws PersistenceException;
	
	/**
	 * Finds the single definition that matches both the attribute name and the data type.
	 */
	public PropertyAttributeDefinition loadByAttributeNameDataType( String attributeName, DataType dataType ) throws PersistenceException;
	
	public PropertyAttributeDefinition loadByAttributeNameDataType( String attributeName, DataType dataType, Connection connection ) throws PersistenceException;
}
