/*
 * Loads the materialized lists of a list definition, optionally with recipient counts, and reports
 * whether a list is still referenced. Both public loaders build a join query with criteria and
 * pass it to load. That method either joins member counts and copies them onto each list, or loads
 * plain lists through the base loader. Recipient counts and the dependency check each use a
 * private SelectQuery that writes its own SQL and collects results in processRow, which callers
 * read after runDbQuery returns. Persistence failures in load and checkDependencies are rethrown
 * as ListManagementException.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.DefaultIdentifiableDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.service.impl.InstrumentUtils;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.MaterializedListMemberCount;
import blackboard.platform.listmanager.service.ListManagementException;
import blackboard.platform.listmanager.service.MaterializedListDbLoader;
import blackboard.platform.listmanager.service.MaterializedListManager;
import blackboard.platform.listmanager.service.MaterializedListSearch;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MaterializedListDbLoaderImpl extends DefaultIdentifiableDbLoader<MaterializedList> implements MaterializedListDbLoader
{
  /**
   * Aliases for the list table and for the joined member-count map in the generated query.
   */
  private static final String MATERIALIZED_LIST_ALIAS = "l";
  private static final String MEMBER_COUNT_ALIAS = "c";

  public MaterializedListDbLoaderImpl()
  {
    super(MaterializedListMappingFactory.getMap());
  }

  @Override
  public List<MaterializedList> loadByListDefinitionId(Id id, MaterializedListSearch search, boolean withRecipientCount, Connection conn)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(MaterializedListMappingFactory.getMap(), MATERIALIZED_LIST_ALIAS);
    Criteria crit = query.getCriteria();
    // A null search loads every materialized list of the definition; otherwise the search key,
    // operator and search string become one more criterion.
    if(null != search)
    {
      SearchOperator op = search.getSearchOperator();
      String searchKey = search.getSearchKey().getDefString();
      Criterion searchCriterion = op.buildCriteria(crit, searchKey, new Object[] { search.getSearchString() });
      crit.add(searchCriterion);
    }

    crit.add(crit.equal("parentListDefinitionId", id));
    return load(query, withRecipientCount, conn);
  }

  @Override
  public MaterializedList loadByName(Id listDefinitionId, String name, boolean withRecipientCount, Connection conn)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(MaterializedListMappingFactory.getMap(), MATERIALIZED_LIST_ALIAS);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("parentListDefinitionId", listDefinitionId));
    crit.add(crit.equal("name", name));

    // Exactly one match is returned, several raise ListManagementException, and none yields null.
    List<MaterializedList> list = load(query, withRecipientCount, conn);

    if(list.size() == 1)
    {
      return list.get(0);
    }

    if(list.size() > 1)
    {
      throw new ListManagementException("More than one materialized list with name [" + name + "] exists for list definition [" +
          listDefinitionId + "]");
    }

    return null;
  }

  /**
   * Shared by both public loaders; it adds a join or sets single-object mode on the query it
   * receives, so each call needs a fresh query.
   */
  private List<MaterializedList> load(SimpleJoinQuery query, boolean withRecipientCount, Connection conn)
  {
    try
    {
      if(withRecipientCount)
      {
        // Inner join on materializedListId equal to id, so lists with no member-count row are left
        // out of the result.
        query.addJoin(SimpleJoinQuery.JoinType.Inner, MaterializedListMemberCountDbMap.MAP, MEMBER_COUNT_ALIAS, "materializedListId", "id", true);
        List<List<?>> results = new QueryLoader<MaterializedList>().loadList(this, query, conn);
        List<MaterializedList> retList = new ArrayList<MaterializedList>();

        // The count in a row is applied to the list met earlier in that same row, so the list must
        // come before its count.
        for(List<?> row : results)
        {
          MaterializedList thisML = null;

          for(Object obj : row)
          {
           if(obj instanceof MaterializedList)
           {
             thisML = (MaterializedList) obj;
             retList.add(thisML);
           }
           else if (obj instanceof MaterializedListMemberCount)
           {
             MaterializedListMemberCount count = (MaterializedListMemberCount) obj;
             thisML.setNumberOfRecipients(count.getMemberCount());
           }
          }
        }

        return retList;
      }
      else
      {
        query.setSingleObject(true);
        return super.loadList(query, conn);
      }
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

	@Override
  public List<MaterializedListMemberCount> getNumberOfRecipients(List<Id> mLIdList,
      DeployableInstrument.DuplicationTolerance scrubbingLevel, DeployableInstrument.DeploymentOptions[] deploymentOptions)
      throws PersistenceException
  {
	  // A null or empty id list returns an empty list without querying, which also keeps the SQL
	  // IN list from ever being empty.
	  if(null != mLIdList && !mLIdList.isEmpty())
	  {
	    GetRecipientCountsQuery query = new GetRecipientCountsQuery(mLIdList,scrubbingLevel,deploymentOptions);
	    // The query gathers its counts in processRow; they are read back only after runDbQuery
	    // returns.
	    _pm.runDbQuery(query, null);
	    return query.getMemberCounts();
	  }

	  return Collections.emptyList();
  }

	/**
	 * Deployments are checked first and take precedence: RESPONSE comes back only when no
	 * deployment references the list, and NONE when neither kind of row exists.
	 */
	@Override
  public MaterializedListManager.MLDependencyType checkDependencies(Id mLId, Connection con)
  {
    try
    {
      // The id must be a PkId; its integer key is written straight into the SQL of both count
      // queries.
      String mLIdStr = Integer.toString(((PkId)mLId).getPk1());

      CheckDeploymentsQuery deploymentsQuery = new CheckDeploymentsQuery(mLIdStr);
      _pm.runDbQuery(deploymentsQuery, con);

      if(deploymentsQuery.hasDeployments())
      {
        return MaterializedListManager.MLDependencyType.DEPLOYMENT;
      }
      else
      {
        CheckResponsesQuery responsesQuery = new CheckResponsesQuery(mLIdStr);
        _pm.runDbQuery(responsesQuery, con);

        if(responsesQuery.hasResponses())
        {
          return MaterializedListManager.MLDependencyType.RESPONSE;
        }
      }

      return MaterializedListManager.MLDependencyType.NONE;
    } catch (PersistenceException e)
    {
      throw new ListManagementException("Error checking Materialized List for Removability", e);
    }
  }

  private static class CheckDeploymentsQuery extends SelectQuery
  {
    private final String _mLId;
    private boolean _hasDeployments;

    private CheckDeploymentsQuery(String mLId)
    {
      _mLId = mLId;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // count(*) yields a single row, so processRow runs once and sets the flag from that row.
      String sql = "select count(*) count from deployment_mat_list where materialized_list_pk1 = " + _mLId;

      PreparedStatement stmt = con.prepareStatement(sql);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      int count = rst.getInt("count");

      if(count > 0)
      {
        _hasDeployments = true;
      }
      else
      {
        _hasDeployments = false;
      }
    }

    protected boolean hasDeployments()
    {
      return _hasDeployments;
    }
  }

  private static class CheckResponsesQuery extends SelectQuery
  {
    String _mLId;
    private boolean _hasResponses;

    private CheckResponsesQuery(String mLId)
    {
      _mLId = mLId;
    }

    @Override
    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      String sql = "select count(*) count from deployment_response where materialized_list_pk1 = " + _mLId;

      PreparedStatement stmt = con.prepareStatement(sql);
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      int count = rst.getInt("count");

      if(count > 0)
      {
        _hasResponses = true;
      }
      else
      {
        _hasResponses = false;
      }
    }

    protected boolean hasResponses()
    {
      return _hasResponses;
    }
  }


  /**
   * Asks a database table function for the member counts of several lists in one round trip,
   * adding one count for each row the function returns.
   */
  private static class GetRecipientCountsQuery extends SelectQuery
  {
    private final DeployableInstrument.DuplicationTolerance _scrubbingLevel;
    private final DeployableInstrument.DeploymentOptions[] _deploymentOptions;
    private final List<Id> _materializedListIds;
    private final List<MaterializedListMemberCount> _memberCounts;

    private GetRecipientCountsQuery(List<Id> materializedListIds,DeployableInstrument.DuplicationTolerance scrubbingLevel,
        DeployableInstrument.DeploymentOptions[] deploymentOptions)
    {
      _materializedListIds = materializedListIds;
      _scrubbingLevel = scrubbingLevel;
      _deploymentOptions = deploymentOptions;
      _memberCounts = new ArrayList<MaterializedListMemberCount>();
    }

    @Override
    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      // Entity tolerance passes 'E'; any other value, null included, passes 'P'. The user flag
      // becomes 1 only when the options include RequireUserAccount.
      String duplicateTolerance =_scrubbingLevel  == DeployableInstrument.DuplicationTolerance.Entity ? "E" : "P";
      int requireUser = InstrumentUtils.checkDeploymentOption(_deploymentOptions, DeployableInstrument.DeploymentOptions.RequireUserAccount) ? 1 : 0;

      StringBuilder sql = new StringBuilder();
      sql.append("SELECT materialized_list_pk1, num_members\n");
      sql.append("FROM ");

      // Oracle needs the function wrapped in TABLE( ), while other databases call it under dbo.
      // Example on Oracle with Entity, RequireUserAccount and ids 5 and 9: FROM TABLE(
      // material_list_mem_count( 'E', 1 ) ) WHERE materialized_list_pk1 IN (5,9).
      if(getBbDatabase().isOracle())
      {
        sql.append("TABLE( ");
      } else {
        sql.append("dbo.");
      }

      sql.append("material_list_mem_count( '").append(duplicateTolerance).append("', ");
      sql.append(requireUser).append(" ) ");

      if(getBbDatabase().isOracle())
      {
        sql.append(" )");
      }

      sql.append("\n");

      sql.append("WHERE materialized_list_pk1 IN (");

      boolean first = true;

      // Ids are written as comma-separated integer keys with no comma before the first, and each
      // must be a PkId.
      for(Id mLId : _materializedListIds)
      {
        if(first)
        {
          first = false;
        }
        else
        {
          sql.append(",");
        }

        PkId pkId = (PkId) mLId;
        sql.append(pkId.getPk1());
      }

      sql.append(")\n");

      return con.prepareStatement(sql.toString());
    }

    @Override
    protected void processRow(ResultSet rst)  throws SQLException, PersistenceException
    {
      // Each row becomes a count whose id is rebuilt from the integer key with the
      // MaterializedList data type.
      MaterializedListMemberCount memberCount = new MaterializedListMemberCount();
      memberCount.setMaterializedListId(Id.generateId(MaterializedList.DATA_TYPE, DbUtil.getInteger(rst,"materialized_list_pk1")));
      memberCount.setMemberCount(DbUtil.getInteger(rst, "num_members"));

      _memberCounts.add(memberCount);
    }

    public List<MaterializedListMemberCount> getMemberCounts()
    {
      return _memberCounts;
    }
  }
}
