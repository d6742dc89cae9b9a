package blackboard.platform.modulepage;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.plugin.ContentHandlerInfo;

/**
 * Manager for Course Module Page objects. 
 * 
 *
 */
public interface CourseModulePageManager 
{

  /**
   * The handle name used to load content handler for module page type link.
   */
  public static final String CONTENT_HANDLER_NAME = ContentHandlerInfo.ModulePage.getHandle();
  
  
  /**
   * Get a page by its associated Tab's Id.
   * @param tabId
   * @return A CourseModulePage object.
   */
  public abstract CourseModulePage getPageByTabId(Id tabId) throws PersistenceException;
  
  
  /**
   * Get a page by its associated Content's Id.
   * @param contentId
   * @return a CourseModulePage object.
   */
  public abstract CourseModulePage getPageByContentId(Id contentId) throws PersistenceException;
  
  
  /**
   * Get a page by its associated CourseToc's Id.
   * @param courseTocId
   * @return a CourseModulePage object.
   */
  public abstract CourseModulePage getPageByCourseTocId(Id courseTocId) throws PersistenceException;
  
  
  /**
   * Create a new module page using the given content.
   * @param content  base content for this module page.
   * @param isPersonalizable true if the module page can be personalized, false otherwise.
   * @return the CourseModulePage object created as grouped around the supplied content object.
   */
  public abstract CourseModulePage createPage(Content content, boolean isPersonalizable) throws PersistenceException, ValidationException;
  
  /**
   * Create a new module page using the given CourseToc.
   * @param toc  base CourseToc for this module page.
   * @param isPersonalizable true if the module page can be personalized, false otherwise.
   * @return the CourseModulePage object created as grouped around the supplied CourseToc object.
   */
  public abstract CourseModulePage createPage(CourseToc toc, boolean isPersonalizable) throws PersistenceException, ValidationException;
  
  /**
   * Persist altered page properties (includes layout family properties and content properties).
   * @param cmp  The CourseModulePage object that needs to be saved.
   */
  public abstract void editPageProperties(CourseModulePage cmp) throws PersistenceException, ValidationException;
  
  /**
   * Delete a page by its Tab's Id.
   * @param tabId
   */
  public abstract void deletePageByTabId(Id tabId) throws PersistenceException;
  
  /**
   * Delete a page by its Content's Id.
   * @param contentId
   */
  public abstract void deletePageByContentId(Id contentId) throws PersistenceException;
  
  /**
   * Delete a page by its CourseToc's Id.
   * @param courseTocId
   */
  public abstract void deletePageByCourseTocId(Id courseTocId) throws PersistenceException;
}
