/*
 * Declares the column maps that tie portfolio, portfolio-comment and portfolio-review objects to
 * the prtfl, prtfl_comment and prtfl_review tables. A static initializer builds them once, at
 * class load, and the persister uses them when it saves, deletes and links rows. MAP covers the
 * full portfolio row. TITLE_MAP and SUBMISSION_MAP point at the same prtfl table but hold only
 * subsets of its columns. PORTFOLIO_COMMENT_MAP describes a link row between a portfolio and a
 * comment, and PORTFOLIO_REVIEW_MAP describes a review row that points back at a portfolio.
 */
package blackboard.platform.portfolio.service.impl;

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
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.contentarea.service.impl.EntityComment;
import blackboard.platform.deployment.service.impl.ResponseImpl;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioReview;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.PortfolioTemplate;

/**
 * DB map for portfolio objects.
 */
public class PortfolioDbMap
{
  /** Database map for portfolio object */
  public static final DbObjectMap MAP;
  
  /** Database map for portfolio titles */
  public static final DbObjectMap TITLE_MAP;
  
  /** Database map for submitted portfolio object */
  public static final DbObjectMap SUBMISSION_MAP;
  
  /** Database map for portfolio comment object */
  public static final DbObjectMap PORTFOLIO_COMMENT_MAP;
  
  /** Database map for portfolio review object */
  public static final DbObjectMap PORTFOLIO_REVIEW_MAP;
  
  /**
   * Every map is filled here before any caller can read the final fields. A property added to a
   * bean therefore has no column until a mapping for it is added to the right map below.
   */
  static
  {
    // Binds Portfolio's bean properties to columns of the prtfl table by property name. Each
    // mapping's first argument must match a Portfolio property and its column argument must match
    // a prtfl column.
    MAP = new ReflectionObjectMap(Portfolio.class, "prtfl");
    // The id mapping is the only one in each map whose uses are OUTPUT and NONE and whose final
    // flag is true. Every other mapping here is INPUT and INPUT with false.
    MAP.addMapping(new DbIdMapping("id",             Portfolio.DATA_TYPE,         "pk1",                      DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Each foreign key pairs a property with the data type of the object it references and the pk1
    // column that stores it.
    MAP.addMapping(new DbIdMapping("portfolioTemplateId", PortfolioTemplate.DATA_TYPE, "prtfl_tmplt_pk1",     DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("portfolioStyleId", PortfolioStyle.DATA_TYPE, "prtfl_style_pk1",     DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("userId",         User.DATA_TYPE,              "users_pk1",                DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("responseId",     ResponseImpl.DATA_TYPE,              "response_pk1",                DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    // The parent_pk1 column ties a portfolio to another prtfl row. The persister sets it when it
    // copies a portfolio and uses it to find the rows to remove before it deletes a parent.
    MAP.addMapping(new DbIdMapping("parentId",       Portfolio.DATA_TYPE,         "parent_pk1",               DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    
    // The title, description and submission comment strings take an extra trailing true flag that
    // the boolean, id and calendar mappings do not take.
    MAP.addMapping(new DbStringMapping("title",      "title",                     DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false, true));    
    MAP.addMapping(new DbStringMapping("description","description",               DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("submissionComment", "submission_comment", DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false, true));
    
    // Each boolean property is stored in an *_ind column.
    MAP.addMapping(new DbBooleanMapping("accountsAccessInd", "acc_accounts_ind",        DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("available",         "available_ind",           DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("commentShared",     "comment_shared_ind",      DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("evaluationViewable","evaluation_viewable_ind", DbMapping.Use.INPUT,DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("isSubmitted",        "submission_ind",          DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("complete",          "complete_ind",            DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    
    // Holds the submission timestamp as a calendar. SUBMISSION_MAP maps the same column.
    MAP.addMapping(new DbCalendarMapping("submittedDate", "submission_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  
    // Formatted text spans two columns: the body goes in reflection and its format in
    // reflection_type, so both columns must exist together.
    MAP.addMapping(new DbFormattedTextClobMapping("reflection", "reflection", "reflection_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    
    MAP.addMapping(new DbBooleanMapping("basic", "basic_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
    //statuses for tabs
    MAP.addMapping(new DbStringMapping("tagStatusStyle",    "tab_status_style",    DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false, true));    
    // The property names start with tag while the columns start with tab_status. Bean and table
    // names must keep this exact pairing or reflection will not find the property.
    MAP.addMapping(new DbStringMapping("tagStatusBuild",   "tab_status_build",    DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false, true));    
    MAP.addMapping(new DbStringMapping("tagStatusReflect",  "tab_status_reflect",    DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false, true));    
    MAP.addMapping(new DbStringMapping("tagStatusSettings", "tab_status_settings",    DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false, true));    
    
    // Adds the standard created and modified timestamp columns. Only MAP and PORTFOLIO_REVIEW_MAP
    // include them.
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());
    
    
    // Holds a subset of the prtfl columns: the keys, title and description, without flags, style,
    // parent or reflection.
    TITLE_MAP = new ReflectionObjectMap(Portfolio.class, "prtfl");
    TITLE_MAP.addMapping(new DbIdMapping("id",              Portfolio.DATA_TYPE,         "pk1",                      DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    TITLE_MAP.addMapping(new DbIdMapping("portfolioTemplateId", Portfolio.DATA_TYPE, "prtfl_tmplt_pk1",     DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    TITLE_MAP.addMapping(new DbIdMapping("userId",          User.DATA_TYPE,              "users_pk1",                DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    TITLE_MAP.addMapping(new DbIdMapping("responseId",     ResponseImpl.DATA_TYPE,              "response_pk1",                DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    TITLE_MAP.addMapping(new DbStringMapping("title",       "title",                     DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false, true));    
    TITLE_MAP.addMapping(new DbStringMapping("description", "description",               DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false, true));
    
    // Another subset of prtfl, holding keys, title, submission date and the complete flag. It
    // suits rows that only need submission details.
    SUBMISSION_MAP = new ReflectionObjectMap(Portfolio.class, "prtfl");
    SUBMISSION_MAP.addMapping(new DbIdMapping("id",         Portfolio.DATA_TYPE,         "pk1",                      DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    SUBMISSION_MAP.addMapping(new DbIdMapping("portfolioTemplateId",    Portfolio.DATA_TYPE, "prtfl_tmplt_pk1",     DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    SUBMISSION_MAP.addMapping(new DbIdMapping("userId",     User.DATA_TYPE,              "users_pk1",                DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    SUBMISSION_MAP.addMapping(new DbIdMapping("responseId", ResponseImpl.DATA_TYPE,       "response_pk1",             DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    SUBMISSION_MAP.addMapping(new DbStringMapping("title",  "title",                     DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false, true));
    SUBMISSION_MAP.addMapping(new DbCalendarMapping("submittedDate", "submission_date", DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    SUBMISSION_MAP.addMapping(new DbBooleanMapping("complete",       "complete_ind",            DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    
    
    // Maps EntityComment onto prtfl_comment, where each row links one portfolio (prtfl_pk1) to one
    // comment (user_comment_pk1). The comment persister receives this map, so the link lands in
    // the portfolio-specific table.
    PORTFOLIO_COMMENT_MAP = new ReflectionObjectMap(EntityComment.class, "prtfl_comment");
    // The link row's own key is typed with Comment's data type, the same type as the referenced
    // comment key.
    PORTFOLIO_COMMENT_MAP.addMapping(new DbIdMapping("id",        Comment.DATA_TYPE,    "pk1",                DbMapping.Use.OUTPUT, DbMapping.Use.NONE,  true));
    PORTFOLIO_COMMENT_MAP.addMapping(new DbIdMapping("entityId",  ContentArea.DATA_TYPE,"prtfl_pk1",          DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    PORTFOLIO_COMMENT_MAP.addMapping(new DbIdMapping("commentId", Comment.DATA_TYPE,    "user_comment_pk1",   DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    
    // Maps PortfolioReview onto prtfl_review. The review persister receives this map for both
    // saving and deleting.
    PORTFOLIO_REVIEW_MAP = new ReflectionObjectMap(PortfolioReview.class, "prtfl_review");
    PORTFOLIO_REVIEW_MAP.addMapping(new DbIdMapping("id",   PortfolioReview.DATA_TYPE,  "pk1",                      DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // The submissionId property is stored in prtfl_pk1, so each review points at a single
    // portfolio row.
    PORTFOLIO_REVIEW_MAP.addMapping(new DbIdMapping("submissionId", Portfolio.DATA_TYPE, "prtfl_pk1",           DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    PORTFOLIO_REVIEW_MAP.addMapping(new DbIdMapping("reviewerId", User.DATA_TYPE, "reviewer_pk1",           DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    PORTFOLIO_REVIEW_MAP.addMapping(new DbBooleanMapping("selfReview", "self_review_ind",               DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    PORTFOLIO_REVIEW_MAP.addMapping(new DbBooleanMapping("published", "published_ind",               DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    PORTFOLIO_REVIEW_MAP.addMapping(new DbCalendarMapping("publishedDate", "published_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The review text spans the comments and comments_type columns, the body and its format, in
    // the same way as the reflection mapping above.
    PORTFOLIO_REVIEW_MAP.addMapping(new DbFormattedTextClobMapping("comment", "comments", "comments_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    PORTFOLIO_REVIEW_MAP.addMapping(new DbBooleanMapping("commentVisible", "comments_visible_ind",               DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    PORTFOLIO_REVIEW_MAP.addMapping(new DbBooleanMapping("read", "read_ind",               DbMapping.Use.INPUT,  DbMapping.Use.INPUT, false));
    PORTFOLIO_REVIEW_MAP.addMapping(new DateCreatedMapping());
    PORTFOLIO_REVIEW_MAP.addMapping(new DateModifiedMapping());    
}
}
