/*
 * Creates, loads, renames, repositions and deletes the course menu entries of a design template,
 * each a DesignTemplateCourseToc keyed by the template's uid. Each create method fills a new entry
 * with a target type and only the fields that type uses, then saves it through persistToc, which
 * rename also uses. Content areas are checked for name clashes against the localized labels of
 * existing content areas, both on creation and on rename. createToolLink and getApplicaton walk in
 * opposite directions between a navigation application and the internal handle of its course-entry
 * navigation item.
 */
package blackboard.platform.coursemenu.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.DesignTemplate;
import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.data.navigation.DesignTemplateCourseTocItem;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.DuplicateNameException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.DesignTemplateCourseTocDbLoader;
import blackboard.persist.navigation.DesignTemplateCourseTocDbPersister;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.coursemenu.DesignTemplateCourseTocManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.plugin.ContentHandlerInfo;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class DesignTemplateCourseTocManagerImpl implements DesignTemplateCourseTocManager
{
  public DesignTemplateCourseTocManagerImpl() {}
  
  public DesignTemplateCourseToc createContentArea(String templateUid, String name, boolean isAvailable) throws ValidationException, PersistenceException
  {
    // The clash check runs before anything is built, so a taken name fails with
    // DuplicateNameException and nothing is saved.
    if (isDuplicateContentArea(templateUid, name)) {
      throw new DuplicateNameException("duplicate name: " + name);
    }
    
    DesignTemplateCourseToc toc = new DesignTemplateCourseToc();
    toc.setTemplateUid(templateUid);
    
    toc.setTargetType(DesignTemplateCourseToc.Target.CONTENT);
    toc.setInternalHandle("content");
    toc.setLabel(name);
    toc.setIsEnabled(isAvailable);
    toc.setLaunchInNewWindow(false);
    persistToc(toc);
    return toc;
  }
  
  public DesignTemplateCourseToc createDivider(String templateUid) throws ValidationException, PersistenceException
  {
    DesignTemplateCourseToc toc = new DesignTemplateCourseToc();
    toc.setTemplateUid(templateUid);
    
    toc.setTargetType(DesignTemplateCourseToc.Target.DIVIDER);
    // Dividers have no user-given name, so the label is built from the clock; a call at
    // millisecond value 12345 gives "divider_12345".
    toc.setLabel("divider_" + System.currentTimeMillis());
    
    persistToc(toc);
    return toc;
  }
  
  public DesignTemplateCourseToc createExternalLink(String templateUid, String name, boolean isAvailable, String url)
    throws ValidationException, PersistenceException
  {
    DesignTemplateCourseToc toc = new DesignTemplateCourseToc();
    toc.setTemplateUid(templateUid);

    toc.setTargetType(DesignTemplateCourseToc.Target.URL);
    toc.setUrl(url);
    toc.setLabel(name);
    toc.setIsEnabled(isAvailable);
    toc.setLaunchInNewWindow(false);
    persistToc(toc);
    return toc;
  }
  
  public DesignTemplateCourseToc createModulePage(String templateUid, String name, boolean isAvailable) throws ValidationException, PersistenceException
  {
    DesignTemplateCourseToc toc = new DesignTemplateCourseToc();
    toc.setTemplateUid(templateUid);
    
    toc.setTargetType(DesignTemplateCourseToc.Target.MODULE);
    toc.setLabel(name);  
    toc.setIsEnabled(isAvailable);
    toc.setLaunchInNewWindow(false);
    persistToc(toc);
    return toc;
  }
  
  public DesignTemplateCourseToc createBlankPage(String templateUid, String name, boolean isAvailable) throws ValidationException, PersistenceException
  {
    DesignTemplateCourseToc toc = new DesignTemplateCourseToc();
    toc.setTemplateUid(templateUid);
    
    // Blank pages share the "content" internal handle with content areas but differ by target type
    // CONTENT_ITEM and the blank-page content handler; no duplicate-name check runs here.
    toc.setTargetType(DesignTemplateCourseToc.Target.CONTENT_ITEM);
    toc.setContentHandler(ContentHandlerInfo.BlankPage.getHandle());
    toc.setInternalHandle("content");
    toc.setLabel(name);
    toc.setIsEnabled(isAvailable);
    toc.setLaunchInNewWindow(false);
    persistToc(toc);
    return toc;
  }
  
  public DesignTemplateCourseToc createSubHeader(String templateUid, String name) throws ValidationException, PersistenceException
  {
    DesignTemplateCourseToc toc = new DesignTemplateCourseToc();
    toc.setTemplateUid(templateUid);

    toc.setTargetType(DesignTemplateCourseToc.Target.SUBHEADER);
    toc.setLabel(name);
    persistToc(toc);
    return toc;
  }
  
  public DesignTemplateCourseToc createToolLink(String templateUid, String name, boolean isAvailable, String toolId) throws ValidationException, PersistenceException {
    DesignTemplateCourseToc toc = new DesignTemplateCourseToc();
    toc.setTemplateUid(templateUid);

    toc.setLabel(name);
    toc.setIsEnabled(isAvailable);

    toc.setTargetType(DesignTemplateCourseToc.Target.APPLICATION);


    // toolId must be the id value of a NavigationApplication, since it is wrapped as that data
    // type's Id; the loaded application's application string then keys the navigation item lookup.
    Id toolPk1 = Id.generateId(NavigationApplication.DATA_TYPE, toolId);

    NavigationApplicationDbLoader appLoader = NavigationApplicationDbLoader.Default.getInstance();
    NavigationApplication app = appLoader.loadById(toolPk1);

    
    // The tool's course-entry navigation item supplies the internal handle for the menu entry
    NavigationItemDbLoader navItemLoader = NavigationItemDbLoader.Default.getInstance();
    NavigationItem navItem = navItemLoader.loadByApplicationAndComponentType(
      app.getApplication(), 
      NavigationItem.ComponentType.COURSE_ENTRY);

    
    
    // Only the handle is stored, not the tool id; getApplicaton later recovers the application
    // from this handle.
    toc.setInternalHandle(navItem.getInternalHandle());
    persistToc(toc);
    return toc;
  }
  
  public DesignTemplateCourseToc loadToc(String tocId) throws PersistenceException
  {
    DesignTemplateCourseTocDbLoader dtLoader = DesignTemplateCourseTocDbLoader.Default.getInstance();
   // The string id is wrapped as a DesignTemplateCourseToc Id before loading; rename uses this to
   // fetch the entry it changes.
   return dtLoader.loadById(Id.generateId(DesignTemplateCourseToc.DATA_TYPE, tocId));
  }
  
  public List<DesignTemplateCourseToc> loadTocs(DesignTemplate.TemplateUid templateUid) throws PersistenceException
  {
    DesignTemplateCourseTocDbLoader dtLoader = DesignTemplateCourseTocDbLoader.Default.getInstance();
    // The TemplateUid wrapper is unwrapped to its string, the key that isDuplicateContentArea and
    // the create methods also use.
    return dtLoader.loadByTemplateUid(templateUid.getTemplateUid());
  }
  
  public List<DesignTemplateCourseTocItem> loadTocItems(DesignTemplate.TemplateUid templateUid) throws PersistenceException
  {
    DesignTemplateCourseTocDbLoader dtLoader = DesignTemplateCourseTocDbLoader.Default.getInstance();
    List<DesignTemplateCourseToc> tocs = dtLoader.loadByTemplateUid(templateUid.getTemplateUid());
    
    // Runs the same query as loadTocs and then wraps each result for display through getItems.
    return getItems(tocs);
  }
  


  public void removeToc(Id tocId) throws PersistenceException
  {
    DesignTemplateCourseTocDbPersister persister = DesignTemplateCourseTocDbPersister.Default.getInstance();
    // Deletes by Id straight through the persister, with no type or name checks.
    persister.deleteById(tocId);
  }
  
  public void repositionDesignTemplateCourseToc(String itemId, int newPosition, long timestamp)
    throws ConcurrentModificationException, Exception
  {
    DesignTemplateCourseTocDbPersister persister = DesignTemplateCourseTocDbPersister.Default.getInstance();
    // Builds the entry's Id from the string and lets the persister move it to newPosition.
    persister.reposition(Id.generateId(DesignTemplateCourseToc.DATA_TYPE, itemId), newPosition);
  }
  
  public NavigationApplication getApplicaton(DesignTemplateCourseToc toc) throws PersistenceException, IllegalArgumentException
  {
    // Only APPLICATION entries hold a tool's navigation-item handle, so any other target type is
    // rejected before any database lookup.
    if (!toc.getTargetType().equals(DesignTemplateCourseToc.Target.APPLICATION))
    {
      throw new IllegalArgumentException("toc's target type must be APPLICATION");
    }
    NavigationItemDbLoader navItemLoader = NavigationItemDbLoader.Default.getInstance();
    // Handle to navigation item to its application string to NavigationApplication: the reverse of
    // the lookups in createToolLink.
    NavigationItem navItem = navItemLoader.loadByInternalHandle(toc.getInternalHandle());

    NavigationApplicationDbLoader appLoader = NavigationApplicationDbLoader.Default.getInstance();

    NavigationApplication app = appLoader.loadByApplication(navItem.getApplication());


    return app;
  }
  
  public void persistToc(DesignTemplateCourseToc toc) throws PersistenceException, ValidationException
  {
    DesignTemplateCourseTocDbPersister persister = DesignTemplateCourseTocDbPersister.Default.getInstance();
    // Public, so a caller that changed an entry itself can save it the same way the create methods
    // do.
    persister.persist(toc);
  }
  
  private static List<DesignTemplateCourseTocItem> getItems(List<DesignTemplateCourseToc> tocs)
  {
    // Always returns a new list: empty when tocs is null or empty, otherwise one
    // DesignTemplateCourseTocItem per entry in the loaded order.
    List<DesignTemplateCourseTocItem> tocItemList = new ArrayList<>();
    
    if ((tocs != null) && (!tocs.isEmpty()))
    {
      for (DesignTemplateCourseToc toc : tocs) {
          tocItemList.add(new DesignTemplateCourseTocItem(toc));
      }
    }
    return tocItemList;
  }
  
  
  // Content area labels are resource bundle keys, so compare against their localized text
  private boolean isDuplicateContentArea(String templateUid, String name) throws PersistenceException
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("design_template_item");
    DesignTemplateCourseTocDbLoader dtLoader = DesignTemplateCourseTocDbLoader.Default.getInstance();
    List<DesignTemplateCourseToc> tocs = dtLoader.loadByTemplateUid(templateUid);
    
    for (DesignTemplateCourseToc toc : tocs)
    {
      // Only CONTENT entries are compared, so a link or subheader with the same text is not a
      // clash; the loop stops at the first match.
      if (toc.getTargetType().equals(DesignTemplateCourseToc.Target.CONTENT))
      {
        // name is compared exactly, so a difference only in case or spacing does not count as a
        // duplicate.
        if (name.equals(bundle.getString(toc.getLabel())))
        {
          return true;
        }
      }
    }
    return false;
  }
  


  public void rename(String tocId, String name)
    throws ValidationException, PersistenceException
  {
    DesignTemplateCourseToc toc = loadToc(tocId);
    
    // The clash check runs only when the name differs from the stored label and the entry is a
    // content area; renaming to the current label skips the lookup and never throws.
    if ((!name.equals(toc.getLabel())) && 
      (toc.getTargetType().equals(DesignTemplateCourseToc.Target.CONTENT)) && 
      (isDuplicateContentArea(toc.getTemplateUid(), name)))
    {
      throw new DuplicateNameException("duplicate name: " + name);
    }
    
    // Any target type can be renamed; only content areas are checked for clashes.
    toc.setLabel(name);
    persistToc(toc);
  }
}
