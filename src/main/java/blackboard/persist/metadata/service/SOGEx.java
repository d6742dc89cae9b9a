package blackboard.persist.metadata.service;

import blackboard.data.Identifiable;
import blackboard.persist.Id;

/**
 * This interface corresponds to the table record stored inside the system called {@link SOGEx}.
 *
 */
public interface SOGEx extends Identifiable
{
  /**
   * Identifier of the context the record belongs to.
   */
  public Id getContextId(); 
  public String getDescription();
  public String getReportUrl();
  public String getRubricAssociationUrl();  
  public String getTitle();
  public String getView360Entitlement();
  public String getTypeString();
  public String getContextQueryString();
  
  /**
   * Reports whether the record is public.
   */
  public boolean isPublic();
  public String getBatchUid();
}
