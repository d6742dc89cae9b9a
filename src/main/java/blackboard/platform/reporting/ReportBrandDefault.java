/*
 * Links a work context to the report brand chosen as its default, by Id. Unlike ReportBrand, it
 * keeps its own Id field and overrides getId, setId and getDataType, and the constructor sets all
 * three Ids to UNSET_ID.
 */
package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class ReportBrandDefault
    extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType( ReportBrandDefault.class );

  public ReportBrandDefault()
  {
    this._id = Id.UNSET_ID;
    this.setWorkCtxId( Id.UNSET_ID );
    this.setReportBrandId( Id.UNSET_ID );
  }

  /**
   * Returns this class's own _id field, not any Id held by the superclass.
   */
  public Id getId()
  {
    return _id;
  }

  public void setId( Id id )
  {
    this._id = id;
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getWorkCtxId()
  {
    return _workCtxId;
  }

  public void setWorkCtxId( Id oWorkCtxId )
  {
    this._workCtxId = oWorkCtxId;
  }

  public Id getReportBrandId()
  {
    return _reportBrandId;
  }

  public void setReportBrandId( Id oReportBrandId )
  {
    this._reportBrandId = oReportBrandId;
  }

  private Id _id;
  private Id _workCtxId;
  private Id _reportBrandId;
}
