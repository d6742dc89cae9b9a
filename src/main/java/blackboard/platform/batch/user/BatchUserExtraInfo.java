package blackboard.platform.batch.user;

import blackboard.persist.Id;

/**
 * Additional information passed into a batch user operation, such as the id of the submitting user
 */
public class BatchUserExtraInfo
{
  /**
   * Id of the user running the batch; userCanBeRemoved refuses to delete this user.
   */
  private final Id submitterId;


  /**
   * Constructor
   */
  public BatchUserExtraInfo(Id submitterId)
  {
    super();
    this.submitterId = submitterId;
  }

  /**
   * @return the submitterId
   */
  public Id getSubmitterId()
  {
    return submitterId;
  }
  
}
