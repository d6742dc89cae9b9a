/*
 * Writes list definition records and their links to work contexts. Records are saved through the
 * list_definition table map, not the view map, so materialized list and version values are never
 * written. Each work context link is one row in the mapping table, inserted or deleted one id at a
 * time, and the list overloads loop over the single-id methods on the same connection.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.listmanager.WorkContextListDefinitionMapping;
import blackboard.platform.listmanager.service.ListDefRecordDbPersister;

import java.sql.Connection;
import java.util.List;

public class ListDefRecordDbPersisterImpl extends NewBaseDbPersister<ListDefRecord> implements ListDefRecordDbPersister
{
  public ListDefRecordDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void deleteById(Id id, Connection con) throws PersistenceException
  {
    // Filters on the record's "id" property, which the table map ties to the pk1 column.
    SimpleDeleteQuery query = new SimpleDeleteQuery(ListDefRecordDbMap.MAP);
    query.addWhere("id", id);
    // Deletes only the definition row; its work context mappings and criteria go with it by foreign keys.
    super.runQuery(query, con);
  }

  @Override
  public void persist(ListDefRecord listDefinition, Connection con) throws ValidationException, PersistenceException
  {
    // Whether this inserts or updates is left to the base class's doPersist with the table map.
    super.doPersist(ListDefRecordDbMap.MAP, listDefinition, con);
  }

  @Override
  public void addWorkContextMapping(Id listDefId, List<Id> workContextIds, Connection con) throws PersistenceException
  {
    // An empty list does nothing, and a duplicate id gets its own insert attempt; an exception
    // from one insert stops the loop, with earlier inserts already run on the connection.
    for (Id workCtxId : workContextIds)
    {
      addWorkContextMapping(listDefId, workCtxId, con);
    }
  }

  public void addWorkContextMapping(Id listDefId, Id workContextId, Connection con) throws PersistenceException
  {
    WorkContextListDefinitionMapping mapping = new WorkContextListDefinitionMapping(listDefId, workContextId);
    this.runQuery(new InsertQuery(WorkContextListDefinitionMappingDbMapFactory.getMap(), mapping), con);
  }

  @Override
  public void removeWorkContextMapping(Id listDefId, List<Id> workContextIds, Connection con)
      throws PersistenceException
  {
    for (Id workCtxId : workContextIds)
    {
      removeWorkContextMapping(listDefId, workCtxId, con);
    }
  }

  public void removeWorkContextMapping(Id listDefId, Id workContextId, Connection con) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(WorkContextListDefinitionMappingDbMapFactory.getMap());
    // Both conditions are needed so that only the single link between this definition and this
    // work context is removed.
    query.addWhere("listDefinitionId", listDefId);
    query.addWhere("workContextId", workContextId);
    super.runQuery(query, con);
  }
}
