/*
 * Names the properties of an evidence area as string constants, extending the base BbObjectDef
 * set, for code that refers to those fields by name.
 */
package blackboard.platform.evidencearea;

import blackboard.data.BbObjectDef;

public interface EvidenceAreaDef extends BbObjectDef
{
  public static final String EVIDENCE_AREA_TEMPLATE_ID = "evidenceAreaTemplateId";
  public static final String    USER_ID = "userId";
  public static final String TITLE = "title";
  public static final String DESCRIPTION = "description";
  public static final String TEXT = "text";
  public static final String REFLECTION = "reflection";
  public static final String PARENT_ID = "parentId";
  public static final String RESPONSE_ID = "responseId";
  public static final String SUBMITTED = "submitted";
  /**
   * The value is submittedDate, which matches the getSubmittedDate and setSubmittedDate property
   * rather than the constant's own name.
   */
  public static final String SUBMISSION_DATE = "submittedDate";
  public static final String SUBMISSION_COMMENT = "submissionComment";
  /**
   * These four names match the getTagStatus accessors in EvidenceArea.
   */
  public static final String TAGSTATUS_STYLE = "tagStatusStyle";
  public static final String TAGSTATUS_BUILD = "tagStatusBuild";
  public static final String TAGSTATUS_REFLECT = "tagStatusReflect";
  public static final String TAGSTATUS_SETTINGS = "tagStatusSettings";
  public static final String INSTANT_EVAL_IND = "instantEvalInd";
}
