/*
 * Holds one link between a portfolio page and an evidence area: the page id, the evidence area id,
 * a display order and a deletable flag, plus the loaded EvidenceArea object when one has been set.
 * setEvidenceArea keeps the stored area id in step with that object. getPortfolioPageContentId
 * works from the stored id alone, while getPortfolioPageContent and isLive need the object and
 * throw IllegalStateException until setEvidenceArea has been called with a non-null area.
 */
package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.service.EvidenceAreaManagerExFactory;

import java.sql.Connection;

/**
 * Class corresponding to a row in the evidence table
 * 
 */
public class PortfolioEvidenceArea implements Identifiable,
    PortfolioPageContentLink {
  /**
   * static DataType instance
   */
  public static final DataType DATA_TYPE = new DataType(
      PortfolioEvidenceArea.class);

  /**
   * The PortfolioEvidenceArea id
   */
  private Id _id = Id.UNSET_ID;

  /**
   * The page row id for this evidence area
   */
  private Id _portfolioPageId = Id.UNSET_ID;

  /**
   * The evidence id for this item
   */
  private Id _evidenceAreaId = Id.UNSET_ID;

  /**
   * A display order for the Evidence area
   */
  private int _displayOrder = 0;

  /**
   * deletable indicator
   */
  private boolean _deletable = true;

  /**
   * The loaded area; null until setEvidenceArea is called, and not needed by the id, order or
   * deletable accessors.
   */
  private EvidenceArea _evidenceArea;

  @Override
  public DataType getDataType() {
    return DATA_TYPE;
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
  public int getDisplayOrder() {
    return _displayOrder;
  }

  @Override
  public void setDisplayOrder(int displayOrder) {
    _displayOrder = displayOrder;
  }

  @Override
  public boolean getDeletable() {
    return _deletable;
  }

  @Override
  public void setDeletable(boolean deletable) {
    _deletable = deletable;
  }

  public Id getEvidenceAreaId() {
    return _evidenceAreaId;
  }

  public void setEvidenceAreaId(Id evidenceAreaId) {
    _evidenceAreaId = evidenceAreaId;
  }

  @Override
  public Id getPortfolioPageId() {
    return _portfolioPageId;
  }

  @Override
  public void setPortfolioPageId(Id portfolioPageId) {
    _portfolioPageId = portfolioPageId;
  }

  public EvidenceArea getEvidenceArea() {
    return _evidenceArea;
  }

  public void setEvidenceArea(EvidenceArea evidenceArea) {
    _evidenceArea = evidenceArea;

    // The id is copied only when the area carries a set id, so passing null or an unsaved area
    // leaves the previously stored _evidenceAreaId as it was.
    if (_evidenceArea != null) {
     Id eaId = _evidenceArea.getId();
      if (eaId != null && eaId.isSet()) {
        setEvidenceAreaId(eaId);
      }
    }
  }

  /**
   * Returns the linked evidence area's id, not this link's own _id.
   */
  @Override
  public Id getPortfolioPageContentId() {
    return _evidenceAreaId;
  }

  @Override
  public PortfolioPageContent getPortfolioPageContent() {
    // Fails fast rather than returning null when only ids have been loaded.
    if (_evidenceArea == null) {
      throw new IllegalStateException();
    }
    return _evidenceArea;
  }

  @Override
  public PortfolioPageContent copy(Connection con) {
    // The copy is made by the evidence area manager from the loaded area object.
    return EvidenceAreaManagerExFactory.getInstance().copy(_evidenceArea);
  }

  @Override
  public boolean isLive() {
    if (_evidenceArea == null) {
      throw new IllegalStateException();
    }
    return _evidenceArea.isLive();
  }
}
