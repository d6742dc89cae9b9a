/*
 * Links an evidence area template to a portfolio page template, with a display order and an
 * editable indicator that starts as "Y". The name, description and instructions of the linked
 * template are read on demand: the first of those getters to run loads the EvidenceAreaTemplate by
 * _evidenceAreaTemplateId and caches it in _eat for later calls. The template id must therefore be
 * set before any of those getters is used, because changing it afterwards does not reload the
 * cache.
 */
package blackboard.platform.portfolio;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerExFactory;
import blackboard.platform.portfolio.service.impl.PortfolioPageEvidenceAreaTemplateDbMap;

/**
 * A link between an evidence area template and a portfolio page template.
 *
 */
public class PortfolioPageEvidenceAreaTemplateLink implements
    PortfolioPageContentTemplateLink {
  /**
   * Data type for the persistence framework
   */
  public static final DataType DATA_TYPE = new DataType(
      PortfolioPageEvidenceAreaTemplateLink.class);

  private Id _id = Id.UNSET_ID; // ID of this object

  private Id _portfolioPageTemplateId = Id.UNSET_ID;

  private Id _evidenceAreaTemplateId = Id.UNSET_ID;

  private int _displayOrder = 0;

  private String _editable_ind = "Y";
  
  /**
   * Cache for the linked template; null until the first artifact template getter runs.
   */
  private EvidenceAreaTemplate _eat;

  @Override
  public DataType getDataType() {
    return DATA_TYPE;
  }

  @Override
  public int getDisplayOrder() {
    return _displayOrder;
  }

  @Override
  public Id getId() {
    return _id;
  }

  @Override
  public void setId(Id id) {
    _id = id;
  }

  @Override
  public Id getPortfolioPageTemplateId() {
    return _portfolioPageTemplateId;
  }

  @Override
  public void setDisplayOrder(int displayOrder) {
    _displayOrder = displayOrder;
  }

  @Override
  public void setPortfolioPageTemplateId(Id portfolioPageId) {
    _portfolioPageTemplateId = portfolioPageId;
  }

  @Override
  public String getEditableInd() {
    return _editable_ind;
  }

  @Override
  public void setEditableInd(String _editable_ind) {
    this._editable_ind = _editable_ind;
  }

  @Override
  public DbObjectMap getPortfolioPageContentTemplateMapping() {
    // Returns the one static map shared by every instance.
    return PortfolioPageEvidenceAreaTemplateDbMap.MAP;
  }

  @Override
  public Id getEvidenceAreaTemplateId() {
    return _evidenceAreaTemplateId;
  }

  @Override
  public String getArtifactTemplateName() {
    if(_eat == null) {
      initLinkedToArtifactTemplate();
    }
    
    return _eat.getName();
  }

  @Override
  public String getArtifactTemplateDescription() {
    if(_eat == null) {
      initLinkedToArtifactTemplate();
    }
    
    return _eat.getDescription();
  }
  
  @Override
  public String getArtifactTemplateInstructions() {
    if(_eat == null) {
      initLinkedToArtifactTemplate();
    }
    
    // Returns the instructions as their formatted text string.
    return _eat.getInstructions().getFormattedText();
  }

  private void initLinkedToArtifactTemplate() {
    try {
      // Any exception from loading, checked or not, is rethrown as a RuntimeException, so the
      // three getters declare no checked exceptions.
      _eat = EvidenceAreaTemplateManagerExFactory.getInstance().loadById(_evidenceAreaTemplateId);
    }
    catch(Exception e) {
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public void setEvidenceAreaTemplateId(Id areaTemplateId) {
    // Does not clear _eat, so a template already loaded keeps being returned by the getters.
    _evidenceAreaTemplateId = areaTemplateId;
  }

}
