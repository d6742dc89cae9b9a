/*
 * String keys naming each attribute that content objects store in their attribute map. Setters and
 * getters pass these keys to the attribute container, so the text of each key has to match what
 * the container and any code that reads it expect. ContentFolder and ContentFileRef use
 * CONTENT_HANDLER, RENDER_TYPE and IS_FOLDER to set their defaults at construction.
 */
package blackboard.data.content;

import blackboard.data.BbObjectDef;

public interface ContentDef extends BbObjectDef
{
  public static final String ALLOW_GUESTS       = "AllowGuests";
  public static final String ALLOW_OBSERVERS    = "AllowObservers";
  public static final String CONTENT_HANDLER    = "ContentHandler";
  public static final String COURSE_ID          = "CourseId";  
  public static final String DATA_VERSION       = "DataVersion";
  public static final String END_DATE           = "EndDate"; 
  public static final String EXTENDED_DATA      = "ExtendedData";
  public static final String IS_AVAILABLE       = "IsAvailable";  
  public static final String IS_GROUP_CONTENT   = "IsGroupContent";  
  public static final String IS_DESCRIBED       = "IsDescribed";
  /**
   * The key text is "Folder", not "IsFolder", so code that builds keys from the constant name's
   * pattern will not find this attribute.
   */
  public static final String IS_FOLDER          = "Folder";  
  public static final String IS_FROM_CARTRIDGE  = "IsFromCartridge";
  public static final String IS_LESSON          = "IsLesson";
  public static final String IS_REVIEWABLE      = "IsReviewable";
  public static final String VIEW_MODE          = "ViewMode";
  public static final String IS_SEQUENTIAL      = "IsSequential";
  public static final String IS_TRACKED         = "IsTracked";
  public static final String LAUNCH_IN_NEW_WINDOW = "LaunchInNewWindow";
  public static final String LINK_REF           = "LinkRef";
  public static final String MAIN_DATA          = "MainData"; 
  public static final String METADATA           = "Metadata";
  public static final String OFFLINE_NAME       = "OfflineName";
  public static final String OFFLINE_PATH       = "OfflinePath";
  public static final String PARENT_ID          = "ParentId";  
  public static final String POSITION           = "Position";  
  public static final String RENDER_TYPE        = "RenderType";
  public static final String START_DATE         = "StartDate";
  public static final String TEXT_FORMAT        = "TextFormat";
  public static final String TITLE              = "Title";
  public static final String TITLE_COLOR        = "TitleColor";
  public static final String URL                = "Url";
  /**
   * The key text is "ContentStatus", which differs from the constant name STATUS.
   */
  public static final String STATUS             = "ContentStatus";
}
