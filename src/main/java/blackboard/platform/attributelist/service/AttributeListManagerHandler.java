package blackboard.platform.attributelist.service;

import blackboard.persist.PersistenceException;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.ListId;

import java.sql.Connection;

/**
 * An AttributeListManagerHandler knows how to handle specific types of {@link ListId}s.
 *
 */
public interface AttributeListManagerHandler
{
  /**
   * The {@link AttributeListManager} will call this to get you to create your list for the {@link ListId} listId,
   * potentially basing it on defaultList.
   *
   * @param listId
   * @param defaultList
   * @return  An {@link AttributeList} based on the defaults in defaultList, to be customized later via this handler
   */
  AttributeList createCustomizedList(ListId listId, AttributeList defaultList);
  
  /**
   * Returns a list for the given {@link ListId}.
   *
   * @param listId ListId to get the list for
   * @param conn DB Connection
   * @return AttributeList based on listId
   * @throws PersistenceException
   */
  AttributeList getList(ListId listId, Connection conn) throws PersistenceException;

  /**
   * Does this handler handle the given {@link ListId}?
   *
   * @param listId
   * @return True if this handler handles the given {@link ListId}
   */
  boolean canHandle(ListId listId);
}
