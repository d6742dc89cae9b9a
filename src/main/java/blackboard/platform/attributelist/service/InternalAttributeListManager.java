/*
 * Declares the operations for loading, creating, editing, storing and deleting attribute lists,
 * which the same implementation class serves alongside AttributeListManager. Only the load,
 * persist, load-or-create and delete methods declare AttributeListException. The column edits,
 * including moving, adding, relabelling and setting the initial sort column, declare no checked
 * exceptions.
 */
package blackboard.platform.attributelist.service;

import blackboard.persist.Id;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListException;
import blackboard.platform.attributelist.ListId;

public interface InternalAttributeListManager
{
  void persistList(AttributeList list) throws AttributeListException;
  
  AttributeList loadList(Id id) throws AttributeListException;
  
  AttributeList loadOrCreateCustomList(ListId listId) throws AttributeListException;
  
  AttributeList moveColumn(AttributeList list, int fromIndex, int toIndex);
  
  void addColumn(AttributeList list, String attributeName, PropertyAttributeDefinition definition, boolean referenceAttribute, boolean permOnly);
  
  void setInitialSortColumn(AttributeList list, AttributeColumnDefinition column);
  
  void setColumnLabel(AttributeList list, AttributeColumnDefinition column, String label);
  
  void deleteList(AttributeList list) throws AttributeListException;
  
}
