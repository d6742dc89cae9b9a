/*
 * Reads and writes bundled report definitions and the parameter values stored with them. Plain
 * loads use the inherited SimpleDAO methods. Loads with parameters left-outer-join the parameter
 * table onto the definition query, and unmarshallLoadWithParams folds the joined rows back into
 * one object per definition. Parameter rows are keyed by the definition's id and are written
 * separately with deleteAllParameters and addParameter; the manager calls these in that order to
 * replace a definition's parameters.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.reporting.BundledReportDefinition;
import blackboard.platform.reporting.ParameterValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BundledReportDefinitionDAO extends SimpleDAO<BundledReportDefinition>
{
  /**
   * Table aliases for the join queries: bd for the definition table each query starts from, bdp
   * for the joined parameter table.
   */
  private static final String BUNDLED_REP_DEF_ALIAS = "bd";
  private static final String BUNDLED_REP_DEF_PARAM_ALIAS = "bdp";

  /**
   * Uses the generic databases objects.
   */
  public BundledReportDefinitionDAO()
  {
    super(BundledReportDefinition.class, "BundledReportDefinition");
  }

  /**
   * Creates the BundledReportDefinitionDAO
   */
  public final static BundledReportDefinitionDAO getInstance()
  {
    // Builds a new DAO on every call; the class holds only static constants, so callers can use an
    // instance once and drop it.
    return new BundledReportDefinitionDAO();
  }

  /**
   * Loads a bundled report definition, with its parameters when requested.
   * 
   * @param oId
   * @param bLoadParamsIn
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public BundledReportDefinition loadById(Id oId, boolean bLoadParamsIn) throws PersistenceException, KeyNotFoundException
  {
    if (!bLoadParamsIn)
      return loadById(oId);

    SimpleJoinQuery query = new SimpleJoinQuery(this.getDAOSupport().getMap(), BUNDLED_REP_DEF_ALIAS);
    query.getCriteria().add(query.getCriteria().equal(BundledReportDefinitionDef.ID, oId));

    // The left outer join keeps a definition that has no parameters, so it still yields a row and
    // is found instead of raising KeyNotFoundException.
    query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, BundledReportDefinitionParameterValueMappingFactory.getMap(), BUNDLED_REP_DEF_PARAM_ALIAS,
        BundledReportDefinitionParameterValueDef.BUNDLED_REPORT_DEF_ID, BundledReportDefinitionDef.ID, true);

    this.getDAOSupport().execute(query);
    List<BundledReportDefinition> list = unmarshallLoadWithParams(query.getResults());

    // A missing id gives no rows, and the empty list becomes KeyNotFoundException with the
    // not-found message from the platform bundle.
    if (list.size() == 0)
    {
      BbResourceBundle oResource = BundleManagerFactory.getInstance().getBundle("platform");
      throw new KeyNotFoundException(oResource.getString("db.persist.err.not.found"));
    }

    // Every matched row carries the same id, so after grouping the list holds at most one
    // definition, with all its joined parameters.
    return list.get(0);
  }

  /**
   * Returns a list of bundled report definitions for a bundle.
   * 
   * @param oBundleId
   */
  public List<BundledReportDefinition> loadByBundleId(Id oBundleId)
  {
    return loadByBundleId(oBundleId, false);
  }
  /**
   * Returns a list of bundled report definitions for a bundle.
   * 
   * @param oBundleId
   * @param bLoadParamsIn
   */
  public List<BundledReportDefinition> loadByBundleId(Id oBundleId, boolean bLoadParamsIn)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(this.getDAOSupport().getMap(), BUNDLED_REP_DEF_ALIAS);
    query.getCriteria().add(query.getCriteria().equal(BundledReportDefinitionDef.REPORT_BUNDLE_ID, oBundleId));

    if (!bLoadParamsIn)
    {
      query.setSingleObject(true);
      return this.getDAOSupport().loadList(query);
    }

    query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, BundledReportDefinitionParameterValueMappingFactory.getMap(), BUNDLED_REP_DEF_PARAM_ALIAS,
        BundledReportDefinitionParameterValueDef.BUNDLED_REPORT_DEF_ID, BundledReportDefinitionDef.ID, true);

    this.getDAOSupport().execute(query);
    // Grouping collapses the one-row-per-parameter join to one entry per definition; a bundle with
    // no definitions gives an empty list, not an exception.
    return unmarshallLoadWithParams(query.getResults());
  }

  /**
   * Does a delete by report bundle.
   * 
   * @param oReportBundleId
   */
  public void deleteAllByBundleId(Id oReportBundleId)
  {
    // Runs on the definition map only and matches every row whose reportBundleId equals the given
    // id.
    DeleteQuery query = new DeleteQuery(this.getDAOSupport().getMap());

    query.getCriteria().add(query.getCriteria().equal(BundledReportDefinitionDef.REPORT_BUNDLE_ID, oReportBundleId));
    this.getDAOSupport().execute(query);
  }

  /**
   * Does a delete of all parameters of a bundled report definition.
   * 
   * @param oBundledRepDefId
   */
  public void deleteAllParameters(Id oBundledRepDefId)
  {
    DeleteQuery query = new DeleteQuery(BundledReportDefinitionParameterValueMappingFactory.getMap());
    query.getCriteria().add(
        query.getCriteria().equal(BundledReportDefinitionParameterValueDef.BUNDLED_REPORT_DEF_ID, oBundledRepDefId));
    this.getDAOSupport().execute(query);
  }

  /**
   * Creates a new parameter, but a BundledReportDef id has to be provided since there is not
   * relationship in this style of objects.
   * 
   * @param oBundledReportDefinitionId
   * @param para
   */
  public void addParameter(Id oBundledReportDefinitionId, ParameterValue para)
  {
    // Only the name and value of para are copied into the new row. Nothing here looks for an
    // existing parameter with the same name, so the manager's setParameters clears them first.
    BundledReportDefinitionParameterValue param = new BundledReportDefinitionParameterValue(oBundledReportDefinitionId, para.getName(),
        para.getValue());

    InsertQuery query = new InsertQuery(BundledReportDefinitionParameterValueMappingFactory.getMap(), param);
    this.getDAOSupport().execute(query);
  }

  /**
   * Groups the joined rows into distinct definitions and attaches their parameters.
   * 
   * @param results
   */
  private List<BundledReportDefinition> unmarshallLoadWithParams(List<List<Identifiable>> results)
  {
    // bRepDefs keeps definitions in the order they are first seen; brdMap finds the instance
    // already kept for an id, so repeated rows merge into it.
    List<BundledReportDefinition> bRepDefs = new ArrayList<BundledReportDefinition>();
    Map<Id, BundledReportDefinition> brdMap = new HashMap<Id, BundledReportDefinition>();

    Iterator<List<Identifiable>> outerIt = results.iterator();
    while (outerIt.hasNext())
    {
      // Reset for each row, so a parameter value attaches only to the definition found earlier in
      // that same row.
      BundledReportDefinition currentBRepDef = null;
      Iterator<Identifiable> innerIt = outerIt.next().iterator();

      while (innerIt.hasNext())
      {
        Object obj = innerIt.next();
        if (obj instanceof BundledReportDefinition)
        {
          currentBRepDef = (BundledReportDefinition) obj;
          Id key = currentBRepDef.getId();
          // Trace: rows [D1,P1], [D1,P2], [D2,null] give [D1, D2], with D1 holding P1 and P2. The
          // second D1 object is dropped in favour of the first, and the outer join's null matches
          // neither instanceof test and is skipped.
          if (brdMap.containsKey(key))
          {
            currentBRepDef = brdMap.get(key);
          }
          else
          {
            bRepDefs.add(currentBRepDef);
            brdMap.put(key, currentBRepDef);
          }
        }
        else if (obj instanceof BundledReportDefinitionParameterValue)
          currentBRepDef.addParameter((BundledReportDefinitionParameterValue) obj);
      }
    }
    return bRepDefs;
  }
}
