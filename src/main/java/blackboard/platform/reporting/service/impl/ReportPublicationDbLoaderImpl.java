/*
 * Loads ReportPublication beans through the report_pub_ctx mapping. loadByReportId builds a query
 * that inner-joins each publication (alias rp) to its work context info (alias wci) through
 * workContextId and filters on the report id. The query loader returns one list of objects per
 * result row, and unmarshalHeavyLoad folds those rows into distinct publications. The publications
 * keep the order in which each first appears, and each gets the first WorkContextInfo seen for it.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultLoadAllIdentifiableDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.reporting.ReportPublication;
import blackboard.platform.reporting.service.ReportPublicationDbLoader;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.service.impl.WorkContextInfoDbMapFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportPublicationDbLoaderImpl extends DefaultLoadAllIdentifiableDbLoader<ReportPublication> implements
    ReportPublicationDbLoader
{
  private static final String REPORT_PUBLICATION_ALIAS = "rp";
  private static final String WORK_CONTEXT_INFO_ALIAS = "wci";

  public ReportPublicationDbLoaderImpl()
  {
    super(ReportPublicationMappingFactory.getMap());
  }

  public List<ReportPublication> loadByReportId(Id reportId) throws KeyNotFoundException, PersistenceException
  {
    // Delegates to the two-argument form, passing a null connection.
    return loadByReportId(reportId, null);
  }

  public List<ReportPublication> loadByReportId(Id reportId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(ReportPublicationMappingFactory.getMap(), REPORT_PUBLICATION_ALIAS);
    // Because the join is inner, a publication with no matching work context info row is not
    // returned.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, WorkContextInfoDbMapFactory.getMap(), WORK_CONTEXT_INFO_ALIAS, "id",
        "workContextId", true);

    Criteria crit = query.getCriteria();
    crit.add(crit.equal(ReportPublicationDef.REPORT_ID, reportId));

    return unmarshalHeavyLoad(new QueryLoader<ReportPublication>().loadList(this, query, con));
  }

  /**
   * Unmarshal results of type List<List<?>> into List<ReportPublication>
   */
  @SuppressWarnings("unchecked")
  private List<ReportPublication> unmarshalHeavyLoad(List<List<?>> results)
  {
    List<ReportPublication> pubs = new ArrayList<ReportPublication>();
    // pubHash removes duplicate publications by id, while pubs keeps the first-seen order for the
    // result.
    Map<Id, ReportPublication> pubHash = new HashMap<Id, ReportPublication>();

    for (List<?> row : results)
    {
      ReportPublication currentPub = null;

      for (Object obj : row)
      {
        if (obj instanceof ReportPublication)
        {
          currentPub = (ReportPublication) obj;
          // We may get just the same Report Publication for multiple work context info's
          if (!pubHash.containsKey(currentPub.getId()))
          {
            pubs.add(currentPub);
            pubHash.put(currentPub.getId(), currentPub);
          }
          else
          {
            // Switches to the instance already in the result list, so the work context info from
            // this row is attached to the returned object and not to a discarded duplicate.
            currentPub = pubHash.get(currentPub.getId());
          }
        }
        else if (obj instanceof WorkContextInfo)
        {
          // Only the first WorkContextInfo is kept. This relies on the publication coming before
          // its info within a row; an info seen while currentPub is still null is dropped. For
          // example, the rows [P1,W1], [P1,W2], [P2,W3] yield P1 with W1 and P2 with W3.
          if (currentPub != null && currentPub.getWorkContextInfo() == null)
          {
            currentPub.setWorkContextInfo((WorkContextInfo) obj);
          }
        }
      }// end of row
    }

    return pubs;
  }
}
