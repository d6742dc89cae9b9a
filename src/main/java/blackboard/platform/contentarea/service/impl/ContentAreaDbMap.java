/*
 * Builds, once when the class loads, the three object-to-table maps that the content area loader
 * and persister share. One maps the cntnt table itself, and two map the link tables that attach
 * comments and files to an area. Each map names a Java class and a table, then lists
 * property-to-column mappings. The loaders and persisters query by these property names, for
 * example "id" and "userId", so renaming a property here without changing those callers breaks
 * their queries.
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
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.ContentArea;

public class ContentAreaDbMap
{
  /**
   * Maps ContentArea onto the cntnt table; the loader uses it for id and user lookups, and the
   * persister uses it for saves and deletes.
   */
  public static final DbObjectMap MAP;
  public static final DbObjectMap CONTENT_AREA_COMMENT_MAP;
  public static final DbObjectMap CONTENT_AREA_FILE_MAP;

  static
  {
    MAP = new ReflectionObjectMap(ContentArea.class, "cntnt");
    // pk1 is given OUTPUT/NONE use flags where every other column here has INPUT/INPUT, and only
    // this mapping sets the final flag, so the key is handled apart from the writable fields.
    MAP.addMapping(new DbIdMapping("id", ContentArea.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("userId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // parent_pk1 holds another ContentArea's id; the persister's copy fills it with the original
    // area's id when the source has no parent set.
    MAP.addMapping(new DbIdMapping("parentId", ContentArea.DATA_TYPE, "parent_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // The text property spans two columns: txt holds the body and txt_type holds its format.
    MAP.addMapping(new DbFormattedTextClobMapping("text", "txt", "txt_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // The tagStatus properties map to tab_status columns; the property and column names differ in
    // their first word, so each spelling must be kept as it stands.
    MAP.addMapping(new DbStringMapping("tagStatusStyle", "tab_status_style", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("tagStatusBuild", "tab_status_build", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("tagStatusReflect", "tab_status_reflect", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("tagStatusSettings", "tab_status_settings", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // The created and modified date columns come from shared mappings that take no arguments here.
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());

    // content area comments
    CONTENT_AREA_COMMENT_MAP = new ReflectionObjectMap(EntityComment.class, "cntnt_comment");
    // Comment link rows are built as EntityComment objects: each row has its own pk1, entityId
    // points at the area, and commentId points at the stored comment.
    CONTENT_AREA_COMMENT_MAP.addMapping(new DbIdMapping("id",         Comment.DATA_TYPE,     "pk1",              DbMapping.Use.OUTPUT, DbMapping.Use.NONE,  true));
    CONTENT_AREA_COMMENT_MAP.addMapping(new DbIdMapping("entityId",   ContentArea.DATA_TYPE, "cntnt_pk1",        DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    CONTENT_AREA_COMMENT_MAP.addMapping(new DbIdMapping("commentId",  Comment.DATA_TYPE,     "user_comment_pk1", DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));

    // content area files
    CONTENT_AREA_FILE_MAP = new ReflectionObjectMap(EntityAttachment.class, "cntnt_file");
    // File links use EntityAttachment. Its own DATA_TYPE types the link's pk1, while attachmentId
    // in files_pk1 points at the stored file; both property names match EntityAttachmentDef.
    CONTENT_AREA_FILE_MAP.addMapping(new DbIdMapping("id",           EntityAttachment.DATA_TYPE,   "pk1",       DbMapping.Use.OUTPUT, DbMapping.Use.NONE,  true));
    CONTENT_AREA_FILE_MAP.addMapping(new DbIdMapping("entityId",     ContentArea.DATA_TYPE,        "cntnt_pk1", DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    CONTENT_AREA_FILE_MAP.addMapping(new DbIdMapping("attachmentId", Attachment.DATA_TYPE,     "files_pk1", DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));

  }

}
