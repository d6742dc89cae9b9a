package blackboard.platform.reporting.service.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportSet;

/**
 * Report set report contains info for report set and the reports under it
 */
@Table(value = "report_set_report")
public class ReportSetReport extends AbstractIdentifiable
{
  /**
   * containing ReportSet of this report
   */
  @Column(value = "report_set_pk1", def = ReportSetReportDef.SET_ID)
  @RefersTo(ReportSet.class)
  private final Id _setId;

  /**
   * report under the report set
   */
  @Column(value = "report_pk1", def = ReportSetReportDef.REPORT_ID)
  @RefersTo(Report.class)
  private final Id _reportId;

  /**
   * Default constructor for mapping framework.
   */
  public ReportSetReport()
  {
    _setId = Id.UNSET_ID;
    _reportId = Id.UNSET_ID;
  }

  /**
   * Creates a link between a report set and a report.
   * 
   * @param setId the owner set containing the report
   * @param reportId the report under the report set
   */
  public ReportSetReport(Id setId, Id reportId)
  {
    _setId = setId;
    _reportId = reportId;
  }

  public Id getSetId()
  {
    return _setId;
  }

  public Id getReportId()
  {
    return _reportId;
  }

  /**
   * Type marker for ids of membership rows.
   */
  public static final DataType DATA_TYPE = new DataType(ReportSetReport.class);
}
