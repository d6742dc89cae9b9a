package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * Object that represents a link between an artifact template and a Portfolio page template.
 * 
 */
public interface PortfolioPageContentTemplateLink extends Identifiable
{

  /**
   * The id of this link
   */
  public Id getId();

  /**
   * The id of the portfolio page template this artifact belongs on
   */
  public Id getPortfolioPageTemplateId();

  /**
   * Set the id of the portfolio page template this artifact belongs on
   */
  public void setPortfolioPageTemplateId(Id portfolioPageId);
  
  /**
   * The display order of this artifact on it's portfolio page
   */
  public int getDisplayOrder();
  
  /**
   * Set the display order of this artifact on it's portfolio page
   */
  public void setDisplayOrder(int displayOrder);
  
  /**
   * Returns the field mapping used to persist this kind of template link.
   */
  public DbObjectMap getPortfolioPageContentTemplateMapping();
  
  /**
   * Id of the evidence area template this link points to.
   */
  public Id getEvidenceAreaTemplateId();
  
  public void setEvidenceAreaTemplateId(Id areaTemplateId);

  /**
   * Editable flag kept as a String, not a boolean; the shown implementation defaults it to "Y".
   */
  public String getEditableInd();

  public void setEditableInd(String editableInd);    
  
  /**
   * These three getters read from the linked artifact template, so they may load it.
   */
  public String getArtifactTemplateName();
  
  public String getArtifactTemplateDescription();
  
  public String getArtifactTemplateInstructions();
  
}
