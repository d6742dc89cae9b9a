/*
 * Loads rows that tie deployments to materialized lists, either every row for a deployment or only
 * those whose materialized list has a parent list definition. It can also turn a deployment's rows
 * into full RecipientList objects. The plain lookup is a single-table select. The filtered one
 * joins the materialized list table through MaterializedListMappingFactory's map and builds its
 * where clause from criteria keyed by two table aliases. Resolving lists costs one extra load per
 * mapping row.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.listmanager.RecipientList;
import blackboard.platform.listmanager.RecipientListMapping;
import blackboard.platform.listmanager.service.RecipientListDbLoader;
import blackboard.platform.listmanager.service.RecipientListMappingDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * @see blackboard.platform.listmanager.service.RecipientListMappingDbLoader
 */
public class RecipientListMappingDbLoaderImpl
  extends NewBaseDbLoader<RecipientListMapping>
  implements RecipientListMappingDbLoader
{
  
  /**
   * These alias strings must match between the query, the join and each CriterionBuilder, so that
   * every criterion refers to the intended table.
   */
  private static final String RECIPIENT_LIST_MAPPING_ALIAS = "r";
  private static final String MATERIALIZED_LIST_ALIAS = "m";
  /**
   * One shared list, returned whenever the join query yields no results.
   */
  private static final ArrayList<RecipientListMapping> EMPTY_LIST = new ArrayList<RecipientListMapping>();

  /**
   * <p>
   * Load a DeliveryList Mapping by Deployment ID. Returns the associated
   * RecipientLists associated with this Mapping.
   * </p>
   *
   * @see blackboard.platform.listmanager.service.RecipientListMappingDbLoader#loadRecipientListsByDeploymentId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public List<RecipientList> loadRecipientListsByDeploymentId(Id deploymentId,
      Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The lists come back in the order of the mapping rows, and with no rows the new empty list is
    // returned. For example, 3 mappings lead to 3 separate loadById calls in the loop below.
    List<RecipientListMapping> mappings = loadMappingsByDeploymentId(deploymentId, con);
    List<RecipientList> list = new ArrayList<RecipientList>();
    for (RecipientListMapping mapping: mappings)
    {
      list.add(RecipientListDbLoader.Default.getInstance().loadById(mapping.getRecipientListId(), con));
    }

    return list;
  }


  /**
   * <p>
   * Load DeliveryList Mappings by Deployment ID
   * </p>
   *
   * @see blackboard.platform.listmanager.service.RecipientListMappingDbLoader#loadMappingsByDeploymentId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public List<RecipientListMapping> loadMappingsByDeploymentId(Id deploymentId,
      Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RecipientListMappingDbMap.MAP, RECIPIENT_LIST_MAPPING_ALIAS);
    query.addWhere("deploymentId", deploymentId);

    List<RecipientListMapping> lists = super.loadList(query, con);

    return lists;
  }


  /**
   * <p>
   * Loads all non-affiliation RLs List by Deployment
   * </p>
   *
   * @see blackboard.platform.listmanager.service.RecipientListMappingDbLoader#loadNonAffiliationMappingsByDeploymentId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public List<RecipientListMapping> loadNonAffiliationMappingsByDeploymentId(Id deploymentId,
      Connection con) throws KeyNotFoundException, PersistenceException
  {

    // The inner join keeps only mapping rows whose recipientListId matches an existing
    // materialized_list id, so a mapping that points at a missing list is dropped.
    SimpleJoinQuery query = new SimpleJoinQuery(RecipientListMappingDbMap.MAP, RECIPIENT_LIST_MAPPING_ALIAS);

    // Join to MaterializedList
    query.addJoin(SimpleJoinQuery.JoinType.Inner, MaterializedListMappingFactory.getMap(), MATERIALIZED_LIST_ALIAS, "id", "recipientListId", false);

    Criteria crit = query.getCriteria();

    // Criteria built from this builder refer to alias m, so the not-null test applies to the
    // materialized list's parentListDefinitionId.
    CriterionBuilder builder = crit.createBuilder(MATERIALIZED_LIST_ALIAS);

    // Add where clause for parentListDefinitionId
    crit.add(builder.isNotNull("parentListDefinitionId"));

    // Add where clause on Deployment Id
    builder = crit.createBuilder(RECIPIENT_LIST_MAPPING_ALIAS);
    // The builder was switched to alias r just above, which places the deployment filter on the
    // mapping table rather than the joined one.
    crit.add(builder.equal("deploymentId",  deploymentId));

    QueryLoader<RecipientListMapping> queryLoader = new QueryLoader<RecipientListMapping>();

    // QueryLoader returns a list of result lists, and only the first of them is used here.
    List<List<RecipientListMapping>> results =  queryLoader.loadList(this, query, con);

    // A null or empty outer list falls through to EMPTY_LIST.
    if (results != null && results.size() > 0)
    {
      return results.get(0);
    }

    return EMPTY_LIST;

  }

}
