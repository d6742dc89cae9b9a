package blackboard.platform.course;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.coursemap.CourseTocItem;
import blackboard.data.navigation.CourseMenu;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.Context;

import java.util.List;

/**
 * Manager which interfaces to the Course Persistent objects related to the 
 * course menu styles.
 *
 *
 */
public interface CourseDesignManager
{
  /**
   * Retrive the menuViewStyle from the database           
   * @param course the course for which the style is looked up for.
   * @return menuViewStyle
   */
  public CourseMenu.MenuStyle loadCourseMenuViewStyle(Course course);
  
  /**
   * Update the menuViewStyle
   * @param course the course for which the style is being updated for
   * @param menuStyle the new menu view style
   */
  @Transaction
  public void updateCourseMenuViewStyle(Course course, CourseMenu.MenuStyle menuStyle);
  
  /**
   * Update the course menu styles
   * @param course the course to update
   * @param navStyle the new navStyle
   * @param fontFamily the new fontFamily
   * @param fontSize the new fontSize
   * @param fontColor the new fontColor
   * @param bgColor the new bgColor
   * @param fmSelColor the new fmSelColor
   * @throws ValidationException if there is a validation error
   * @throws PersistenceException if there is a persistence error
   */
  @Transaction
  public void updateCourseMenuStyle(
    Course course,
    Course.NavStyle navStyle,
    String fontFamily,
    String fontSize,
    String fontColor,
    String bgColor,
    String fmSelColor)
    throws ValidationException, PersistenceException;

  /**
   * Update the course content view
   * @param course the course to update
   * @param contentView the new content view
   * 
   * @throws ValidationException if there is a validation error
   * @throws PersistenceException if there is a persistence error
   */
  public void updateCourseContentView(
    Course course,
    Course.ContentView contentView)
    throws ValidationException, PersistenceException;
  
  /**
   * Retrieve a list of course entry points from the database
   *
   * @param ctx the context to look up the course by
   * @return List of course entry points
   * @throws PersistenceException if there is a persistence error
   */
  public List<CourseTocItem> loadCourseEntryPoints(Context ctx)
    throws PersistenceException;
  
  /**
   * Retrieve a list of course TOC items from the database
   *
   * @param ctx the context to look up the course by
   * @return List of course TOC items
   * @throws PersistenceException if there is a persistence error
   */
  public List<CourseTocItem> loadCourseToc(Context ctx)
    throws PersistenceException;
  
  /**
   * Find the active entry point
   * @param entryPoints The list of entry points from the database.
   */
  public CourseTocItem getCourseEntryPoint(List<CourseTocItem> entryPoints);
  
  /**
   * Update the course entry point
   * @param course the course to update
   * @param courseContentId the Id of the content item which should be the new content entry point
   *  
   * @throws ValidationException if there is a validation error
   * @throws PersistenceException if there is a persistence error
   */
  @Transaction
  public void updateCourseEntryPoint(Course course, Id courseContentId)
    throws ValidationException, PersistenceException;
  
  /**
   * Fetch the course content view for the provided course
   * 
   * @param course the course to look up
   * @return the course content view
   */
  String loadCourseContentView(Course course);
}
