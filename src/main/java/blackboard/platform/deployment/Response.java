package blackboard.platform.deployment;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;

import java.util.Calendar;

/**
 * Response represents the results and status of a deployment of an Instrument.
 */
public interface Response
{
  /**
   * Returns the identifier for this response instance.
   */
  Id getId();
  
  /**
   * The ID of the base instrument used as the source deployment template.
   */
  Id getBaseId();
  
  /**
   * The deployment associated with this response.
   */
  Id getDeploymentId();

  /**
   * The ID of the materialized list associated with this response.
   */
	Id getParentMaterializedListId();

	/**
   * The email address associated with this response.
   */
  String getEmailAddress();

  /**
   * Returns the displayable name of the respondent.
   */
  String getPersonName();

  /**
   * Returns the Learn user name of the respondent.
   */
  String getLSUserName();
  
  /**
   * The ID of the user for this response.
   */
  Id getUserId();
  
  /**
   * Returns the current status of this response instance.
   */
  Status getStatus();

  /**
   * The date at which the response was received, as a Calendar.
   */
  Calendar getReceivedDate();

  /**
   * Assign the date at which the response was received.
   */
  void setReceivedDate(Calendar receivedDate);

  /**
   * Returns the response token for this instance.
   */
  String getToken();
  
  /**
   * Returns a human-readable name for the instrument or context that is 
   * the parent for the current response.
   * @param instrumentType
   *   The requesting type of the instrument
   * @return
   *   The owner title
   * @throws KeyNotFoundException
   *   If the owner can't be found
   * @throws PersistenceException
   *   For underlying infrastructure failures
   */
  String getOwnerTitle(InstrumentType instrumentType) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Whether this response is counted in reports.
   */
  boolean getIncludeInReports();
  
  /**
   * The possible statuses of a Response.
   */
  @EnumValueMapping(values={"PD", "RE"})
  public enum Status
  {
    /**
     * Indicates a pending response.  That is, data has not been collected in response
     * to the deployment instance.
     */
    Pending, 
   
    /**
     * Indicates a received response.  That is, the respondent has returned data in response
     * to the deployment instance.
     */
    Received
  }
}
