/*
 * Finds an attribute list either by handle or by primary key, then fills it with its ordered
 * columns and its permanent columns. For a handle, loadList selects every list row with that
 * handle and picks one of them, while loadDefaultList also filters on the Default type. Whichever
 * list is found, it then goes through loadColumns, which runs two more queries keyed on the list's
 * id and adds their results to that same list object. Every public method has an overload without
 * a connection that passes null instead.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListTypes;
import blackboard.platform.attributelist.ListId;
import blackboard.platform.attributelist.PermanentColumnDefinition;
import blackboard.platform.attributelist.service.AttributeListDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Loads attribute lists (attribute_list_col_set) with their ordered columns
 * (attribute_list_column) and permanent columns (attribute_list_perm_column). A handle may have a
 * default list and a customized copy of it (AttributeListManager.loadOrCreateCustomList): loadList
 * gives the customized one where it exists, loadDefaultList the default one.
 */
public class AttributeListDbLoaderImpl extends NewBaseDbLoader<AttributeList> implements AttributeListDbLoader
{
  public AttributeList loadList(ListId listId) throws KeyNotFoundException, PersistenceException
  {
    return loadList(listId, null);
  }

  public AttributeList loadList(ListId listId, Connection conn) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AttributeListDbMap.MAP);
    // Only the handle is filtered here, so both the default row and a customized row can come
    // back.
    query.addWhere(AttributeListDef.HANDLE, listId.getHandle());
    AttributeList found = null;
    // A candidate is replaced only while the current one is Default, which makes the first
    // non-Default row win. For rows [Default, Custom] the result is Custom, and for [Custom,
    // Default] it stays Custom. For [Default, Default] the later Default is kept, and with two
    // customized rows the first one is kept.
    for (AttributeList list : super.loadList(query, conn))
    {
      if (found == null || found.getType() == AttributeListTypes.ColumnType.Default)
      {
        found = list;
      }
    }
    // An empty query result leaves found null, and the exception text includes the list id.
    if (found == null)
    {
      throw new KeyNotFoundException("No attribute list for " + listId);
    }
    return loadColumns(found, conn);
  }

  public AttributeList loadDefaultList(ListId listId) throws KeyNotFoundException, PersistenceException
  {
    return loadDefaultList(listId, null);
  }

  public AttributeList loadDefaultList(ListId listId, Connection conn) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AttributeListDbMap.MAP);
    query.addWhere(AttributeListDef.HANDLE, listId.getHandle());
    query.addWhere(AttributeListDef.TYPE, AttributeListTypes.ColumnType.Default);
    // Both the handle and the type must match, so a customized copy that shares the handle is
    // never returned here.
    return loadColumns(super.loadObject(query, conn), conn);
  }

  public AttributeList loadListById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadListById(id, null);
  }

  public AttributeList loadListById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AttributeListDbMap.MAP);
    query.addWhere("id", id);
    return loadColumns(super.loadObject(query, conn), conn);
  }

  /**
   * The double cast through List<?> only changes the element type at compile time, since the
   * loader's typed loadList returns lists typed for AttributeList although these queries load
   * columns.
   */
  @SuppressWarnings("unchecked")
  private AttributeList loadColumns(AttributeList list, Connection conn) throws PersistenceException
  {
    // Columns are ordered by their position property, so the list keeps their stored order;
    // loadColumns changes the list it is given and returns that same object.
    SimpleSelectQuery columns = new SimpleSelectQuery(AttributeListColumnDefinitionDbMap.MAP);
    columns.addWhere("parentColumnSetId", list.getId());
    columns.addOrderBy("position");
    list.addAll((List<AttributeColumnDefinition>) (List<?>) super.loadList(columns, conn));

    // Permanent columns match on the same parent id but have no order by, so their order is
    // whatever the query returns.
    SimpleSelectQuery permanent = new SimpleSelectQuery(PermanentColumnDefinitionDbMap.MAP);
    permanent.addWhere("parentColumnSetId", list.getId());
    list.addAllPermanentColumns((List<PermanentColumnDefinition>) (List<?>) super.loadList(permanent, conn));
    return list;
  }
}
