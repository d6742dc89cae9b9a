/*
 * Property names for EntityComment, the same strings ContentAreaDbMap uses for the comment link
 * mapping.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.BbObjectDef;

public interface EntityCommentDef extends BbObjectDef
{
  public static final String ENTITY_ID = "entityId";
  public static final String COMMENT_ID = "commentId";
}
