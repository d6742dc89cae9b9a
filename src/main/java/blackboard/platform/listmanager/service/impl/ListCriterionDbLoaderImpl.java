/*
 * Loads the criteria of one list definition together with their values in a single joined query.
 * It then folds the joined rows back into one ListCriterion per id, each holding all of its
 * values. Because the join is inner, a criterion with no criterion_value rows is not returned at
 * all. The result keeps the order in which each criterion is first seen.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.listmanager.CriterionValue;
import blackboard.platform.listmanager.ListCriterion;
import blackboard.platform.listmanager.service.ListCriterionDbLoader;
import blackboard.platform.listmanager.service.ListManagementException;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListCriterionDbLoaderImpl extends NewBaseDbLoader<ListCriterion> implements ListCriterionDbLoader
{
  
  /**
   * Table aliases for the two sides of the join.
   */
  private static final String LIST_CRITERION_ALIAS = "c";
    private static final String LIST_CRITERION_VALUE_ALIAS = "v";

    public ListCriterionDbLoaderImpl()
    {
        super();
    }

    public List<ListCriterion> loadByListDefinitionId(Id id, Connection conn)
    {
        SimpleJoinQuery query = new SimpleJoinQuery(ListCriterionMappingFactory.getMap(), LIST_CRITERION_ALIAS);
        // Joins the criterion_value rows whose listCriterionId equals the criterion's id, giving
        // one row per value.
        query.addJoin(SimpleJoinQuery.JoinType.Inner, CriterionValueMappingFactory.getMap(), LIST_CRITERION_VALUE_ALIAS, CriterionValueDef.LIST_CRITERION_ID, ListCriterionDef.ID, true);
        Criteria crit = query.getCriteria();
        crit.add(crit.equal(ListCriterionDef.LIST_DEFINITION_ID, id));
        try
        {
      // Each row comes back as a list of objects; the loop below picks out the ListCriterion and
      // the CriterionValue in it.
      List<List<?>> results = new QueryLoader<ListCriterion>().loadList(this, query, conn);
      Map<Id, ListCriterion> listDefMap = new HashMap<Id, ListCriterion>();
      List<ListCriterion> retList = new ArrayList<ListCriterion>();
      ListCriterion thisListCrit;
            for (List<?> row : results)
            {
                // Reset for each row. A CriterionValue must come after its row's ListCriterion,
                // because the value is added to thisListCrit.
                thisListCrit = null;
                for (Object obj : row)
                {
                    if (obj instanceof ListCriterion)
                    {
                        // Don't create a new instance..  but use the one that may already exist...
                        thisListCrit = (ListCriterion) obj;
                        // A criterion appears once per value, so later rows reuse the first
                        // instance seen. For example, rows (c1,a), (c1,b), (c2,x) give [c1 with
                        // a,b; c2 with x].
                        ListCriterion existing = listDefMap.get(thisListCrit.getId());
                        if(null  ==  existing){
                            listDefMap.put(thisListCrit.getId(), thisListCrit);
                            retList.add(thisListCrit);
                        } else {
                            thisListCrit = existing;
                        }
                    }
                    else if (obj instanceof CriterionValue)
                    {
                        CriterionValue cVal = (CriterionValue) obj;
                        thisListCrit.addValue(cVal.getValue());
                    }
                }

            }
            return retList;
        }
        catch (KeyNotFoundException e)
        {
            throw new ListManagementException("Error loading MaterializedLists", e);
        }
        catch (PersistenceException e)
        {
            throw new ListManagementException("Error loading MaterializedLists", e);
        }
    }
}
