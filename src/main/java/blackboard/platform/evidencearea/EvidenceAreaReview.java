/*
 * Records a review of an evidence area, reusing the submission id from AbstractReview as the
 * evidence area id.
 */
package blackboard.platform.evidencearea;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.contentarea.AbstractReview;

public class EvidenceAreaReview extends AbstractReview
{
  public static final DataType DATA_TYPE = new DataType(EvidenceAreaReview.class);

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
  /**
   * Both accessors alias the inherited submission id, so either name reads and writes the same
   * value.
   */
  public Id getEvidenceAreaId()
  {
    return getSubmissionId();
  }
  
  public void setEvidenceAreaId(Id evidenceAreaId)
  {
    setSubmissionId(evidenceAreaId);
  }
}
