/*
 * Declares the menu-entry operations for design templates rather than courses. Entries are created
 * in a template given by its uid string and are returned as DesignTemplateCourseToc. The interface
 * also covers loading, removing, moving, renaming and saving entries, and finding the navigation
 * application behind an entry.
 */
package blackboard.platform.coursemenu;

import blackboard.data.ValidationException;
import blackboard.data.navigation.DesignTemplate;
import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.data.navigation.DesignTemplateCourseTocItem;
import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import java.util.ConcurrentModificationException;
import java.util.List;

public interface DesignTemplateCourseTocManager
{
  /**
   * isAvailable sets whether the new entry is available, as enabled does in the course version.
   */
  DesignTemplateCourseToc createContentArea(String templateUid, String name, boolean isAvailable) throws ValidationException, PersistenceException;

  DesignTemplateCourseToc createDivider(String templateUid) throws ValidationException, PersistenceException;

  DesignTemplateCourseToc createExternalLink(String templateUid, String name, boolean isAvailable, String url) throws ValidationException, PersistenceException;

  DesignTemplateCourseToc createModulePage(String templateUid, String name, boolean isAvailable) throws ValidationException, PersistenceException;

  DesignTemplateCourseToc createBlankPage(String templateUid, String name, boolean isAvailable) throws ValidationException, PersistenceException;

  DesignTemplateCourseToc createSubHeader(String templateUid, String name) throws ValidationException, PersistenceException;

  DesignTemplateCourseToc createToolLink(String templateUid, String name, boolean isAvailable, String toolId) throws ValidationException, PersistenceException;

  DesignTemplateCourseToc loadToc(String tocId) throws PersistenceException;

  /**
   * The list loaders take a DesignTemplate.TemplateUid, while the create methods take the uid as a
   * String.
   */
  List<DesignTemplateCourseToc> loadTocs(DesignTemplate.TemplateUid templateUid) throws PersistenceException;

  /**
   * Returns the template's entries as DesignTemplateCourseTocItem objects instead of
   * DesignTemplateCourseToc.
   */
  List<DesignTemplateCourseTocItem> loadTocItems(DesignTemplate.TemplateUid templateUid) throws PersistenceException;

  void removeToc(Id tocId) throws PersistenceException;

  /**
   * Takes the item id as a String, the new position and a timestamp, and declares
   * ConcurrentModificationException.
   */
  void repositionDesignTemplateCourseToc(String itemId, int newPosition, long timestamp) throws ConcurrentModificationException, Exception;

  /**
   * Declares IllegalArgumentException besides PersistenceException for the entry given.
   */
  NavigationApplication getApplicaton(DesignTemplateCourseToc toc) throws PersistenceException, IllegalArgumentException;

  void persistToc(DesignTemplateCourseToc toc) throws PersistenceException, ValidationException;

  void rename(String tocId, String name) throws ValidationException, PersistenceException;

}
