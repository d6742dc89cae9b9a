/*
 * Builds, once at class load, the static property-to-column mappings that the evidence-area
 * persistence code passes to its queries. There are three mappings of EvidenceArea onto the evdnc
 * table at different widths, plus mappings for its comment link table, its reviews and its content
 * files. Each static block creates a ReflectionObjectMap for a class and table name, then
 * registers one mapping per property naming its column and, for ids, the data type referenced.
 * Static initializers run in textual order and the maps are public static final fields, so every
 * caller shares the same instances. The persister in this package uses MAP for saving, deleting
 * and bulk insert-select work, and hands the comment and review maps to shared content-area
 * persisters.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.service.impl.EntityAttachment;
import blackboard.platform.deployment.service.impl.ResponseImpl;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaContent;
import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;

public class EvidenceAreaDbMap
{
  //EvidenceArea table column mappings
  public static final DbObjectMap MAP;
  static
  {
    // Full mapping of the evdnc table and the one used by doPersist, by the id and parentId
    // deletes, and as the insert target and join table of the instant-submission queries.
    MAP = new ReflectionObjectMap(EvidenceArea.class, "evdnc");
    // The id is the only DbIdMapping here with true as its last argument, and the only mapping
    // given OUTPUT and NONE; every other explicit mapping in MAP uses INPUT for both uses.
    MAP.addMapping(new DbIdMapping("id", EvidenceArea.DATA_TYPE, "pk1",
                                   DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("evidenceAreaTemplateId", EvidenceAreaTemplate.DATA_TYPE, "evdnc_tmplt_pk1",
                                   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("userId", User.DATA_TYPE, "users_pk1",
                                   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // parentId refers back to the EvidenceArea data type, so one evidence area can sit under
    // another; the persister fills it only for instant-evaluation rows and deletes children by it.
    MAP.addMapping(new DbIdMapping("parentId", EvidenceArea.DATA_TYPE, "parent_pk1",
                                   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("responseId", ResponseImpl.DATA_TYPE, "response_pk1",
                                   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("title", "title",
                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("description", "description",
                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("submissionComment", "submission_comment",
                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // The reflection is formatted text spread over two columns, reflection for the text and
    // reflection_type for its format.
    MAP.addMapping(new DbFormattedTextClobMapping("reflection", "reflection", "reflection_type",
                                                  DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("submitted", "submission_ind",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("submittedDate", "submission_date",
                                         DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The property names begin with tagStatus while the columns begin with tab_status; reflection
    // matches the property name against EvidenceArea and the column name against the table, so
    // neither side can be renamed alone.
    MAP.addMapping(new DbStringMapping("tagStatusStyle", "tab_status_style",
                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("tagStatusBuild", "tab_status_build",
                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("tagStatusReflect", "tab_status_reflect",
                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("tagStatusSettings", "tab_status_settings",
                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("instantEvalInd", "instant_eval_ind",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The created and modified timestamp columns come from these prebuilt mappings rather than
    // being named here.
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());
  }

  public static final DbObjectMap TITLE_MAP;
  static
  {
    // Narrow view of the same evdnc table covering ids, owner, response, template, title and
    // description only, with no parentId, submission state, reflection or timestamps, so those
    // properties are not filled through this map.
    TITLE_MAP = new ReflectionObjectMap(EvidenceArea.class, "evdnc");
    TITLE_MAP.addMapping(new DbIdMapping("id", EvidenceArea.DATA_TYPE, "pk1",
                                   DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    TITLE_MAP.addMapping(new DbIdMapping("evidenceAreaTemplateId", EvidenceAreaTemplate.DATA_TYPE, "evdnc_tmplt_pk1",
                                   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    TITLE_MAP.addMapping(new DbIdMapping("userId", User.DATA_TYPE, "users_pk1",
                                   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    TITLE_MAP.addMapping(new DbIdMapping("responseId", ResponseImpl.DATA_TYPE, "response_pk1",
                                   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    TITLE_MAP.addMapping(new DbStringMapping("title", "title",
                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    TITLE_MAP.addMapping(new DbStringMapping("description", "description",
                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
  }


  public static final DbObjectMap LIST_VIEW_MAP;
  static
  {
    // List-oriented view with TITLE_MAP's columns plus parentId, the submission and
    // instant-evaluation flags and both timestamps, leaving out the reflection, submission comment
    // and tab status columns.
    LIST_VIEW_MAP = new ReflectionObjectMap(EvidenceArea.class, "evdnc");
    LIST_VIEW_MAP.addMapping(new DbIdMapping("id", EvidenceArea.DATA_TYPE, "pk1",
                                             DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    LIST_VIEW_MAP.addMapping(new DbIdMapping("evidenceAreaTemplateId", EvidenceAreaTemplate.DATA_TYPE, "evdnc_tmplt_pk1",
                                             DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    LIST_VIEW_MAP.addMapping(new DbIdMapping("parentId", EvidenceArea.DATA_TYPE, "parent_pk1",
                                             DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    LIST_VIEW_MAP.addMapping(new DbIdMapping("userId", User.DATA_TYPE, "users_pk1",
                                             DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    LIST_VIEW_MAP.addMapping(new DbIdMapping("responseId", ResponseImpl.DATA_TYPE, "response_pk1",
                                             DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    LIST_VIEW_MAP.addMapping(new DbStringMapping("title", "title",
                                                 DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    LIST_VIEW_MAP.addMapping(new DbStringMapping("description", "description",
                                                 DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // Unlike MAP, submittedDate here uses NONE for both use arguments, while the neighbouring
    // flags keep INPUT.
    LIST_VIEW_MAP.addMapping(new DbCalendarMapping("submittedDate", "submission_date",
                                                   DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    LIST_VIEW_MAP.addMapping(new DbBooleanMapping("submitted", "submission_ind",
                                                  DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    LIST_VIEW_MAP.addMapping(new DbBooleanMapping("instantEvalInd", "instant_eval_ind",
                                                  DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    LIST_VIEW_MAP.addMapping(new DateCreatedMapping());
    LIST_VIEW_MAP.addMapping(new DateModifiedMapping());
  }


  // EvidenceAreaComment mappings
  public static final DbObjectMap EVIDENCE_AREA_COMMENT_MAP;
  static
  {
    // Maps the evdnc_comment link table onto the shared Comment class; each row ties an evidence
    // area in evdnc_pk1 to a stored user comment in user_comment_pk1, and persistComment passes
    // this map to the common comment persister.
    EVIDENCE_AREA_COMMENT_MAP = new ReflectionObjectMap(Comment.class, "evdnc_comment");
    EVIDENCE_AREA_COMMENT_MAP.addMapping(new DbIdMapping("id", Comment.DATA_TYPE, "pk1",
                                                         DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    EVIDENCE_AREA_COMMENT_MAP.addMapping(new DbIdMapping("entityId", EvidenceArea.DATA_TYPE, "evdnc_pk1",
                                                         DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // commentId carries the same Comment data type as the row id, but it names the referenced
    // comment in user_comment_pk1 rather than this link row.
    EVIDENCE_AREA_COMMENT_MAP.addMapping(new DbIdMapping("commentId", Comment.DATA_TYPE, "user_comment_pk1",
                                                         DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

  // EvidenceAreaReview mappings
  public static final DbObjectMap EVIDENCE_AREA_REVIEW_MAP;
  static
  {
    // Reviews of an evidence area, stored in evdnc_review; submissionId names the reviewed
    // evidence area and reviewerId the reviewing user, and persistReview and deleteReviewById hand
    // this map to the shared review persister.
    EVIDENCE_AREA_REVIEW_MAP = new ReflectionObjectMap(EvidenceAreaReview.class, "evdnc_review");
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new DbIdMapping("id", EvidenceAreaReview.DATA_TYPE, "pk1",
                                                        DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new DbIdMapping("submissionId", EvidenceArea.DATA_TYPE, "evdnc_pk1",
                                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new DbIdMapping("reviewerId", User.DATA_TYPE, "reviewer_pk1",
                                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new DbBooleanMapping("selfReview", "self_review_ind",
                                                             DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new DbBooleanMapping("published", "published_ind",
                                                             DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new DbCalendarMapping("publishedDate", "published_date",
                                                              DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The review comment is formatted text split over comments and comments_type, like the
    // reflection in MAP.
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new DbFormattedTextClobMapping("comment", "comments", "comments_type",
                                                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new DbBooleanMapping("commentVisible", "comments_visible_ind",
                                                              DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new DateCreatedMapping());
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new DateModifiedMapping());
    EVIDENCE_AREA_REVIEW_MAP.addMapping(new DbBooleanMapping("read", "read_ind",
                                                              DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));


  }

  // EvidenceAreaFile mappings
  public static final DbObjectMap FILE_MAP;
  static
  {
    // Links evidence area content to attachments through evdnc_file, the same table
    // EvidenceAreaFile is annotated with; entityId holds the content id and attachmentId the file
    // id.
    FILE_MAP = new ReflectionObjectMap(EntityAttachment.class, "evdnc_file");
    FILE_MAP.addMapping(new DbIdMapping("id", EntityAttachment.DATA_TYPE, "pk1",
                                        DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // The content data type is read from a newly constructed EvidenceAreaContent, so initializing
    // this class also constructs one EvidenceAreaContent instance.
    FILE_MAP.addMapping(new DbIdMapping("entityId", (new EvidenceAreaContent()).getDataType(), "evdnc_content_pk1",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    FILE_MAP.addMapping(new DbIdMapping("attachmentId", Attachment.DATA_TYPE, "files_pk1",
                                        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
