package blackboard.platform.contentarea;

import blackboard.data.BbObjectDef;

/** CommentDef
 * Comment's map definition
 */
public interface CommentDef extends BbObjectDef
{
  /** Id of the user that created the comment */
  public static final String USER_ID = "userId";
  
  /** Comment subject */
  public static final String SUBJECT = "subject";
  
  /** Name of the external user that created the comment */  
  public static final String EXTUSERNAME = "extUserName";
  
  /**
   * Like the other constants, this must equal the Comment property it maps.
   */
  public static final String TEXT = "text";  
}
