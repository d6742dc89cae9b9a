package blackboard.platform.attributelist.service;

import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListException;
import blackboard.platform.attributelist.AttributeListItem;
import blackboard.platform.attributelist.AttributeListModel;
import blackboard.platform.attributelist.ListId;
import blackboard.platform.attributelist.service.impl.AttributeListSelectQuery;

import java.util.List;

/**
 * Public entry point for building list queries, list models and column sets for a list id.
 */
public interface AttributeListManager
{
  public AttributeListSelectQuery generateListQuery(ListId listId) throws AttributeListException;
  
  /**
   * Get an model representing the data from the list indicated by listHandle
   * @param listId
   * @param query
   * @throws AttributeListException
   */
  public AttributeListModel getListModel(ListId listId, AttributeListSelectQuery query) throws AttributeListException;
  
  /**
   * Get an model representing the data from the list indicated by listHandle
   * @param listId
   * @throws AttributeListException
   */
  public AttributeListModel getListModel(ListId listId) throws AttributeListException;
  
  /**
   * Get an model representing the data from the list indicated by listHandle.
   * @param listId
   * @param query the query to execute
   * @param model
   * @throws AttributeListException
   */
  public void getListModel(ListId listId, AttributeListSelectQuery query, AttributeListModel model) throws AttributeListException;

  /**
   * Builds a model from rows the caller supplies, with no query run.
   */
  public AttributeListModel createListModel(ListId listId, List<AttributeListItem> rows);
  public AttributeListModel createListModel(List<AttributeListItem> rows);
  
  /**
   * Returns the default columns of the list, while getListColumns returns its current columns.
   */
  public List<AttributeColumnDefinition> getDefaultListColumns(ListId listId) throws AttributeListException;
  public List<AttributeColumnDefinition> getListColumns(ListId listId) throws AttributeListException;
  
  public AttributeList getList(ListId handle) throws AttributeListException;
  
}
