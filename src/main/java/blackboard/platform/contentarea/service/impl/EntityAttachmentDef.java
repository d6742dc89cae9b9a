/*
 * Property names for EntityAttachment, the same strings ContentAreaDbMap uses for the file link
 * mapping.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.BbObjectDef;

public interface EntityAttachmentDef extends BbObjectDef
{
  public static final String ENTITY_ID = "entityId";
  public static final String FILE_ID = "attachmentId";
}
