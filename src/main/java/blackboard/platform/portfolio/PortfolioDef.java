package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * The PortfolioDef interface definition class.
 * 
 * 
 */
public interface PortfolioDef extends BbObjectDef
{
  /**
   * Data field for the accounts access indicator
   */
  public static final String ACCOUNTS_ACCESS_IND = "accountsAccessInd";

  /**
   * Data field for the portfolio template id
   */
  public static final String PORTFOLIO_TEMPLATE_ID = "portfolioTemplateId";
  
  /**
   * Data field for the style id
   */
  public static final String PORTFOLIO_STYLE_ID = "portfolioStyleId";
  
  /**
   * Data field for the user id
   */
  public static final String USER_ID = "userId";

    /**
   * Data field for the response id
   */
  public static final String RESPONSE_ID = "responseId";
    
    /**
     * Data field for parent folder id
     */
    public static final String PARENT_ID = "parentId";
   /**
   * Data field for the portfolio title
   */
  public static final String TITLE = "title";

  /**
   * Data field for the portfolio description
   */
  public static final String DESCRIPTION = "description";

  /**
   * Data field for the available indicator
   */
  public static final String AVAILABLE = "available";

  /**
   * Data field for the evaluation viewable indicator
   */
  public static final String EVALUATION_VIEWABLE = "evaluationViewable";

  /**
   * Data field for the comment shared indicator
   */
  public static final String COMMENT_SHARED = "commentShared";

  /**
   * Data field for the submission indicator
   */
  public static final String IS_SUBMITTED = "isSubmitted";
  
  /**
   * Data field for the submission date
   */
  public static final String SUBMISSION_DATE = "submittedDate";

   /**
   * Data field for submission comment
   */
  public static final String SUBMISSION_COMMENT = "submissionComment";

   /**
   * Data field for complete indicator
   */
  public static final String COMPLETE = "complete";
  
  /**
   * Data field name for the reflection value; no other code in this interface refers to it.
   */
  public static final String REFLECTION = "reflection";

  /**
   * Data field name "basic"; a mapping that uses this field must spell it the same way.
   */
  public static final String BASIC = "basic";

  /**
   * The four tag status fields name the style, build, reflect and settings steps; each constant is
   * a separate data field.
   */
  public static final String TAGSTATUS_STYLE  = "tagStatusStyle";
  public static final String TAGSTATUS_BUILD  = "tagStatusBuild";
  public static final String TAGSTATUS_REFLECT  = "tagStatusReflect";
  public static final String TAGSTATUS_SETTINGS = "tagStatusSettings";
}
