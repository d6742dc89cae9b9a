/*
 * Serves attribute lists for ids whose runtime class is exactly ListId. Subclasses are rejected by
 * the getClass comparison, and canHandle applies the same test so callers can check before
 * calling. getList loads a stored list and stamps the requested id on it. createCustomizedList
 * copies a base list into a new Customized list and persists it at once. Both throw
 * AttributeListException for any id they can't handle.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListColumnDefinitionImpl;
import blackboard.platform.attributelist.AttributeListException;
import blackboard.platform.attributelist.AttributeListTypes;
import blackboard.platform.attributelist.ListId;
import blackboard.platform.attributelist.service.AttributeListDbLoader;
import blackboard.platform.attributelist.service.AttributeListDbPersister;
import blackboard.platform.attributelist.service.AttributeListManagerHandler;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.SortedSet;

/**
 * This provides the set of methods used to provide handling of lists retrieval from a ListId for 
 * the platform.
 * 
 *
 */
public class PlatformAttributeListManagerHandler implements AttributeListManagerHandler
{
  /* (non-Javadoc)
   * @see blackboard.platform.attributelist.service.AttributeListManagerHandler#createCustomizedList(blackboard.platform.attributelist.ListId, blackboard.platform.attributelist.AttributeList)
   */
  @Override
  public AttributeList createCustomizedList(ListId listId, AttributeList baseList)
  {
    // This is an exact class check rather than instanceof, so a ListId subclass falls through to
    // the exception below.
    if(listId.getClass() == ListId.class) // id is a ListId, so we can handle it
    {
      AttributeList newList = new AttributeList();
      newList.setHandle(baseList.getHandle());
      newList.setEntityKey(baseList.getEntityKey());
      // Handle and entity key come from the base list; only the type changes, to Customized.
      newList.setType(AttributeListTypes.ColumnType.Customized);
      
      // copy over the columns
      SortedSet<AttributeColumnDefinition> defaultColumns = baseList.getColumns();      
      ArrayList<AttributeColumnDefinition> newColumns = new ArrayList<AttributeColumnDefinition>();

      for( AttributeColumnDefinition col : defaultColumns)
      {
        // Each base column must be an AttributeListColumnDefinitionImpl, or the cast throws
        // ClassCastException. The copy gets Id.UNSET_ID so it carries no id from the base list's
        // column.
        AttributeListColumnDefinitionImpl newCol = (AttributeListColumnDefinitionImpl)((AttributeListColumnDefinitionImpl)col).clone();
        newCol.setId(Id.UNSET_ID);
        newColumns.add(newCol);
      }
      
      // assign to the new list
      newList.setListId(listId);
      newList.addAll(newColumns);
      // Permanent columns are added as they are, without the clone and id reset applied to the
      // visible columns above.
      newList.addAllPermanentColumns(baseList.getPermanentColumns());
      
      // persist the new list
      try
      {
        // Any failure, checked or unchecked, is wrapped in AttributeListException, so this method
        // never lets a PersistenceException reach the caller.
        AttributeListDbPersister.Default.getInstance().persistHeavy(newList);
      }
      catch (Exception e)
      {
        throw new AttributeListException("Could not persist list", e);
      }      
      
      return newList;
    }
    
    throw new AttributeListException("Invalid call to platform attribute list handler for list id: "+listId);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.attributelist.service.AttributeListManagerHandler#getList(blackboard.platform.attributelist.ListId, java.sql.Connection)
   */
  @Override
  public AttributeList getList(ListId listId, Connection con) throws PersistenceException
  {
    if(listId.getClass() == ListId.class) // id is a ListId, so we can handle it
    {
      AttributeListDbLoader loader = AttributeListDbLoader.Default.getInstance();
      AttributeList list = loader.loadList(listId, con);
      // Sets the id the caller asked for on the returned list.
      list.setListId(listId);
      return list;
    }
    
    throw new AttributeListException("Invalid call to platform attribute list handler for list id: "+listId);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.attributelist.service.AttributeListManagerHandler#canHandle(blackboard.platform.attributelist.ListId)
   */
  @Override
  public boolean canHandle(ListId id)
  {   
    // Uses the same exact-class test as the other two methods; keep all three in step.
    return (id.getClass() == ListId.class);
  }

}
