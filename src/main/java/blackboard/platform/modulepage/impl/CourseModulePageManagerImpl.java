/*
 * Stores, loads and removes course module pages. Each page is made of a Content or CourseToc
 * owner, a course-scoped MODULES tab, that tab's layout family and default layout, and a Link
 * whose referrer is the owner and whose referred-to id is the tab. Both createPage methods persist
 * the owner first, then create the tab, adjust its layout family and layout, and persist the link
 * last. Lookups and deletes by owner id go through the link to reach the tab. Lookups and deletes
 * by tab id go the other way, using the link's referrer type to pick which owner to load or
 * delete.
 */
package blackboard.platform.modulepage.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.content.Link;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.Tab;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.LinkDbLoader;
import blackboard.persist.content.LinkDbPersister;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.platform.modulepage.CourseModulePage;
import blackboard.platform.modulepage.CourseModulePageManager;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutDbPersister;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.LayoutFamilyDbPersister;

/**
 * Implementation of CourseModulePageManager
 */
public class CourseModulePageManagerImpl implements CourseModulePageManager 
{
  /**
   * {@inheritDoc}
   */
  @Transaction
  @SuppressWarnings("deprecation")
  public CourseModulePage createPage(Content content, boolean isPersonalizable) throws PersistenceException, ValidationException 
  {
    ContentDbPersister contentPersister = ContentDbPersister.Default.getInstance();
    LinkDbPersister      linkPersister  = LinkDbPersister.Default.getInstance();
    TabManager           tabManager     = TabManagerFactory.getInstance();
    LayoutFamilyDbLoader    layoutFamilyLoader = LayoutFamilyDbLoader.Default.getInstance();
    LayoutFamilyDbPersister layoutFamilyPersister = LayoutFamilyDbPersister.Default.getInstance();
    
    // The content is persisted first so that it has an id for the link's referrer below.
    contentPersister.persist(content);
    
    Tab t = new Tab();
    t.setCourseId(content.getCourseId());
    t.setLabel(content.getTitle());
    t.setScope(Tab.Scope.COURSE);
    t.setType(Tab.Type.MODULES);
    tabManager.createTab(t);
    
    // The layout family and default layout are read by the new tab's id, so these loads have to
    // come after createTab has stored the tab.
    LayoutFamily lf = layoutFamilyLoader.loadByTabId(t.getId());
    // The caller's flag decides whether the page can be personalized, while the layout type is
    // always two-column.
    lf.setCustomizableInd(isPersonalizable);
    lf.setLayoutFamilyType(LayoutFamily.Type.LAYOUT_2COL);
    layoutFamilyPersister.persist(lf);
    
    Layout layout = LayoutDbLoader.Default.getInstance().loadDefaultByTabId(t.getId());
    // Both content columns get the same value, 50, which gives the two-column layout an even
    // split.
    layout.setContentColumn1(50);
    layout.setContentColumn2(50);
    LayoutDbPersister.Default.getInstance().persist(layout);
    
    // Later lookups and deletes follow this link: the referrer is the content and the referred-to
    // id is the tab, and the loaders filter on the CONTENT and MODULE_PAGE types.
    Link l = new Link();
    l.setIsAvailable(true);
    l.setReferredToId(t.getId());
    l.setReferredToType(Link.ReferredToType.MODULE_PAGE);
    l.setReferrerId(content.getId());
    l.setReferrerType(Link.ReferrerType.CONTENT);
    linkPersister.persist(l);
        // The returned page holds the same lf object that was just persisted, so its customizable
        // flag and layout type already reflect this call.
        CourseModulePage courseModulePage = new CourseModulePage(content, l, t.getId(), lf);
    
    return courseModulePage;
  }
  
  /**
   * {@inheritDoc}
   */
  @Transaction
  public CourseModulePage createPage(CourseToc toc, boolean isPersonalizable) throws PersistenceException, ValidationException {
    
 
    CourseTocDbPersister tocPersister = CourseTocDbPersister.Default.getInstance();
    LinkDbPersister linkPersister = LinkDbPersister.Default.getInstance();
    TabManager tabManager = TabManagerFactory.getInstance();
    LayoutFamilyDbLoader layoutFamilyLoader = LayoutFamilyDbLoader.Default.getInstance();
    LayoutFamilyDbPersister layoutFamilyPersister = LayoutFamilyDbPersister.Default.getInstance();
    
    // This runs the same sequence as the Content overload with the CourseToc as owner: the TOC is
    // persisted first to get its id, and the tab takes the TOC's label in place of a content
    // title.
    tocPersister.persist(toc);  

    Tab t = new Tab();
    t.setCourseId(toc.getCourseId());
    t.setLabel(toc.getLabel());
    t.setScope(Tab.Scope.COURSE);
    t.setType(Tab.Type.MODULES);
    tabManager.createTab(t);
    
    LayoutFamily lf = layoutFamilyLoader.loadByTabId(t.getId());
    lf.setCustomizableInd(isPersonalizable);
    lf.setLayoutFamilyType(LayoutFamily.Type.LAYOUT_2COL);
    layoutFamilyPersister.persist(lf);
    
    Layout layout = LayoutDbLoader.Default.getInstance().loadDefaultByTabId(t.getId());
    layout.setContentColumn1(50);
    layout.setContentColumn2(50);
    LayoutDbPersister.Default.getInstance().persist(layout);
    
  
    Link l = new Link();
    l.setIsAvailable(true);
    l.setReferredToId(t.getId());
    l.setReferredToType(Link.ReferredToType.MODULE_PAGE);
    l.setReferrerId(toc.getId());
    // The lookups by course TOC id search for the COURSE_TOC referrer type, and the lookups by tab
    // id treat any non-CONTENT referrer as a CourseToc.
    l.setReferrerType(Link.ReferrerType.COURSE_TOC);
    linkPersister.persist(l);
    
    CourseModulePage courseModulePage = new CourseModulePage(toc, l, t.getId(), lf);
    
    return courseModulePage;
  }
  
  /**
   * {@inheritDoc}
   */
  @Transaction
  public void deletePageByContentId(Id contentId) throws PersistenceException 
  {
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    ContentDbPersister contentPersister = ContentDbPersister.Default.getInstance();
    LinkDbPersister    linkPersister    = LinkDbPersister.Default.getInstance();
    TabManager         tabManager       = TabManagerFactory.getInstance();
    
    // The link is read first because its referred-to id is the tab to delete at the end. The
    // removal order is content, then link, then tab.
    Link l = linkLoader.loadByReferrerIdAndType(contentId, Link.ReferrerType.CONTENT);
    contentPersister.deleteById(contentId);
    linkPersister.deleteById(l.getId());
    tabManager.deleteById(l.getReferredToId());
  }
  
  /**
   * {@inheritDoc}
   */
  @Transaction
  public void deletePageByCourseTocId(Id courseTocId) throws PersistenceException 
  {
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    CourseTocDbPersister tocPersister = CourseTocDbPersister.Default.getInstance();
    LinkDbPersister    linkPersister    = LinkDbPersister.Default.getInstance();
    TabManager         tabManager       = TabManagerFactory.getInstance();
    
    // This mirrors deletePageByContentId with the CourseToc as owner, and the link's referred-to
    // id again gives the tab to delete.
    Link l = linkLoader.loadByReferrerIdAndType(courseTocId, Link.ReferrerType.COURSE_TOC);
    tocPersister.deleteById(courseTocId);
    linkPersister.deleteById(l.getId());
    tabManager.deleteById(l.getReferredToId());
  }
  
  /**
   * {@inheritDoc}
   */
  @Transaction
  public void deletePageByTabId(Id tabId) throws PersistenceException 
  { 
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    ContentDbPersister contentPersister = ContentDbPersister.Default.getInstance();
    CourseTocDbPersister tocPersister = CourseTocDbPersister.Default.getInstance();
    LinkDbPersister    linkPersister    = LinkDbPersister.Default.getInstance();
    TabManager         tabManager       = TabManagerFactory.getInstance();
    
    // Only the first MODULE_PAGE link found for the tab is used, and any other links are not
    // deleted here.
    Link l = (Link)linkLoader.loadByReferredToIdAndType(tabId, Link.ReferredToType.MODULE_PAGE).get(0);
    // The referrer type picks which persister removes the owner, and the referrer id is that
    // owner's id.
    if(l.getReferrerType() == Link.ReferrerType.CONTENT)
    {
      contentPersister.deleteById(l.getReferrerId());
    }
    else //Must be a coursetoc
    {
      tocPersister.deleteById(l.getReferrerId());
    }
    linkPersister.deleteById(l.getId());
    // The tab is deleted last, after the owner and the link that pointed to it.
    tabManager.deleteById(tabId);
  }
  
  /**
   * {@inheritDoc}
   */
  @Transaction
  public void editPageProperties(CourseModulePage cmp) throws PersistenceException, ValidationException {
    ContentDbPersister contentPersister = ContentDbPersister.Default.getInstance();
    CourseTocDbPersister tocPersister = CourseTocDbPersister.Default.getInstance();
    TabManager         tabManager       = TabManagerFactory.getInstance();
    // The tab is loaded up front so that its label can be set to the owner's current title below.
    Tab t = tabManager.loadById(cmp.getTabId());
    
    LayoutFamilyDbPersister layoutFamilyPersister = LayoutFamilyDbPersister.Default.getInstance();
    
    LayoutFamily layoutFamily = cmp.getLayoutFamily();
    // The layout family is saved as the caller left it on the page object, so edits made through
    // cmp.getLayoutFamily() take effect here.
    layoutFamilyPersister.persist(layoutFamily);
    
    if (!layoutFamily.getCustomizableInd()) //delete personalized layouts when the page is not customizable
    {
      LayoutDbPersister.Default.getInstance().deletePersonalizedByLayoutFamilyId(layoutFamily.getId());
    }
    
    
    // The constructor fixed the owner type and set the other owner field to null. Each enum value
    // has its own case, so the default branch handles neither of the two.
    switch(cmp.getOwnerType())
    {
      case CONTENT:
        contentPersister.persist(cmp.getContent());
        // As in createPage, the tab label follows the content title, so renaming the content
        // renames its tab.
        t.setLabel(cmp.getContent().getTitle());
        tabManager.updateTab(t);
        break;
      case COURSE_TOC:
        tocPersister.persist(cmp.getCourseToc());
        t.setLabel(cmp.getCourseToc().getLabel());
        tabManager.updateTab(t);
        break;
      default:
        break;
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public CourseModulePage getPageByContentId(Id contentId) throws PersistenceException {
    ContentDbLoader contentLoader = ContentDbLoader.Default.getInstance();
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    LayoutFamilyDbLoader layoutFamilyLoader = LayoutFamilyDbLoader.Default.getInstance();
    
    // The link found by content id and the CONTENT referrer type supplies the tab id. That id is
    // both stored in the page and used to load the layout family.
    Content c = contentLoader.loadById(contentId);
    Link l = linkLoader.loadByReferrerIdAndType(contentId, Link.ReferrerType.CONTENT);
    LayoutFamily lf = layoutFamilyLoader.loadByTabId(l.getReferredToId());
    
    return new CourseModulePage(c, l, l.getReferredToId(), lf);
  }
  
  /**
   * {@inheritDoc}
   */
  public CourseModulePage getPageByCourseTocId(Id courseTocId) throws PersistenceException {
    CourseTocDbLoader tocDbLoader = CourseTocDbLoader.Default.getInstance();
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    LayoutFamilyDbLoader layoutFamilyLoader = LayoutFamilyDbLoader.Default.getInstance();
    
    // This takes the same path as getPageByContentId, but uses the COURSE_TOC referrer type.
    CourseToc toc = tocDbLoader.loadById(courseTocId);
    Link l = linkLoader.loadByReferrerIdAndType(courseTocId, Link.ReferrerType.COURSE_TOC);
    LayoutFamily lf = layoutFamilyLoader.loadByTabId(l.getReferredToId());
    
    return new CourseModulePage(toc, l, l.getReferredToId(), lf);
  }
  
  /**
   * {@inheritDoc}
   */
  public CourseModulePage getPageByTabId(Id tabId) throws PersistenceException {
    CourseModulePage result = null;
    ContentDbLoader contentLoader = ContentDbLoader.Default.getInstance();
    CourseTocDbLoader tocDbLoader = CourseTocDbLoader.Default.getInstance();
    LinkDbLoader      linkLoader = LinkDbLoader.Default.getInstance();
    LayoutFamilyDbLoader layoutFamilyLoader = LayoutFamilyDbLoader.Default.getInstance();
    
    // The layout family is keyed by the tab id directly, so it can be loaded before the link is
    // known.
    LayoutFamily lf = layoutFamilyLoader.loadByTabId(tabId);

    // As in deletePageByTabId, only the first MODULE_PAGE link for the tab is read, and its
    // referrer type decides which owner is loaded and which constructor builds the page.
    Link l = (Link)linkLoader.loadByReferredToIdAndType(tabId, Link.ReferredToType.MODULE_PAGE ).get(0);
    if(l.getReferrerType() == Link.ReferrerType.CONTENT)
    {
      Content c = contentLoader.loadById(l.getReferrerId());
      result = new CourseModulePage(c, l, tabId, lf);
    }
    else // must be a coursetoc
    {
      CourseToc toc = tocDbLoader.loadById(l.getReferrerId());
      result = new CourseModulePage(toc, l, tabId, lf);
    }
    
    return result;
  }

}
