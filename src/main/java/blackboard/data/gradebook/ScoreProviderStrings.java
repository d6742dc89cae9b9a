package blackboard.data.gradebook;

import blackboard.platform.plugin.ContentHandlerInfo;

/**
 * This interface defines the static Strings that are used as unique identifiers of
 * score providers and score objects.  These are mainly keys to refer to the
 * hard coded score providers such the Assessments.  Modifications to this file
 * are not encouraged.
 *
 * For consistency purposes all case in which one of these fields is used should
 * be executed in a case insensitive manner.
 *
 */
public interface ScoreProviderStrings 
{
  /**
   * The string Id used to uniquely identify a Assessment score provider as well
   * as the Id of the Assessment content handler.
   *
   * This field is used in the ContentHandlerId and ScoreProviderHandle.
   */
  public static final String ASSESSMENT = "resource/x-bb-assessment";
  
 /**
  * The string Id used to uniquely identify a blog score provider as well 
  * as the Id of the blog content handler.
  * 
  * This field is used in the ContentHandlerId and ScoreProviderHandle.
  */
  public static final String BLOG = ContentHandlerInfo.Blog.getHandle();
  
 /**
  * The string Id used to uniquely identify a forum score provider as well 
  * as the Id of the forum content handler.
  * 
  * This field is used in the ScoreProviderHandle.
  */
  public static final String FORUMTHREAD = "resource/x-bb-forumlink";

 /**
  * The string Id used to uniquely identify an Assignment score provider as well 
  * as the Id of the Assigment content handler.
  * 
  * This field is used in the ContentHandlerId and ScoreProviderHandle.
  */
  public static final String ASSIGNMENT = ContentHandlerInfo.Assignment.getHandle();
  
}
