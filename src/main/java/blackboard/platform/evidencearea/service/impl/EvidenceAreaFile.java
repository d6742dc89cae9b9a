/*
 * Row object for the evdnc_file table, pairing an evidence area content id with an attachment id
 * through its annotated columns, plus two unannotated fields that can hold the loaded content and
 * attachment objects.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.evidencearea.EvidenceAreaContent;

@Table("evdnc_file")
public class EvidenceAreaFile extends AbstractIdentifiable
{

  /**
   * One DataType for the whole class, returned by getDataType for every instance.
   */
  private static final DataType DATA_TYPE = new DataType(EvidenceAreaFile.class);

  @Column("evdnc_content_pk1")
  @RefersTo(EvidenceAreaContent.class)
  private Id _artifactContentId;

  @Column("files_pk1")
  @RefersTo(Attachment.class)
  private Id _attachmentId;

  private EvidenceAreaContent _content;

  private Attachment _attachment;

  public DataType getDataType() throws RuntimeException
  {
    return DATA_TYPE;
  }

  public Id getArtifactContentId()
  {
    return _artifactContentId;
  }

  public void setArtifactContentId(Id id)
  {
    _artifactContentId = id;
  }

  public Id getAttachmentId()
  {
    return _attachmentId;
  }

  public void setAttachmentId(Id id)
  {
    _attachmentId = id;
  }

  public EvidenceAreaContent getContent()
  {
    return _content;
  }

  public void setContent(EvidenceAreaContent content)
  {
    _content = content;
  }

  public Attachment getAttachment()
  {
    return _attachment;
  }

  public void setAttachment(Attachment attachment)
  {
    _attachment = attachment;
  }
}
