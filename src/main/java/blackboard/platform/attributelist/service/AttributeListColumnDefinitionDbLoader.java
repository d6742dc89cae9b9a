/*
 * Declares the loader for attribute list column definitions, reached through the Default factory
 * built from this interface and the TYPE key. One method returns a list's current columns and
 * another its default columns. A third returns a count for an attribute name and entity data type,
 * running on a connection the caller supplies.
 */
package blackboard.platform.attributelist.service;

import blackboard.persist.DataType;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.ListId;

import java.sql.Connection;
import java.util.List;

public interface AttributeListColumnDefinitionDbLoader extends Loader
{
  public static final String TYPE = "AttributeListColumnDefinitionDbLoader";
  public static final DbLoaderFactory<AttributeListColumnDefinitionDbLoader> Default =
    DbLoaderFactory.newInstance(AttributeListColumnDefinitionDbLoader.class, TYPE);

  List<AttributeColumnDefinition> loadListColumns(ListId listId) throws KeyNotFoundException, PersistenceException;
  List<AttributeColumnDefinition> loadDefaultListColumns(ListId listId) throws KeyNotFoundException, PersistenceException;
  int loadCountByAttributeNameAndEntityDatatype(String attributeName, DataType type, Connection conn)
    throws PersistenceException;
  
}
