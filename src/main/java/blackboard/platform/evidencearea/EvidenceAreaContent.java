/*
 * Maps one row of the evdnc_content table, a content block inside an evidence area. It is tied by
 * _artifactId to its EvidenceArea and by _templateContentId to the template content it belongs to.
 * The @Column annotations bind the persisted fields to columns, while the text and attachment
 * fields carry no mapping and are only set and read through their accessors.
 */
package blackboard.platform.evidencearea;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaText;

import java.util.List;

@Table(value = "evdnc_content")
public class EvidenceAreaContent extends AbstractIdentifiable
{
  /**
   * Private, unlike EvidenceArea's DATA_TYPE, so callers reach it only through getDataType.
   */
  private static final DataType DATA_TYPE = new DataType(EvidenceAreaContent.class);
  
  @Column(value = "evdnc_tmplt_content_pk1")
  @RefersTo(EvidenceAreaTemplateContent.class)
  private Id _templateContentId;
  
  /**
   * Holds the id of the owning EvidenceArea, stored in column evdnc_pk1.
   */
  @Column(value = "evdnc_pk1")
  @RefersTo(EvidenceArea.class)
  private Id _artifactId;
  
  @Column(value = "display_order")
  private int _displayOrder;
  
  /**
   * Defaults to TEXT, so a block created without calling setType is typed as text.
   */
  @Column(value = "content_type")
  private EvidenceAreaTemplateContent.Type _type = EvidenceAreaTemplateContent.Type.TEXT;
  
  @Column(value = "title", multiByte = true)
  private String _title;
  
  @Column(value = "instruction", multiByte = true)
  private String _instruction;
  
  /**
   * Defaults to false until setInstructionVisible(true) is called.
   */
  @Column(value = "instruction_visible_ind")
  private boolean _instructionVisible;
  
  private EvidenceAreaText _text;
  private List<Attachment> _attachments;

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getTemplateContentId()
  {
    return _templateContentId;
  }

  public void setTemplateContentId(Id templateContentId)
  {
    _templateContentId = templateContentId;
  }

  public Id getArtifactId()
  {
    return _artifactId;
  }

  public void setArtifactId(Id artifactId)
  {
    _artifactId = artifactId;
  }

  public int getDisplayOrder()
  {
    return _displayOrder;
  }

  public void setDisplayOrder(int displayOrder)
  {
    _displayOrder = displayOrder;
  }

  public EvidenceAreaTemplateContent.Type getType()
  {
    return _type;
  }

  public void setType(EvidenceAreaTemplateContent.Type type)
  {
    _type = type;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    _title = title;
  }

  public String getInstruction()
  {
    return _instruction;
  }

  public void setInstruction(String instruction)
  {
    _instruction = instruction;
  }

  public boolean isInstructionVisible()
  {
    return _instructionVisible;
  }

  public void setInstructionVisible(boolean instructionVisible)
  {
    _instructionVisible = instructionVisible;
  }

  
  public EvidenceAreaText getText() {
    return _text;
  }

  public void setText(EvidenceAreaText text) {
    this._text = text;
  }

  public List<Attachment> getAttachments() {
    return _attachments;
  }

  public void setAttachments(List<Attachment> attachments) {
    this._attachments = attachments;
  }
  
}
