package blackboard.persist.content.avlrule.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Xml definition for {@link blackboard.data.content.avlrule.AvailabilityRule}
 * 
 */

public interface AvailabilityRuleXmlDef extends CommonXmlDef
{
  /**
   * The xml name for the title element    
   */  
  public static final String STR_XML_TITLE = "TITLE";

  /**
   * The xml name for the availability rule element    
   */  
  public static final String STR_XML_RULE = "RULE";
  
  /**
   * The xml name for the criteria element    
   */  
  public static final String STR_XML_CRITERIA_LIST = "CRITERIA_LIST";
  
  /**
   * The xml name for the criteria type element    
   */  
  public static final String STR_XML_CRITERIA_TYPE = "CRITERIA_TYPE";
  
  /**
   * The xml name for the content id element    
   */  
  public static final String STR_XML_CONTENT_ID = "CONTENT_ID";
  
  /**
   * The xml name for the acl criteria element    
   */  
  public static final String STR_XML_ACL_CRITERIA = "ACL_CRITERIA";

  /**
   * The xml name for the groups element    
   */  
  public static final String STR_XML_GROUPS = "GROUPS";
  
  /**
   * The xml name for the group id element    
   */  
  public static final String STR_XML_GROUP_ID = "GROUP_ID";

  /**
   * The xml name for the users element    
   */  
  public static final String STR_XML_USERS = "USERS";
  
  /**
   * The xml name for the user id element    
   */  
  public static final String STR_XML_USER_ID = "USER_ID";
  
  /**
   * The xml name for the date range criteria element    
   */  
  public static final String STR_XML_DATE_RANGE_CRITERIA = "DATE_RANGE_CRITERIA";
  
  /**
   * The xml name for the start date element    
   */  
  public static final String STR_XML_START_DATE = "START_DATE";
  
  /**
   * The xml name for the end date element    
   */  
  public static final String STR_XML_END_DATE = "END_DATE";

  /**
   * The xml name for the content reviewed criteria element    
   */  
  public static final String STR_XML_CONTENT_REVIEWED_CRITERIA = "CONTENT_REVIEWED_CRITERIA";
  
  /**
   * The xml name for the reviewed content id element    
   */  
  public static final String STR_XML_REVIEWED_CONTENT_ID = "REVIEWED_CONTENT_ID";
  
  /**
   * The xml name for the grade completed criteria element    
   */  
  public static final String STR_XML_GRADE_COMPLETED_CRITERIA = "GRADE_COMPLETED_CRITERIA";

  /**
   * The xml name for the outcome definition id element    
   */  
  public static final String STR_XML_OUTCOME_DEFINITION_ID = "OUTCOME_DEFINITION_ID";
  
  /**
   * The xml name for the grade range criteria element    
   */  
  public static final String STR_XML_GRADE_RANGE_CRITERIA = "GRADE_RANGE_CRITERIA";

  /**
   * The xml name for the max score element    
   */  
  public static final String STR_XML_MAX_SCORE = "MAX_SCORE";

  /**
   * The xml name for the min score element    
   */  
  public static final String STR_XML_MIN_SCORE = "MIN_SCORE";
}
