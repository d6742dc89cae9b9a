package blackboard.platform.course;

import blackboard.persist.Id;

/**
 * The extension point to add custom information to the 
 * course catalog.
 *
 */
public interface CourseCatalogExtraInfo
{
  /**
   * The extension point id
   */
  public static final String EXTENSION_POINT = "blackboard.platform.courseCatalogExtraInfo"; 
  
  /**
   * Is this extra information available
   * @return boolean
   */
  public boolean isColumnAvailable();
  
  /**
   * The name of the column to add.
   * 
   * @return String
   */
  public String getColumnLabel(); 
  
  /**
   * Takes the course id, and returns
   * the display string that will be put in the column
   * @param courseId
   * @return String
   */
  public String getExtraInfoLink(Id courseId);
}
