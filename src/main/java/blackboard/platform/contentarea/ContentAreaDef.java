/*
 * Lists ContentArea property names as string constants and extends BbObjectDef; each value matches
 * a ContentArea accessor pair, e.g. TITLE is "title" for getTitle and setTitle.
 */
package blackboard.platform.contentarea;

import blackboard.data.BbObjectDef;

public interface ContentAreaDef extends BbObjectDef
{
  public static final String PARENT_ID = "parentId";
  
  public static final String USER_ID = "userId";
  
  public static final String TITLE = "title";
  
  public static final String DESCRIPTION = "description";
  
  public static final String TEXT = "text";
  
  public static final String FROZEN = "frozen";

  /**
   * The four tag status names use camel case, tagStatus..., matching the accessors rather than the
   * lower-case field names.
   */
  public static final String TAGSTATUS_STYLE = "tagStatusStyle";

  public static final String TAGSTATUS_BUILD = "tagStatusBuild";

  public static final String TAGSTATUS_REFLECT = "tagStatusReflect";

  public static final String TAGSTATUS_SETTINGS = "tagStatusSettings";
}
