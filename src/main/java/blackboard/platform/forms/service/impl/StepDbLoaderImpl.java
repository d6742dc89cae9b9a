/*
 * Loads Step rows through StepDbMap, either one by its id or as the ordered list of a form's
 * steps. Each overload without a connection forwards null to its two-argument version. During a
 * flush, FormUtil calls loadByFormId with its own transaction connection to find the steps it must
 * delete.
 */
package blackboard.platform.forms.service.impl;

import blackboard.base.GenericFieldComparator;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.forms.Step;
import blackboard.platform.forms.service.StepDbLoader;

import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StepDbLoaderImpl extends NewBaseDbLoader<Step> implements StepDbLoader
{
  @Override
  public Step loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public Step loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(StepDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query, con);
  }

  @Override
  public List<Step> loadByFormId(Id formId) throws KeyNotFoundException, PersistenceException
  {
    return loadByFormId(formId, null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.platform.forms.service.StepDbLoader#loadByFormId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public List<Step> loadByFormId(Id formId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(StepDbMap.MAP);
    query.addWhere("FormId", formId);
    List<Step> l = loadList(query, con);
    
    // sort the list before returning it
    Comparator<Step> cmp = new GenericFieldComparator<Step>("getOrder", Step.class);
    // GenericFieldComparator compares by the value getOrder returns, read from display_order, so
    // steps ordered 3, 1, 2 come back as 1, 2, 3. Collections.sort is stable, so steps with equal
    // order keep the order the query returned.
    Collections.sort(l, cmp);
    return l;
  }
}
