/*
 * Maps Comment fields onto columns of the user_comment table. The mappings are added once in a
 * static initializer, and the shared MAP is used by the comment loader and persister.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.contentarea.Comment;

public class CommentDbMap
  {
  public static final DbObjectMap MAP = new ReflectionObjectMap(Comment.class, "user_comment");
  
  static
    {
    // Only the id uses OUTPUT, mapped to pk1, which fits CommentDbPersisterImpl reading
    // comment.getId() after doPersist to build the link row.
    MAP.addMapping(new DbIdMapping("id", Comment.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("userId", User.DATA_TYPE, "user_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("subject", "subject", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("extUserName", "extUserName", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // The formatted text is split across two columns, txt for the content and txt_type for its
    // type.
    MAP.addMapping(new DbFormattedTextClobMapping("text", "txt", "txt_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // The creation and modification dates use dedicated mapping types that are given no arguments
    // here.
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());
    }
  }
