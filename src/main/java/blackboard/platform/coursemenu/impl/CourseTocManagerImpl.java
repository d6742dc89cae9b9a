/*
 * Manages a course's menu entries, held as CourseToc records: it creates each kind of entry,
 * removes, renames, enables or disables, repositions them, picks the course entry point, and
 * reports guest and observer access to an entry's tool. Most creators fill in a new CourseToc and
 * pass it to _saveToc, which, when the toc has no content id yet, calls processTopFolderReqs to
 * build a top-level folder, then clears the entry-point flag and persists. Course-link entries
 * also own a Link record whose referrer is the toc id with type COURSE_TOC, so the toc must be
 * saved before its link. The class keeps no fields; every method fetches loader and persister
 * singletons through Default.getInstance.
 */
package blackboard.platform.coursemenu.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.BlankPage;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFolder;
import blackboard.data.content.Link;
import blackboard.data.content.StaffInfoFolder;
import blackboard.data.course.Course;
import blackboard.data.coursemap.impl.MapItemUtil;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.SimpleCourseNavigationApplication;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.DuplicateNameException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.LinkDbLoader;
import blackboard.persist.content.LinkDbPersister;
import blackboard.persist.content.StaffInfoDbPersister;
import blackboard.persist.content.impl.LinkDbMap;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.navigation.CourseNavigationApplicationDbLoader;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.navigation.impl.LoadApplicationByCourseTocQuery;
import blackboard.platform.coursecontent.CourseContentManagerFactory;
import blackboard.platform.coursemenu.CourseTocManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.modulepage.CourseModulePage;
import blackboard.platform.modulepage.CourseModulePageManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * {@code CourseTocManagerImpl} is an implementation class for {@link blackboard.platform.coursemenu.CourseTocManager}
 * functionality.
 */
public class CourseTocManagerImpl implements CourseTocManager
{
  /*
   * (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#getTocs(blackboard.persist.Id)
   */
  @Override
  public List<CourseToc> getTocs(Id courseId) throws PersistenceException
  {
    // Returns whatever the toc loader yields for the course id; the other methods here that scan a
    // course's menu go through this method.
    CourseTocDbLoader cLoader = CourseTocDbLoader.Default.getInstance();
    return cLoader.loadByCourseId(courseId);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#removeToc(blackboard.persist.Id)
   */
  @Override
  public void removeToc(Id tocId) throws PersistenceException
  {
    CourseTocDbLoader tocLoader = CourseTocDbLoader.Default.getInstance();
    CourseTocDbPersister tocPersister = CourseTocDbPersister.Default.getInstance();
    ContentDbPersister cntPersister = ContentDbPersister.Default.getInstance();
    LinkDbPersister linkPersister = LinkDbPersister.Default.getInstance();
    LinkDbLoader linkDbLoader = LinkDbLoader.Default.getInstance();

    // The null check below means a missing toc leaves nothing deleted and raises nothing from this
    // method.
    CourseToc toc = tocLoader.loadById(tocId);
    if (toc != null) {
      CourseToc.Target target = toc.getTargetType();
      // Content areas and content items own a content row, so the content id is read before the
      // toc row is deleted and then that content is deleted too.
      if (target == CourseToc.Target.CONTENT || target == CourseToc.Target.CONTENT_ITEM) {
        Id contentId = toc.getContentId();
        tocPersister.deleteById(tocId);
        cntPersister.deleteById(contentId);
      }
      else if (target == CourseToc.Target.LINK) {
        // The link is found through the toc id as its referrer, so it must be loaded before the
        // toc row is deleted.
        Link link = linkDbLoader.loadByReferrerIdAndType(tocId, Link.ReferrerType.COURSE_TOC);
        tocPersister.deleteById(tocId);
        linkPersister.deleteById(link.getId());
      }
      else if (target == CourseToc.Target.MODULE) {
        // Module pages are removed through the module page manager by toc id; this branch makes no
        // direct toc delete call.
        CourseModulePageManagerFactory.getInstance().deletePageByCourseTocId(tocId);
      }
      else {
        // Every other target type has no dependent row here, so only the toc itself is deleted.
        tocPersister.deleteById(tocId);
      }
    }
  }

  /**
   * Reports whether the course already has a CONTENT toc whose label, looked up as a key in the
   * design_template_item bundle, equals name; other target types are ignored, so a blank page with
   * the same name does not count.
   */
  private boolean isDuplicateContentArea(Id courseId, String name) throws PersistenceException
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("design_template_item");
    // Scans the course's tocs in the order getTocs returns them and stops at the first match.
    for (CourseToc toc : getTocs(courseId)) {
      if (toc.getTargetType().equals(CourseToc.Target.CONTENT)
          && name.equals(bundle.getString(toc.getLabel()))) {
        return true;
      }
    }
    return false;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#createContentArea(blackboard.persist.Id, java.lang.String, boolean)
   */
  @Override
  public CourseToc createContentArea(Id courseId, String name, boolean enabled)
      throws ValidationException, PersistenceException
  {
    // Rejects the name before anything is written, so a duplicate leaves no toc or folder behind.
    if (isDuplicateContentArea(courseId, name)) {
      throw new DuplicateNameException("duplicate name: " + name);
    }

    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setTargetType(CourseToc.Target.CONTENT);
    toc.setInternalHandle("content");
    toc.setLabel(name);
    toc.setIsEnabled(enabled);
    toc.setLaunchInNewWindow(false);
    // The content id is still unset here, so _saveToc creates a ContentFolder titled with the
    // toc's persistent label and links it to the toc.
    _saveToc(toc);
    return toc;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#createBlankPage(Id, String, boolean)
   */
  @Override
  public CourseToc createBlankPage(Id courseId, String name, boolean enabled)
      throws ValidationException, PersistenceException
  {
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setTargetType(CourseToc.Target.CONTENT_ITEM);
    toc.setLabel(name);
    toc.setInternalHandle("content");
    toc.setIsEnabled(enabled);
    toc.setLaunchInNewWindow(false);

    // The blank page is a top-level item of the course (unset parent) whose availability mirrors
    // the toc's enabled flag.
    BlankPage page = new BlankPage();
    page.setTitle(name);
    page.setParentId(Id.UNSET_ID);
    page.setCourseId(courseId);
    page.setIsAvailable(enabled);
    // Persisting first gives the page an id; setting that id on the toc makes _saveToc skip
    // top-folder creation.
    ContentDbPersister.Default.getInstance().persist(page);
    toc.setContentId(page.getId());

    _saveToc(toc);
    return toc;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#createModulePage(blackboard.persist.Id, java.lang.String, boolean)
   */
  @Override
  public CourseToc createModulePage(Id courseId, String name, boolean enabled)
         throws ValidationException, PersistenceException
  {
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setTargetType(CourseToc.Target.MODULE);
    toc.setLabel(name);
    toc.setIsEnabled(enabled);
    toc.setLaunchInNewWindow(false);
    toc.setIsEntryPoint(false);                 // because we are creating a new page, we don't make it the entry point

    // Persistence is left to the module page manager instead of _saveToc, and the toc returned is
    // the one the created page holds.
    CourseModulePage cmp = CourseModulePageManagerFactory.getInstance().createPage(toc, false);
    return cmp.getCourseToc();
  }

  /* (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#createToolLink(blackboard.persist.Id, java.lang.String, boolean, java.lang.String)
   */
  @Override
  public CourseToc createToolLink(Id courseId, String name, boolean enabled ,String toolId)
      throws ValidationException, PersistenceException
  {
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setTargetType(CourseToc.Target.APPLICATION);
    toc.setLabel(name);
    toc.setIsEnabled(enabled);
    toc.setLaunchInNewWindow(false);

    // toolId must be a decimal integer; any other text makes parseInt throw NumberFormatException
    // before anything is saved.
    int tid = Integer.parseInt(toolId);
    Id toolPk1 = Id.generateId(CourseNavigationApplication.DATA_TYPE, tid);
    // The integer becomes the primary key of a course navigation application; its application name
    // then selects the navigation item whose internal handle the toc takes.
    CourseNavigationApplication cc =
        CourseNavigationApplicationDbLoader.Default.getInstance().loadById(toolPk1);
    NavigationItem navItem =
        NavigationItemDbLoader.Default.getInstance()
        .loadByCourseApplication(cc.getApplication());

    toc.setInternalHandle(navItem.getInternalHandle());
    _saveToc(toc);
    return toc;
  }


  /* (non-javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#createToolLink(blackboard.data.navigation.CourseToc)
   */
    @Override
    public CourseToc createToolLink(CourseToc toc) throws ValidationException, PersistenceException {
        // The toc must already carry an internal handle; it resolves to a navigation item, whose
        // application plus the toc's course id selects the course's navigation application.
        NavigationItem navItem = NavigationItemDbLoader.Default.getInstance().loadByInternalHandle(toc.getInternalHandle());
        CourseNavigationApplication cc = CourseNavigationApplicationDbLoader.Default.getInstance().loadByCourseIdAndApplication(toc.getCourseId(), navItem.getApplication());

        NavigationApplicationDbLoader.Type type = null;
        // Community courses use the ORG application list, all other service levels the COURSE
        // list.
        if (isCourseContext(toc.getCourseId())) {
            type = NavigationApplicationDbLoader.Type.COURSE;
        } else {
            type = NavigationApplicationDbLoader.Type.ORG;
        }

        CourseNavigationApplicationDbLoader appLoader = CourseNavigationApplicationDbLoader.Default.getInstance();
        // Loads the course-menu applications available to this course and type with the ALL
        // filter; the toc is saved only if its application appears there.
        List<SimpleCourseNavigationApplication> result = appLoader
                .getSimpleCourseNavAppByTypeAndFilterForCourseMenu(toc.getCourseId(), type,
                        NavigationApplicationDbLoader.Filter.ALL, false);
        boolean saveToc = false;
        for (SimpleCourseNavigationApplication t : result) {
            // Names are compared ignoring case, so for example an application stored under a
            // differently cased name still matches.
            if (t.getApplicationName().equalsIgnoreCase(cc.getApplication())) {
                saveToc = true;
                break;
            }
        }

        // When no listed application matches, nothing is persisted and a ValidationException is
        // raised instead.
        if (saveToc) {
            _saveToc(toc);

            return toc;
        } else {
            throw new ValidationException(
                    "Invalid toc -  Cannot be saved. The application referred to be the toc is not applicable");
        }
    }

    /**
     * Check if the Course ServiceLevel is anything other than COMMUNITY
     *
     * @param courseIdVal courseIdVal
     * @return true if the Course ServiceLevel is not COMMUNITY.
     */
    private boolean isCourseContext(Id courseIdVal) {
        // Any failure loading the course surfaces as a RuntimeException from loadCourse rather
        // than a checked exception.
        Course course = loadCourse(courseIdVal);
        return isCourseContext(course.getServiceLevelType());
    }

    /**
     * @return true if the ServiceLevel is not COMMUNITY.
     */
    private boolean isCourseContext(Course.ServiceLevel serviceLevel) {
        // A null service level is not equal to COMMUNITY, so it counts as a course context and
        // selects the COURSE list.
        return !(Course.ServiceLevel.COMMUNITY.equals(serviceLevel));
    }

    /**
     * load Course by ID
     *
     * @param courseIdVal courseIdVal
     */
    private Course loadCourse(Id courseIdVal) {
        // Wraps every exception, checked or not, in a RuntimeException so callers such as
        // isCourseContext need no throws clause.
        try {
            CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
            return courseLoader.loadById(courseIdVal);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

  /* (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#createCourseLink(blackboard.persist.Id, java.lang.String, boolean, java.lang.String, java.lang.String)
   */
  @Override
  public CourseToc createCourseLink(Id courseId, String name, boolean enabled, String linkedToId, String linkedToType)
      throws ValidationException, PersistenceException
  {
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setTargetType(CourseToc.Target.LINK);
    toc.setLabel(name);
    toc.setIsEnabled(enabled);
    toc.setLaunchInNewWindow(false);

    // Saved first so the toc has an id that the link can use as its referrer.
    _saveToc(toc);

    Link link = new Link();
    link.setReferrerId(toc.getId());
    link.setReferrerType(Link.ReferrerType.COURSE_TOC);
    // The linked-to id is generated with NULL_DATA_TYPE from the external string supplied by the
    // caller.
    link.setReferredToId(Id.generateId(DataType.NULL_DATA_TYPE, linkedToId));

    // linkedToType arrives in the LinkDbMap source-table form; it is mapped to the enum, then to
    // its external string, and that string is parsed into a ReferredToType.
    linkedToType = LinkDbMap.LINK_SOURCE_TABLE_MAPPING.stringToEnum(linkedToType).toExternalString();
    link.setReferredToType(Link.ReferredToType.fromExternalString(linkedToType));

    link.setIsAvailable(true);
    link.setTitle(name);
    // If this persist fails, the toc saved above remains without a link.
    persistLink(link);
    return toc;
  }

  private void persistLink(Link link) throws PersistenceException, ValidationException
  {
    LinkDbPersister linkPersister = LinkDbPersister.Default.getInstance();
    linkPersister.persist(link);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#modifyCourseLink(java.lang.String, java.lang.String, blackboard.persist.Id)
   */
  @Override
  public void modifyCourseLink(String linkedToId, String linkedToType, Id tocId)
      throws ValidationException, PersistenceException
  {
    // Updates the link a toc already refers through, or creates one when none exists.
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    try {
      // Only the target id and type are changed on an existing link; its title and availability
      // are kept.
      Link link = linkLoader.loadByReferrerIdAndType(tocId, Link.ReferrerType.COURSE_TOC);
      link.setReferredToId(Id.generateId(DataType.NULL_DATA_TYPE, linkedToId));
      linkedToType = LinkDbMap.LINK_SOURCE_TABLE_MAPPING.stringToEnum(linkedToType).toExternalString();
      link.setReferredToType(Link.ReferredToType.fromExternalString(linkedToType));
      persistLink(link);
    }
    catch (KeyNotFoundException e) {
      // Reached when no COURSE_TOC link exists for this toc: a new available link is built, titled
      // with the toc's current label.
      CourseTocDbLoader cLoader = CourseTocDbLoader.Default.getInstance();
      CourseToc toc = cLoader.loadById(tocId);
      Link link = new Link();
      link.setReferrerId(toc.getId());
      link.setReferrerType(Link.ReferrerType.COURSE_TOC);
      link.setReferredToId(Id.generateId(DataType.NULL_DATA_TYPE, linkedToId));
      linkedToType = LinkDbMap.LINK_SOURCE_TABLE_MAPPING.stringToEnum(linkedToType).toExternalString();
      link.setReferredToType(Link.ReferredToType.fromExternalString(linkedToType));
      link.setIsAvailable(true);
      link.setTitle(toc.getLabel());
      persistLink(link);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#getTocAssociatedCourseLinkLocation(blackboard.data.navigation.CourseToc)
   */
  @Override
  public String getTocAssociatedCourseLinkLocation(CourseToc toc) throws PersistenceException
  {
    // Loads the toc's course link and lets MapItemUtil turn it into a location string.
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    Link link = linkLoader.loadByReferrerIdAndType(toc.getId(), Link.ReferrerType.COURSE_TOC);
    return MapItemUtil.getCourseLinkLocation(link);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#getTocAssociatedCourseLink(blackboard.persist.Id)
   */
  @Override
  public Link getTocAssociatedCourseLink(Id tocId) throws ValidationException, PersistenceException
  {
    // Returns the COURSE_TOC link whose referrer is the given toc id, exactly as the loader yields
    // it.
    LinkDbLoader linkLoader = LinkDbLoader.Default.getInstance();
    Link link = linkLoader.loadByReferrerIdAndType(tocId, Link.ReferrerType.COURSE_TOC);
    return link;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#createExternalLink(blackboard.persist.Id, java.lang.String, boolean, java.lang.String)
   */
  @Override
  public CourseToc createExternalLink(Id courseId, String name, boolean enabled, String url)
      throws ValidationException, PersistenceException
  {
    // A URL entry keeps the address on the toc itself and needs no link record.
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setTargetType(CourseToc.Target.URL);
    toc.setUrl(url);
    toc.setLabel(name);
    toc.setIsEnabled(enabled);
    toc.setLaunchInNewWindow(false);
    _saveToc(toc);
    return toc;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#createSubHeader(blackboard.persist.Id, java.lang.String)
   */
  @Override
  public CourseToc createSubHeader(Id courseId, String name)
      throws ValidationException, PersistenceException
  {
    // Sub-headers set only course, type and label; enabled and new-window flags stay at their
    // CourseToc defaults.
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setTargetType(CourseToc.Target.SUBHEADER);
    toc.setLabel(name);
    _saveToc(toc);
    return toc;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#createDivider(blackboard.persist.Id)
   */
  @Override
  public CourseToc createDivider(Id courseId)
      throws ValidationException, PersistenceException
  {
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setTargetType(CourseToc.Target.DIVIDER);
    // The label is built from the current time, so dividers created in different milliseconds get
    // different labels, for example divider_ followed by that millisecond count.
    toc.setLabel("divider_" + System.currentTimeMillis());
    _saveToc(toc);
    return toc;
  }

  /**
   * Shared save step for new and existing tocs: it may create a top folder, always clears the
   * entry-point flag, then persists.
   */
  private void _saveToc(CourseToc courseToc)
      throws ValidationException,
             PersistenceException
  {
    CourseTocDbPersister cPersister = CourseTocDbPersister.Default.getInstance();

    // check if CONTENT or STAFF_INFO and create top level folder
    Id contentID = courseToc.getContentId();
    // A toc that already points at content, such as a blank page, skips folder creation, so saving
    // an existing content area again does not make a second folder.
    if (contentID == null || !contentID.isSet()) {
      processTopFolderReqs(courseToc);
    }

    courseToc.setIsEntryPoint(false); // new or saved tocs are never the entry point here
    cPersister.persist(courseToc);
  }

  /**
   * Creates the appropriate top folder for CONTENT and STAFF ITEMs. The resulting
   * folder is persisted. For CONTENT, the given object will have its content id
   * field set.
   *
   * @param obj the object for which to create a top folder
   * @throws PersistenceException if a problem is encountered persisting the folder.
   * @throws ValidationException if the folder fails validation.
   */
  private void processTopFolderReqs(CourseToc obj)
      throws PersistenceException,
             ValidationException
  {
    // Builds and persists a top-level folder for CONTENT or STAFF_INFO tocs; other target types
    // fall through with nothing created.
    Course course = null;
    try {
      course = CourseDbLoader.Default.getInstance().loadById(obj.getCourseId());
    }
    catch (KeyNotFoundException e) {
      // no such course, so no folder is created
      return;
    }

    // Reached only when the course loaded; an unknown course id returns above without creating a
    // folder.
    CourseToc.Target t = obj.getTargetType();
    if (t == CourseToc.Target.CONTENT) {
      ContentFolder folder = new ContentFolder();
      folder.setCourseId(obj.getCourseId());
      folder.setTitle(obj.getPersistentLabel());
      folder.setParentId(Id.UNSET_ID);
      // The folder's view mode follows the course's default content view; any view other than the
      // three listed leaves the folder's own default.
      if (course != null) {
        if (course.getDefaultViewContent().equals(Course.ContentView.TEXT_ONLY)) {
          folder.setViewMode(Content.ContentView.TEXT_ONLY);
        }
        else if (course.getDefaultViewContent().equals(Course.ContentView.ICON_ONLY)) {
          folder.setViewMode(Content.ContentView.ICON_ONLY);
        }
        else if (course.getDefaultViewContent().equals(Course.ContentView.TEXT_ICON_ONLY)) {
          folder.setViewMode(Content.ContentView.TEXT_ICON_ONLY);
        }
      }
      ContentDbPersister cPersister = ContentDbPersister.Default.getInstance();
      cPersister.persist(folder);
      obj.setContentId(folder.getId());
    }
    else if (t == CourseToc.Target.STAFF_INFO) {
      // The staff info folder is persisted, but its id is not stored on the toc, so the toc's
      // content id stays unset.
      StaffInfoFolder folder = new StaffInfoFolder();
      folder.setCourseId(obj.getCourseId());
      folder.setTitle(obj.getPersistentLabel());
      folder.setParentId(Id.UNSET_ID);
      StaffInfoDbPersister siPersister = StaffInfoDbPersister.Default.getInstance();
      siPersister.persist(folder);
    }
  }

  /**
   * Toggles the availability of the (menu item) represented by the {@code toc}. This method
   * is not idempotent, its a toggle after all and it toggles the toc, and the content
   * if necessary, from disabled to enabled or vice versa.
   *
   * @param toc the Course Toc that will be toggled
   *
   */
  @Override
  public void toggleTocAvailability(CourseToc toc) throws PersistenceException, ValidationException
  {
    // Stays null for target types other than CONTENT and CONTENT_ITEM, so only the toc is written
    // for those.
    Content courseContent = null;

    CourseToc.Target target = toc.getTargetType();
    // The content is loaded through the toc's content id so its availability can follow the toc's
    // new state.
    if (target == CourseToc.Target.CONTENT || target == CourseToc.Target.CONTENT_ITEM) {
      courseContent = ContentDbLoader.Default.getInstance().loadById(toc.getContentId());
    }
    // Flips the current state: an enabled toc becomes disabled with its content unavailable, and a
    // disabled one becomes enabled with its content available.
    if (toc.getIsEnabled()) {
      toc.setIsEnabled(false);
      if (null != courseContent) {
        courseContent.setIsAvailable(false);
      }
    }
    else {
      toc.setIsEnabled(true);
      if (null != courseContent) {
        courseContent.setIsAvailable(true);
      }
    }
    // The toc is persisted before its content; a failure saving the content leaves the toc already
    // flipped.
    CourseTocDbPersister tocPersister = CourseTocDbPersister.Default.getInstance();
    tocPersister.persist(toc);
    if (null != courseContent) {
      ContentDbPersister.Default.getInstance().persist(courseContent);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#repositionCourseToc(java.lang.String, int, long)
   */
  @Override
  public void repositionCourseToc(String itemId, int newPosition, long timestamp)
      throws ConcurrentModificationException, Exception
  {
    CourseToc toc;
    try {
      // itemId is the external form of the toc id; a missing toc surfaces as a
      // PersistenceException wrapping KeyNotFoundException.
      toc = CourseTocDbLoader.Default.getInstance().loadById(Id.generateId(CourseToc.DATA_TYPE, itemId));
      // The new position is set only on the loaded object, which is not persisted here; the stored
      // procedure below receives the id and position.
      toc.setPosition(newPosition);
    }
    catch (KeyNotFoundException e) {
      throw new PersistenceException(e);
    }

    BbPersistenceManager bbPm = null;
    bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    try {
      // The reorder runs as a stored procedure in the database; any failure is rewrapped as
      // PersistenceException.
      ReorderCourseTocQuery query = new ReorderCourseTocQuery(toc.getId(), toc.getPosition());
      bbPm.runDbQuery(query, null);
    }
    catch (Exception e) {
      throw new PersistenceException(e);
    }
  }

  /**
   * Calls the reposition_course_toc stored procedure with the toc id and its target position as
   * inputs.
   */
  private static class ReorderCourseTocQuery extends StoredProcedureQuery
  {
    private Id _crsTocId = null;
    private int _iPosition = 0;

    public ReorderCourseTocQuery(Id crsTocId, int newPosition)
    {
      // Input parameters are registered by name in the order the procedure receives them.
      super("reposition_course_toc");
      _crsTocId = crsTocId;
      _iPosition = newPosition;
      addInputParameter("course_toc_pk1");
      addInputParameter("new_position");
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      // Binds each value at the position registered for its name in the constructor.
      Bb5Util.setId(stmt, getColumnPosition("course_toc_pk1"), _crsTocId);
      DbUtil.setInteger(stmt, getColumnPosition("new_position"), _iPosition);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#updateCourseEntryPoint(blackboard.persist.Id, blackboard.persist.Id)
   */
  @Override
  public void updateCourseEntryPoint(Id courseId, Id entryPointCourseTocId) throws ValidationException, PersistenceException
  {
    // Every toc of the course is rewritten, so at most one ends with the entry-point flag set.
    List<CourseToc> allTocs = getTocs(courseId);
    CourseTocDbPersister persister = CourseTocDbPersister.Default.getInstance();
    for (CourseToc toc:allTocs) {
      // If no toc matches entryPointCourseTocId, every toc is cleared and the course has no entry
      // point.
      if (toc.getId().equals(entryPointCourseTocId))
        toc.setIsEntryPoint(true);
      else
        toc.setIsEntryPoint(false);
      // Persisting each toc one by one means a failure part way leaves earlier tocs already
      // updated.
      persister.persist(toc);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.coursemenu.CourseTocManager#rename(java.lang.String, java.lang.String)
   */
  @Override
  public void rename(String tocId, String name)
      throws ValidationException,
             PersistenceException
  {
    CourseToc toc = null;
    CourseTocDbLoader tocLoader = CourseTocDbLoader.Default.getInstance();
    // tocId is an external id string turned into a CourseToc id before loading.
    toc = tocLoader.loadById(Id.generateId(CourseToc.DATA_TYPE, tocId));

    // if required, change the content as well
    CourseToc.Target target = toc.getTargetType();
    // Content-backed entries also rename their content; only content areas check uniqueness, and
    // only when the name actually changes, so renaming to the current label is allowed.
    if (target == CourseToc.Target.CONTENT || target == CourseToc.Target.CONTENT_ITEM) {

      // check for unique name
      if (target == CourseToc.Target.CONTENT &&
          !name.equals(toc.getLabel()) && isDuplicateContentArea(toc.getCourseId(), name)) {
        throw new DuplicateNameException("duplicate name: " + name);
      }

      // The content title is saved before the toc label, so a failure here leaves the toc label
      // unchanged.
      Content content = CourseContentManagerFactory.getInstance().getContent(toc.getContentId());
      content.setTitle(name);
      ContentDbPersister.Default.getInstance().persist(content);
    }

    // change the toc
    toc.setLabel(name);
    // Every target type ends with the new label persisted on the toc.
    CourseTocDbPersister tocPersister = CourseTocDbPersister.Default.getInstance();
    tocPersister.persist(toc);
  }

  /**
   * Get course guest accessibility of the application represented by the
   * <code>toc</code> object
   *
   * @param toc
   *          the Course Toc for which the application is consulted
   * @return a boolean value indicating if the toc's application is accessible by
   *         guests in the course.
   */
  @Override
  public boolean getApplicationGuestAccessibiliyInCourse(CourseToc toc) throws PersistenceException
  {
    // Guest access passes true to the shared check.
    return getGuestObserverAccessibilityInCourse(toc, true);
  }

  /**
   * Get course observer accessibility of the application represented by the <code>toc</code>
   * object
   *
   * @param toc
   *          the Course Toc for which the application is consulted
   * @return a boolean value indicating if the toc's application is accessible by
   *            observeres in the course.
   */
  @Override
  public boolean getApplicationObserverAccessibiliyInCourse(CourseToc toc) throws PersistenceException
  {
    // Observer access passes false to the shared check.
    return getGuestObserverAccessibilityInCourse(toc, false);
  }

  /**
   * Get course accessibility of the application represented by the <code>toc</code> for
   * either guest or observer
   *
   * @param toc
   *          the Course Toc for which the application is consulted
   * @param guestAccess
   *          the user access, if true it is guest otherwise is is observer
   * @return a boolean value indicating if the toc's application is accessible by
   *         guests or observers in the course.
   */
  private boolean getGuestObserverAccessibilityInCourse(CourseToc toc, boolean guestAccess) throws PersistenceException
  {
    // The query yields rows; the first row holds the toc's course navigation application at index
    // 0 and its navigation application at index 1.
    LoadApplicationByCourseTocQuery query = new LoadApplicationByCourseTocQuery(toc);
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
    List<Object> results = query.getResults();

    // If the query returns no row, results.get(0) throws IndexOutOfBoundsException.
    CourseNavigationApplication ca = (CourseNavigationApplication)((List)results.get(0)).get(0);
    NavigationApplication na = (NavigationApplication)((List)results.get(0)).get(1);

    // Access requires both the application-level permission and the course-level setting; for
    // example canAllowGuest true with allowGuests false gives false.
    return (guestAccess ? na.getCanAllowGuest() && ca.getAllowGuests() : na.getCanAllowObserver()
        && ca.getAllowObservers());
  }

  /**
   * Save changes to a CourseLink
   *
   * @param toc
   * @param link
   * @throws PersistenceException
   * @throws ValidationException
   */
  @Override
  public void persistCourseLinkToc(CourseToc toc, Link link) throws PersistenceException, ValidationException
  {
    // A toc without a valid primary key is created through createCourseLink, with the link's
    // referred type turned back into its LinkDbMap string.
    if (!Id.isValidPkId(toc.getId())) {
      createCourseLink(toc.getCourseId(), toc.getLabel(), toc.getIsEnabled(), link.getReferredToId().toExternalString(), LinkDbMap.LINK_SOURCE_TABLE_MAPPING.enumToString(link.getReferredToType()));
    } else {
      // An existing toc is saved first, then its link is updated or created by modifyCourseLink
      // using the link's target id and type.
      _saveToc(toc);
      modifyCourseLink(link.getReferredToId().toExternalString(), LinkDbMap.LINK_SOURCE_TABLE_MAPPING.enumToString(link.getReferredToType()), toc.getId());
    }
  }

}
