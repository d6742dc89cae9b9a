package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.NotEmpty;
import blackboard.platform.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A bundled report is a report definition defined within a report bundle, together with
 * the brand, format and parameters used when running it.
 */
@Table("report_bundle_report_def")
public class BundledReportDefinition extends AbstractIdentifiable
{
  /**
   * Data type used to identify this class in persistence.
   */
  public static final DataType DATA_TYPE = new DataType(BundledReportDefinition.class);

  /**
   * Sets the ID of the report bundle.
   *
   * @param reportBundleId The bundle Id.
   */
  public void setBundleId(Id reportBundleId)
  {
    _reportBundleId = reportBundleId;
  }
  
  /**
   * Returns the ID of the associated report bundle.
   *
   * @return The ID.
   */
  @NotNull(message="bundledrepdef.bundle.id.required")
  @NotEmpty(message="bundledrepdef.bundle.id.required")
  public Id getBundleId()
  {
    return _reportBundleId;
  }
  
  /**
   * Sets the id of the definition that should be used to generate the report.
   *
   * @param reportDefId The report definition ID.
   */
  public void setDefinitionId(Id reportDefId)
  {
    _reportDefId = reportDefId;
  }
  
  /**
   * Returns the id of the report definition.
   * 
   * @return The report definition ID.
   */
  @NotNull(message="bundledrepdef.report.def.id.required")
  @NotEmpty(message="bundledrepdef.report.def.id.required")
  public Id getDefinitionId()
  {
    return _reportDefId;
  }

  /**
   * Sets the report brand that will be used.
   *
   * @param reportBrandId The ID of the report brand.
   */
  public void setBrandId(Id reportBrandId)
  {
    // The brand is optional: its getter has no validation annotation, and the id defaults to
    // UNSET_ID.
    _reportBrandId = reportBrandId;
  }
  
  /**
   * Returns the ID of the report brand to be used.
   *
   * @return The ID of the report brand.
   */
  public Id getBrandId()
  {
    return _reportBrandId;
  }
  
  /**
   * Sets the format for reports that are generated from this bundle.
   *
   * @param format The report format.
   */
  public void setFormat(Report.Format format)
  {
    // Null is accepted here. The NotNull check on getFormat reports it at validation.
    _format = format;
  }
  
  /**
   * Returns the format to be used when the report is generated.
   *
   * @return The report's format.
   */
  @NotNull(message="bundledrepdef.format.required")
  public Report.Format getFormat()
  {
    return _format;
  }
  
  /**
   * Gets the parameter values for this bundled report.
   *
   * @return The parameter values or null.
   */
  public List<ParameterValue> getParameters()
  {
    return _parameters;
  }

  /**
   * Sets the parameter values to be passed to reports associated with this bundled report.
   *
   * @param parameters The parameters or null.
   */
  public void setParameters(List<ParameterValue> parameters)
  {
    // Keeps the caller's list as the same reference. Null is allowed.
    _parameters = parameters;
  }
  
  /**
   * Adds a parameter.
   *
   * @param parameter The parameter value to add.
   */
  public void addParameter(ParameterValue parameter)
  {
    // Created on first add, so getParameters returns null until then.
    if(_parameters == null)
    {
      _parameters = new ArrayList<ParameterValue>();
    }
    
    _parameters.add(parameter);
  }

  @Column(value="report_bundle_pk1", def="reportBundleId")
  @RefersTo(ReportBundle.class)
  private Id _reportBundleId = Id.UNSET_ID;
  
  @Column(value="report_def_pk1", def="reportDefId")
  @RefersTo(ReportDefinition.class)
  private Id _reportDefId = Id.UNSET_ID;
  
  @Column(value="report_brand_pk1", def="reportBrandId")
  @RefersTo(ReportBrand.class)
  private Id _reportBrandId = Id.UNSET_ID;

  /**
   * Defaults to PDF, so a new definition passes the format check without a call to setFormat.
   */
  @Column(value="format", def="format")
  private Report.Format _format = Report.Format.PDF;
  
  /**
   * No Column annotation, unlike the fields above.
   */
  private List<ParameterValue> _parameters;
}
