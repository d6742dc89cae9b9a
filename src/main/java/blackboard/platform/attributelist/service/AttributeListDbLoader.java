/*
 * Declares the loader for whole attribute lists, reached through the Default factory created from
 * this interface and the TYPE string. A list can be loaded by ListId, loaded as the default list
 * for a ListId, or loaded by stored Id. Each of these lookups also has a form that takes a
 * Connection from the caller.
 */
package blackboard.platform.attributelist.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.ListId;

import java.sql.Connection;

public interface AttributeListDbLoader extends Loader
{
  /**
   * The key names a column set loader rather than this interface, and the list persister's TYPE
   * uses the same naming.
   */
  public static final String TYPE = "AttributeListColumnSetDbLoader";
  public static final DbLoaderFactory<AttributeListDbLoader> Default = 
    DbLoaderFactory.newInstance(AttributeListDbLoader.class, TYPE);

  public AttributeList loadList(ListId listId) throws KeyNotFoundException, PersistenceException;
  public AttributeList loadList(ListId listId, Connection conn) throws KeyNotFoundException, PersistenceException;

  public AttributeList loadDefaultList(ListId listId, Connection conn)
      throws KeyNotFoundException, PersistenceException;
  public AttributeList loadDefaultList(ListId listId)
      throws KeyNotFoundException, PersistenceException;
  
  public AttributeList loadListById(Id id) throws KeyNotFoundException, PersistenceException;
  public AttributeList loadListById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;
  
}
