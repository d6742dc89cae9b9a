/*
 * Loads every criterion_value row that belongs to one list criterion, on the caller's connection,
 * and turns persistence failures into the unchecked ListManagementException.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.listmanager.CriterionValue;
import blackboard.platform.listmanager.service.CriterionValueDbLoader;
import blackboard.platform.listmanager.service.ListManagementException;

import java.sql.Connection;
import java.util.List;

public class CriterionValueDbLoaderImpl extends NewBaseDbLoader<CriterionValue> implements CriterionValueDbLoader
{

  public List<CriterionValue> loadByListCriterionId(Id id, Connection conn)
  {
    // Filters on the listCriterionId property, which the shared mapping ties to the
    // list_criterion_pk1 column.
    SimpleSelectQuery query = new SimpleSelectQuery(CriterionValueMappingFactory.getMap());
    query.addWhere(CriterionValueDef.LIST_CRITERION_ID, id);
    try {
      return super.loadList(query, conn);
    }  catch (KeyNotFoundException e) {
      throw new ListManagementException("Error loading Criterion Value", e);
    } catch (PersistenceException e) {
      throw new ListManagementException("Error loading Criterion Value", e);     
    }
  }
}
