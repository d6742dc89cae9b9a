package blackboard.platform.evidencearea.service.impl;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.evidencearea.EvidenceAreaTemplateContent;

/**
 * Maps to table evdnc_text. Each row holds formatted text for one evidence area template content
 * item.
 */
@Table("evdnc_text")
public class EvidenceAreaText extends AbstractIdentifiable
{
  private static final DataType DATA_TYPE = new DataType(EvidenceAreaText.class);

  /**
   * Foreign key to the owning EvidenceAreaTemplateContent.
   */
  @Column("evdnc_content_pk1")
  @RefersTo(EvidenceAreaTemplateContent.class)
  private Id _artifactContentId; 

  /**
   * The text body and its format type are stored in two columns as a multi-byte LOB.
   */
  @Column(value = { "txt", "txt_type" }, multiByte = true, lob = true)
  private FormattedText _text;
  
  /**
   * Has no Column annotation, so it is not stored; it holds derived display text only in memory.
   */
  private String _displayText; 
  
  @Override
  public DataType getDataType() throws RuntimeException
  {
    return DATA_TYPE;
  }

  /**
   * @return the artifactContentId
   */
  public Id getArtifactContentId()
  {
    return _artifactContentId;
  }

  /**
   * @param artifactContentId the artifactContentId to set
   */
  public void setArtifactContentId(Id artifactContentId)
  {
    _artifactContentId = artifactContentId;
  }

  /**
   * The method which will be used to retrieve the content text.
   * @return  text
   */
  public FormattedText getText()
  {
    return _text;
  }
  
  /**
   * The method to set the formatted text.
   * @param  text            The formatted text to be set
   */
  public void setText(FormattedText text)
  {
    _text = text;
  }

  /**
   * @return the display text
   */
  public String getDisplayText() {
	  return _displayText;
  }
  
  public void setDisplayText(String displayText) {
	  _displayText = displayText;
  }
  

}
