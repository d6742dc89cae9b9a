/*
 * Loads list definition records, the work contexts linked to a definition, and per-definition
 * recipient counts. Record loads go through the view map under alias "l", so each result also
 * carries its current materialized list. Work contexts come from an inner join of the work context
 * map with the mapping table, filtered on the definition id. Recipient counts use a private query
 * class that writes raw SQL, joining the list definition view to a database function that counts
 * materialized list members.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.service.impl.InstrumentUtils;
import blackboard.platform.listmanager.ListDefinitionMemberCount;
import blackboard.platform.listmanager.service.ListDefRecordDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.service.impl.WorkContextInfoDbMapFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

public class ListDefRecordDbLoaderImpl extends NewBaseDbLoader<ListDefRecord> implements ListDefRecordDbLoader
{
  /**
   * These aliases are reused in the join and in the criteria builder, which must name the join's
   * alias to filter on mapping table columns.
   */
  private static final String WORK_CTX_INFO_VIEW_ALIAS = "w";
  private static final String WORK_CTX_LIST_DEF_MAP_ALIAS = "m";

  @Override
  public ListDefRecord loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ListDefRecordViewDbMap.MAP, "l");
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  @Override
  public List<ListDefRecord> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ListDefRecordViewDbMap.MAP, "l");
    return super.loadList(query, con);
  }

  @Override
  public List<ListDefRecord> loadBySearch(ListDefinitionSearch search, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // The search object supplies the whole query, so its map and criteria decide which records
    // come back.
    return super.loadList(search.getQuery(), con);
  }

  @Override
  public List<WorkContextInfo> loadAssociatedWorkContexts(Id listDefinitionId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(WorkContextInfoDbMapFactory.getMap(), WORK_CTX_INFO_VIEW_ALIAS);
    // Asks for a single object per joined row, so the results are WorkContextInfo only, as the
    // return type expects.
    query.setSingleObject(true);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, WorkContextListDefinitionMappingDbMapFactory.getMap(),
        WORK_CTX_LIST_DEF_MAP_ALIAS, "workContextId", "id", false);
    Criteria c = query.getCriteria();
    // Keeps only mapping rows for the given definition; a definition mapped to two work contexts
    // yields those two WorkContextInfo objects.
    c.add(c.createBuilder(WORK_CTX_LIST_DEF_MAP_ALIAS).equal("listDefinitionId", listDefinitionId));
    return new QueryLoader<WorkContextInfo>().loadList(this, query, con);
  }

  @Override
  public List<ListDefinitionMemberCount> getNumberOfRecipients(List<Id> lDIdList,
      DeployableInstrument.DuplicationTolerance scrubbingLevel,
      DeployableInstrument.DeploymentOptions[] deploymentOptions) throws PersistenceException
  {
    // Returning early avoids building "WHERE ld.pk1 in ()", which is not valid SQL; the result is
    // the immutable empty list.
    if (lDIdList.isEmpty())
    {
      return Collections.emptyList();
    }
    GetRecipientCountsQuery query = new GetRecipientCountsQuery(lDIdList, scrubbingLevel, deploymentOptions);
    return new QueryLoader<ListDefinitionMemberCount>().loadList(this, query, null);
  }

  private static class GetRecipientCountsQuery extends SimpleSelectQuery
  {
    private final List<Id> _lDIdList;
    private final DeployableInstrument.DuplicationTolerance _scrubbingLevel;
    private final DeployableInstrument.DeploymentOptions[] _deploymentOptions;

    public GetRecipientCountsQuery(List<Id> lDIdList, DeployableInstrument.DuplicationTolerance scrubbingLevel,
        DeployableInstrument.DeploymentOptions[] deploymentOptions)
    {
      super(ListDefinitionMemberCountDbMap.MAP);
      _lDIdList = lDIdList;
      _scrubbingLevel = scrubbingLevel;
      _deploymentOptions = deploymentOptions;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // Entity tolerance maps to "E"; every other value, null included, maps to "P".
      String duplicateTolerance = (_scrubbingLevel == DeployableInstrument.DuplicationTolerance.Entity) ? "E" : "P";
      int requireUser = InstrumentUtils.checkDeploymentOption(_deploymentOptions,
          DeployableInstrument.DeploymentOptions.RequireUserAccount) ? 1 : 0;
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT ld.pk1 list_def_pk1, mlc.num_members num_members, ld.refreshable_ind refreshable_ind\n");
      sql.append("  FROM list_definition_vw ld\n");
      // A left outer join keeps definitions that have no matching count row, leaving num_members
      // null for them.
      sql.append("  LEFT OUTER JOIN ");
      // Oracle needs the function result wrapped in TABLE(...), while other databases call it
      // through the dbo schema; on Oracle with Entity tolerance and a required user account the
      // join reads "TABLE( material_list_mem_count( 'E', 1 )  ) mlc".
      if (getBbDatabase().isOracle())
      {
        sql.append("TABLE( ");
      }
      else
      {
        sql.append("dbo.");
      }
      sql.append("material_list_mem_count( '").append(duplicateTolerance).append("', ");
      sql.append(requireUser).append(" ) ");
      if (getBbDatabase().isOracle())
      {
        sql.append(" )");
      }
      sql.append(" mlc\n");
      sql.append("    ON ld.ml_pk1 = mlc.materialized_list_pk1\n");
      sql.append(" WHERE ld.pk1 in (");
      boolean first = true;
      for (Id lDId : _lDIdList)
      {
        if (first)
        {
          first = false;
        }
        else
        {
          sql.append(",");
        }
        // Ids are written into the SQL as numbers and each is cast to PkId, so any other Id type
        // throws ClassCastException; ids 12 and 15 give "in (12,15)".
        sql.append(((PkId) lDId).getPk1());
      }
      sql.append(")");
      // No parameters are bound, since every value is already written into the SQL text.
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      return stmt;
    }
  }
}
