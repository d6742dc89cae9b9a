package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportSet;

import java.util.List;

/**
 * Report set data access object. Helps loading, storing, updating report sets and their reports
 */
public class ReportSetDAO extends SimpleDAO<ReportSet>
{
  // Constructors

  public ReportSetDAO()
  {
    // Instances hold no state, so getInstance returns a new DAO each time.
    super(ReportSet.class, "ReportSet");
  }

  /**
   * Get an instance of the report set DAO
   * 
   * @return the report set DAO
   */
  public static final ReportSetDAO getInstance()
  {
    return new ReportSetDAO();
  }

  /**
   * Load the reports contained in a report set
   * 
   * @param reportSetId
   * @return list of reports contained in a report set
   */
  public List<Report> loadReportsInSet(Id reportSetId)
  {
    // Joins reports to the set-membership table and keeps only the rows for the given set.
    SimpleJoinQuery query = new SimpleJoinQuery(ReportMappingFactory.getMap(), "r");
    SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner, AnnotationMappingFactory
        .getMap(ReportSetReport.class), "rsr", ReportSetReportDef.REPORT_ID, "id", false);
    join.getCriteria().add(join.getCriteria().equal(ReportSetReportDef.SET_ID, reportSetId));
    // Only the report columns are mapped into results; the join table supplies filtering only.
    query.setSingleObject(true);
    getDAOSupport().execute(query);
    return new QueryLoader<Report>().getResults(query);
  }

  /**
   * Load the report sets containing a given report
   * 
   * @param reportId
   * @return list of report sets containing a given report
   */
  public List<ReportSet> loadSetsForReport(Id reportId)
  {
    // The reverse join from sets to the membership table, filtered on the report id.
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "rs");
    SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner, AnnotationMappingFactory
        .getMap(ReportSetReport.class), "rsr", ReportSetReportDef.SET_ID, "id", false);
    join.getCriteria().add(join.getCriteria().equal(ReportSetReportDef.REPORT_ID, reportId));
    query.setSingleObject(true);
    return getDAOSupport().loadList(query);
  }

  /**
   * Add a report to a report set
   * 
   * @param reportSetId
   * @param reportId
   */
  public void addReportToSet(Id reportSetId, Id reportId)
  {
    // Inserts a membership row as it stands; nothing here checks whether the pair is already
    // linked.
    ReportSetReport rsReport = new ReportSetReport(reportSetId, reportId);
    InsertQuery query = new InsertQuery(AnnotationMappingFactory.getMap(ReportSetReport.class),
        rsReport);
    getDAOSupport().execute(query);
  }

  /**
   * Delete a report from a report set
   * 
   * @param reportSetId
   * @param reportId
   */
  public void deleteReportFromSet(Id reportSetId, Id reportId)
  {
    // Deletes only the row matching both ids; other sets that hold the same report are untouched.
    DeleteQuery query = new DeleteQuery(AnnotationMappingFactory.getMap(ReportSetReport.class));
    query.getCriteria().add(query.getCriteria().equal(ReportSetReportDef.SET_ID, reportSetId));
    query.getCriteria().add(query.getCriteria().equal(ReportSetReportDef.REPORT_ID, reportId));
    getDAOSupport().execute(query);
  }
}
