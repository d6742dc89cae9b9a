/*
 * Saves column definitions through the column table's map and deletes them either one at a time by
 * id or all together for one list. Each operation has an overload without a connection that passes
 * null on to the overload that takes one. deleteCustomizedColumns first asks the list loader which
 * list the id resolves to, and then deletes that list's columns only when it is not the default
 * one. The persister and the loader both reach the column rows through the same parentColumnSetId
 * property.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListTypes;
import blackboard.platform.attributelist.ListId;
import blackboard.platform.attributelist.service.AttributeListColumnDefinitionDbPersister;
import blackboard.platform.attributelist.service.AttributeListDbLoader;

import java.sql.Connection;

/**
 * Saves and deletes the ordered columns of attribute lists (table attribute_list_column).
 */
public class AttributeListColumnDefinitionDbPersisterImpl extends NewBaseDbPersister<AttributeColumnDefinition>
    implements AttributeListColumnDefinitionDbPersister
{
  public AttributeListColumnDefinitionDbPersisterImpl()
  {
    super(false);
  }

  public void persist(AttributeColumnDefinition column) throws ValidationException, PersistenceException
  {
    persist(column, null);
  }

  /**
   * Both overloads end here, and the call reaches the base class with a connection that may be
   * null.
   */
  public void persist(AttributeColumnDefinition column, Connection conn) throws ValidationException, PersistenceException
  {
    super.doPersist(AttributeListColumnDefinitionDbMap.MAP, column, conn);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(AttributeListColumnDefinitionDbMap.MAP);
    // The where clause matches at most the one column row whose key equals the id.
    query.addWhere("id", id);
    super.runQuery(query, conn);
  }

  public void deleteByColumnSetId(Id columnSetId) throws KeyNotFoundException, PersistenceException
  {
    deleteByColumnSetId(columnSetId, null);
  }

  public void deleteByColumnSetId(Id columnSetId, Connection conn) throws KeyNotFoundException, PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(AttributeListColumnDefinitionDbMap.MAP);
    // The where clause removes every column row whose parentColumnSetId equals the list id, so one
    // call clears a whole list; a list with no columns simply deletes nothing.
    query.addWhere("parentColumnSetId", columnSetId);
    super.runQuery(query, conn);
  }

  /**
   * Deletes the columns of the list that loads for the list id when it is a customized one; the
   * columns of the default list stay.
   */
  public void deleteCustomizedColumns(ListId listId, Connection conn) throws KeyNotFoundException, PersistenceException
  {
    // loadList prefers a customized list over the default one for the same handle, and it throws
    // KeyNotFoundException when the handle has no list at all.
    AttributeList list = AttributeListDbLoader.Default.getInstance().loadList(listId, conn);
    // When only the default list exists, the loader returns it, this guard fails and nothing is
    // deleted, so the default columns are left in place.
    if (list.getType() != AttributeListTypes.ColumnType.Default)
    {
      deleteByColumnSetId(list.getId(), conn);
    }
  }
}
