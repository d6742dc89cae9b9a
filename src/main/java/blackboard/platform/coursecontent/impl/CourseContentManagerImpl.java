/*
 * Handles course content operations: loading, removing and repositioning content items, posting
 * access tracking events, updating view modes, and attaching Content System files to content as
 * ContentFile records. getGradableContent pairs outcome definitions with content found by
 * getCourseContent, which starts at the course's TOC entries and walks the content tree through a
 * private recursive overload that fills one shared map. Attaching a local file copies it into the
 * Content System, grants course users read access, and then creates a record. Attaching an
 * existing CS file either updates a matching record or creates a new one. The class keeps no
 * fields; every collaborator comes from a factory singleton, and view mode updates run through the
 * nested modification query.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.navigation.CourseToc;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.ContentFileDbLoader;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.content.impl.ContentEventManager;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemService;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.coursecontent.AssignmentManagerFactory;
import blackboard.platform.coursecontent.CourseContentManager;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.coursecontent.GroupAssignmentManager;
import blackboard.platform.coursecontent.GroupAssignmentManagerFactory;
import blackboard.platform.coursemap.CourseMapManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.platform.tracking.TrackingEventManager;
import blackboard.platform.tracking.TrackingEventManagerFactory;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utility Class for Course Content.
 */
public class CourseContentManagerImpl implements CourseContentManager
{

  /**
   * The class has no fields, so instances carry no state and every method gets its loaders and
   * managers from their factories at call time.
   */
  public CourseContentManagerImpl()
  {

  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.coursecontent.CourseContentManager#getContent(blackboard.persist.Id)
   */
  public Content getContent(Id contentId) throws PersistenceException
  {
    // Any exception from loadById, including KeyNotFoundException for an unknown id, reaches the
    // caller unchanged; removeContent depends on that to detect a missing item.
    ContentDbLoader contentLoader = ContentDbLoader.Default.getInstance();
    Content content = contentLoader.loadById(contentId);
    return content;
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.coursecontent.CourseContentManager#getContents(blackboard.persist.Id)
   */
  public List<Content> getContents(Id contentId) throws PersistenceException
  {
    // The loader's list is returned as is, with no filtering or copying here.
    ContentDbLoader contentLoader = ContentDbLoader.Default.getInstance();
    List<Content> contents = contentLoader.loadListById(contentId);
    return contents;
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.coursecontent.CourseContentManager#removeContent(blackboard.persist.Id)
   */
  public void removeContent(Id contentId) throws PersistenceException
  {
    // Steps run in a fixed order: load the item, handle its outcome, delete the row, then notify.
    // The loaded object keeps the course id and title that the log message needs after the row is
    // gone.
    Content content = null;
    try
    {
      content = getContent(contentId);
    }
    catch(KeyNotFoundException kne)
    {

      // An unknown content id is not an error: nothing is deleted and no outcome handling or
      // removal event happens.
      return;
    }
    // remove associated outcomes if they exist
    try
    {
      // When the content has no outcome definition, the lookup throws KeyNotFoundException, the
      // assignment delete handling is skipped, and deletion of the content still goes ahead.
      OutcomeDefinition outcomeDef = AssignmentManagerFactory.getInstance().getOutcomeDefinition(content.getId());
      AssignmentEventManager.handleAssignmentOperation(AssignmentEventHandler.Operation.DELETE, content, outcomeDef, null, null, content.getIsGroupContent(), false);
    }
    catch(KeyNotFoundException knf)
    {
      // it's ok
    }
    // The row is deleted only after the outcome handling, so that handling still runs while the
    // content row exists.
    ContentDbPersister.Default.getInstance().deleteById(contentId);

    try
    {
      // A failed removal notification is only logged, because the row is already deleted by now
      // and the removal itself should still count as done.
      ContentEventManager.registerContentRemoved(content);
    }
    catch (Exception e)
    {
      LogService log = LogServiceFactory.getInstance();
      log.log("Error Removing content notification for course id: " +
          content.getCourseId().toExternalString() + ", and content: " +
          content.getTitle() + ", Exception: " + e.getMessage(),
          LogService.Verbosity.ERROR);
    }
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.coursecontent.CourseContentManager#repositionCourseContent(java.lang.String,
   *      int, long)
   */
  public void repositionCourseContent(String itemId, int newPosition, long timestamp) throws ConcurrentModificationException, Exception
  {
    try
    {
      ContentDbLoader loader = ContentDbLoader.Default.getInstance();
      ContentDbPersister persister = ContentDbPersister.Default.getInstance();
      // itemId is an external id string that is turned into a Content Id. Loading the item fails
      // on an unknown id, and on success it supplies the course id needed to invalidate that
      // course's map cache.
      Content content = loader.loadById(Id.generateId(Content.DATA_TYPE, itemId));
      // The cache is invalidated after the reposition, so a rebuilt course map reflects the new
      // order.
      persister.reposition(content.getId(), newPosition);
      // invalidate cache when content is re-positioned.
      CourseMapManagerFactory.getInstance().invalidateCache(content.getCourseId());
    }
    catch(Exception e)
    {
      // KeyNotFoundException and other PersistenceExceptions are rethrown unchanged. Any other
      // exception is wrapped, so this block only ever throws PersistenceException.
      if(e instanceof PersistenceException)
      {
        throw e;
      }
      else
      {
        throw new PersistenceException(e);
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.coursecontent.CourseContentManager#getAvailableChildren(blackboard.persist.Id,
   *      blackboard.persist.Id, boolean)
   */
  public List<Content> getAvailableChildren(Id id, Id userId, boolean heavy) throws KeyNotFoundException, PersistenceException
  {
    ContentDbLoader contentLoader = ContentDbLoader.Default.getInstance();
    // The heavy flag and the user id are passed through to the loader unchanged.
    List<Content> contents = contentLoader.loadAvailableChildren(id, userId, heavy);
    return contents;
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.coursecontent.CourseContentManager#trackContent(blackboard.data.content.Content,
   *      blackboard.persist.Id, blackboard.persist.Id)
   */
  public void trackContent(Content content, Id userId, Id courseId) throws Exception
  {
    // Content that is not tracked produces no event at all.
    if(content.getIsTracked())
    {
      TrackingEvent te = new TrackingEvent();
      te.setType(TrackingEvent.Type.CONTENT_ACCESS);
      te.setUserId(userId);
      te.setCourseId(courseId);
      te.setContentId(content.getId());

      // Post the tracking event(s) to be processed.
      TrackingEventManager tMgr = TrackingEventManagerFactory.getInstance();
      // Group content yields one event per group assignment. For example, with assignments for
      // groups A, B and C, te gets A, clones for B and C are posted inside the loop, and te for A
      // is posted last, three events in total. With no assignments, a single event with no group
      // id is posted.
      if(content.getIsGroupContent())
      {
        GroupAssignmentManager gaMgr = GroupAssignmentManagerFactory.getInstance();
        List<GroupAssignment> groupAssigns = gaMgr.getGroupAssignmentsByContent(content.getId());
        if(groupAssigns != null && groupAssigns.size() > 0)
        {
          te.setGroupId(groupAssigns.get(0).getGroupId());

          // For every further group assignment, post a copy of the tracking event
          // for that group.
          if(groupAssigns.size() > 1)
          {
            // The first assignment is dropped because its group is already on te; the loop then
            // covers only the remaining groups.
            groupAssigns.remove(0);
            for(GroupAssignment groupAssign : groupAssigns)
            {
              // Each copy is cloned from te after te's type, user, course, content and first group
              // are set, and it gets its own group id before it is posted.
              TrackingEvent groupTe = (TrackingEvent)te.clone();
              groupTe.setGroupId(groupAssign.getGroupId());
              tMgr.postTrackingEvent(groupTe);
            }
          }
        }
      }
      // The original event is posted for every tracked item, whether or not it is group content.
      tMgr.postTrackingEvent(te);
    }
  }

  /**
   * Changes the view mode of one content row. With bCascade, the change also reaches every row
   * listed as its descendant; see ContentsViewModeUpdateQuery.
   */
  public void updateContentsViewMode(Id contentId, String viewMode, boolean bCascade) throws PersistenceException
  {
    // The query object holds the arguments, and the database persistence manager executes it.
    ContentsViewModeUpdateQuery query = new ContentsViewModeUpdateQuery(contentId, viewMode, bCascade);
    BbPersistenceManager bbpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    bbpm.runDbQuery(query);  
  }

  /**
   * Retrieves a single course's CourseContent objects.
   * 
   * @param courseId the Id of the course.
   * @param outcomeDefinitionCategoryType a String type, such as "my_assessments"
   * @param contentHandlerName the name of the content handler class utilized for this course content, such as "resource/x-bb-assignment"
   * @param onlyReturnAvailable true will skip unavailable Content objects
   * @return the gradable content found, or null if none could be collected
   * @throws PersistenceException
   */
  public List<GradableCourseContent> getGradableContent(Id courseId, String outcomeDefinitionCategoryType, String contentHandlerName, boolean onlyReturnAvailable)
      throws PersistenceException
  {
    // The result stays null for invalid input, when there are no matching outcome definitions, or
    // when no content is found. It is an empty list when content exists but no outcome points at
    // any of it.
    List<GradableCourseContent> gradableContentList = null;
    
    // The course id must be set and both names must be non-empty; otherwise the method returns
    // null without touching the database.
    if (courseId != null && courseId.getIsSet() && StringUtil.notEmpty(outcomeDefinitionCategoryType)
        && StringUtil.notEmpty(contentHandlerName))
    {      
      List<OutcomeDefinition> outcomeDefinitionList = null;
      try
      {
        // Loads the course's outcome definitions whose category title equals
        // outcomeDefinitionCategoryType.
        outcomeDefinitionList = OutcomeDefinitionDbLoader.Default.getInstance().loadListByCourseIdAndCategoryTitle(
            courseId, outcomeDefinitionCategoryType);
        
        if((outcomeDefinitionList != null) && (outcomeDefinitionList.size() > 0))
        {
          // Get the course's Content keyed on Id
          Map<Id, Content> contentsMap = getCourseContent(courseId, onlyReturnAvailable, true, contentHandlerName);
          // The map holds only files, not folders, whose content handler is contentHandlerName, so
          // outcomes pointing at folders or other handlers find no match.
          if ((contentsMap != null) && (contentsMap.size() > 0))
          {
            gradableContentList = new ArrayList<GradableCourseContent>();
            for (OutcomeDefinition outcome : outcomeDefinitionList)
            {
              // For example, if outcomes point to content X, content Y and an unset id, and the
              // map holds only X, the list gets one entry, for X. Entries follow the order of the
              // outcome definitions.
              Id contentId = outcome.getContentId();
              if ((contentId != null) && (contentId.getIsSet()))
              { 
                Content content = contentsMap.get(contentId);

                if (content != null)
                {             
                  GradableCourseContent gradableContent = new GradableCourseContent(outcome, content);
                  gradableContentList.add(gradableContent);
                }
              }
            }
            
          }
        }
      }
      catch (PersistenceException pe)
      {
        // Don't throw an exception if there is no OutcomeDefinition (or corresponding Content)
        if (!(pe instanceof KeyNotFoundException))
          throw pe;
      }
    }
    // A KeyNotFoundException is swallowed above, so a course with no outcome definitions also ends
    // up here with null.
    return gradableContentList;
  }
  
  /**
   * Retrieves a single course's CourseContent objects. This will be returned in a Map keyed on
   * Content Id's. 
   * 
   * @param courseId the Id of the course.
   * @param onlyReturnAvailable true will skip unavailable Content objects.
   * @param onlyReturnFiles indicates whether only files (this is the preferred value) or both folders and files will be returned.
   * @param contentHandlerName the name of the content handler class utilized for this course content,
   *        such as "resource/x-bb-assignment".
   * @return a Map keyed on Content's IDs.
   * @throws PersistenceException
   */
  public Map<Id, Content> getCourseContent(Id courseId, boolean onlyReturnAvailable, boolean onlyReturnFiles,
      String contentHandlerName) throws PersistenceException
  {
    // An empty handler name becomes a null set, which means no handler filtering further down.
    Set<String> contentHandlerNamesSet = null;
    if (StringUtil.notEmpty(contentHandlerName))
    {
      contentHandlerNamesSet = new HashSet<String>();
      contentHandlerNamesSet.add(contentHandlerName);
    }
    
    return getCourseContent(courseId, contentHandlerNamesSet, onlyReturnAvailable, onlyReturnFiles);
  }
  
  /**
   * Retrieves a single course's Content objects. This will be returned in a Map keyed on
   * Content Id's. 
   * 
   * @param courseId the Id of the course.
   * @param contentHandlerNamesSet the names of the content handler classes utilized for this course content,
   *        such as "resource/x-bb-assignment".  null will return all content regardless of
   *        content handler.  The Content objects returned will only be of the types in this set
   * @param onlyReturnAvailable true will skip unavailable Content objects.
   * @param onlyReturnFiles indicates whether only files (this is the preferred value) or both folders and files will be returned.
   * @return a Map keyed on Content's IDs.
   * @throws PersistenceException
   */
  public Map<Id, Content> getCourseContent(Id courseId, Set<String> contentHandlerNamesSet, 
    boolean onlyReturnAvailable, boolean onlyReturnFiles) throws PersistenceException 
  {
    // Keying on content id means an item reached more than once is stored only once.
    Map<Id, Content> contents = new HashMap<Id, Content>();

    ContentDbLoader contentLoader = ContentDbLoader.Default.getInstance();
    CourseTocDbLoader tocLoader = CourseTocDbLoader.Default.getInstance();

    // Each TOC entry's content id is used as a root parent. Only its children and their
    // descendants are collected, not the root item itself.
    List<CourseToc> tocList = tocLoader.loadByCourseId(courseId);
    for(CourseToc toc : tocList)
    {
      getCourseContent(toc.getContentId(), contents, contentHandlerNamesSet, onlyReturnAvailable, onlyReturnFiles, contentLoader);
    }

    return contents;
  }
  
  /**
   * Walks the tree depth first. Folders are added only when onlyReturnFiles is false and the
   * availability and handler checks pass. Recursion into a folder happens regardless of those
   * checks. For example, with onlyReturnAvailable true, an available file inside an unavailable
   * folder is still returned, while the folder itself is not.
   */
  private void getCourseContent(Id parentId, Map<Id, Content> contents, Set<String> contentHandlerNamesSet,
                                  boolean onlyReturnAvailable, boolean onlyReturnFiles, ContentDbLoader contentLoader) 
      throws PersistenceException
  {
    List<Content> childContentList;
    try
    {
      // A KeyNotFoundException from loadChildren is treated as having no children and ends this
      // branch quietly; other persistence errors propagate.
      childContentList = contentLoader.loadChildren(parentId);
      for (Content content : childContentList)
      {
        if (content.getIsFolder()) 
        {
          // Folders are only returned on special request
          if (!onlyReturnFiles && (!onlyReturnAvailable || content.getIsAvailable()))
          {
            // Add the folder if there is either not a provided content handler set or if the 
            // provided set contains Content objects to be searched for and this object is one of
            // them.
            if ((contentHandlerNamesSet == null) || contentHandlerNamesSet.isEmpty() 
                || contentHandlerNamesSet.contains(content.getContentHandler()))           
            {
              contents.put(content.getId(), content);
            }
          }
          
          // Recurse down into the child folder.
          getCourseContent(content.getId(), contents, contentHandlerNamesSet, onlyReturnAvailable, onlyReturnFiles, contentLoader);
        }
        else
        {
          // Files are filtered by handler first and then by availability. An empty set, like null,
          // lets every handler through.
          if ((contentHandlerNamesSet != null) && !contentHandlerNamesSet.isEmpty() 
              && !contentHandlerNamesSet.contains(content.getContentHandler()))
          {
            continue;
          }
          
          if (!onlyReturnAvailable || content.getIsAvailable())
          {
            contents.put(content.getId(), content);
          }
        }
      }
    }
    catch (PersistenceException pe)
    {
      // Don't throw an exception if there are no children (which will be the common case when this
      // is running down the tree)
      if (!(pe instanceof KeyNotFoundException))
        throw pe;
    }
  }

  /**
   * Copies a local file into the Content System and always creates a new ContentFile for it; there
   * is no check for an existing record as in the CS file path.
   */
  public ContentFile addAttachedLocalFileAsContentFile(Content content, File localFile, String targetCSFolder,
      String fileName, String linkName, ContentFile.Action action, IDocumentManager.DuplicateFileHandling handlingMethod)
      throws FileSystemException, PersistenceException, ValidationException
  {
    
    // When the file manager is not available to the user, the method throws RuntimeException
    // instead of returning null.
    if(ContentSystemServiceExFactory.getInstance().isFileManagerAvailableToUser())
    {
      // The read grant is applied to the Content System path returned by the copy, not to the
      // local file.
      String csFileName = copyFileToContentSystem(localFile, targetCSFolder, fileName, handlingMethod);
      grantReadPermissionToCourseUsers(csFileName);

      // An empty link name is replaced by the document's base name if the entry is valid.
      // Otherwise it stays empty, and createContentFile then falls back to the CS path.
      if(StringUtil.isEmpty(linkName))
      {
        Resource item = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getDocument(csFileName);

        if(item.isValidEntry())
        {
          linkName = item.getBaseName();
        }
      }

      // The recorded size comes from the local file, with CS as the storage type.
      return createContentFile(content, csFileName, linkName, FileUtil.size(localFile), action,
          AbstractContentFile.StorageType.CS);
    }
    else
    {
      throw new RuntimeException("Invalid setting for persisting linked file to Content System");
    }
  }

  public ContentFile addAttachedLocalFileAsContentFile(Content content, File localFile, String targetCSFolder,
      String fileName, String linkName,IDocumentManager.DuplicateFileHandling handlingMethod)
      throws FileSystemException, PersistenceException, ValidationException
  {
    // Uses LINK as the default action.
    return addAttachedLocalFileAsContentFile(content, localFile, targetCSFolder, fileName, linkName, ContentFile.Action.LINK,
        handlingMethod);
  }

  public ContentFile addAttachedCSFileAsContentFile(Content content, String csFileName, String linkName,
      ContentFile.Action action) throws PersistenceException, ValidationException
  {
    

    if(ContentSystemServiceExFactory.getInstance().isFileManagerAvailableToUser())
    {
      // The size is read from the Content System and is 0 when the entry is not valid.
      long fileSize = getFileSystemEntryFileSize(csFileName);
      grantReadPermissionToCourseUsers(csFileName);

      // Throws IllegalArgumentException for an invalid content id or an empty name. Reusing a
      // record that has the same name and CS storage avoids a second ContentFile for the same
      // path.
      ContentFile existingFile = getLinkedFileIfAlreadyExists(content.getId(), csFileName);
      ContentFile cf = null;
      if(existingFile == null)
      {
        cf = createContentFile(content, csFileName, linkName, fileSize, action, AbstractContentFile.StorageType.CS);
      }
      else
      {
        cf = updateContentFile(content, existingFile, linkName, fileSize, action);
      }

      return cf;
    }
    else
    {
      throw new RuntimeException("Invalid setting for persisting linked file to Content System");
    }
  }

  public ContentFile addAttachedCSFileAsContentFile(Content content, String csFileName, String linkName)
      throws PersistenceException, ValidationException
  {
    return addAttachedCSFileAsContentFile(content, csFileName, linkName, ContentFile.Action.LINK);
  }

  /**
   * The grant is only made when the current context has a course; without a course nothing is
   * granted and nothing is thrown.
   */
  private void grantReadPermissionToCourseUsers(String location) throws PersistenceException
  {
    Course course = ContextManagerFactory.getInstance().getContext().getCourse();
    if(course != null)
    {
      ContentSystemService cssFactory = ContentSystemServiceFactory.getInstance();
      cssFactory.getSecurityManager().grantPermissions(location, course,
          new blackboard.platform.contentsystem.manager.SecurityManager.PermissionType[] {
            blackboard.platform.contentsystem.manager.SecurityManager.PermissionType.Readable });
    }
  }

  /**
   * The record is changed only when the link name, size or action differs. For example, with the
   * same name, size 100 and LINK, it is returned untouched with no database write. On a change it
   * is persisted only for LINK or PACKAGE, while the resource link is always registered.
   */
  public ContentFile updateContentFile(Content content, ContentFile contentFile, String linkName, long fileSize,
      ContentFile.Action action) throws PersistenceException, ValidationException
  {
    if(!StringUtil.isEqual(linkName, contentFile.getLinkName()) || fileSize != contentFile.getSize()
        || action != contentFile.getAction())
    {
      contentFile.setLinkName(linkName);
      contentFile.setSize(fileSize);
      contentFile.setAction(action);
      if(action == ContentFile.Action.LINK || action == ContentFile.Action.PACKAGE)
      {
        ContentFileDbPersister.Default.getInstance().persist(contentFile);
      }
      ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().registerResourceLink(content.getCourseId(),
          content.getId(), contentFile.getName());
    }
    return contentFile;
  }

  /**
   * Returns the first file with the same name and CS storage type, or null when there is none or
   * the content has no files.
   */
  private ContentFile getLinkedFileIfAlreadyExists(Id contentId, String csFileName) throws PersistenceException
  {
    ContentFile contentFile = null;
    if(Id.isValid(contentId) && StringUtil.notEmpty(csFileName))
    {
      List<ContentFile> contentFiles = loadContentFiles(contentId);
      if(contentFiles != null && contentFiles.size() > 0)
      {
        for(ContentFile file : contentFiles)
        {
          if(StringUtil.isEqual(file.getName(), csFileName)
              && file.getStorageType() == AbstractContentFile.StorageType.CS)
          {
            contentFile = file;
            break;
          }
        }
      }
    }
    else
    {
      throw new IllegalArgumentException(
          "Invalid argument passed into CourseContentFileManager.getLinkedFileIfAlreadyExists");
    }

    return contentFile;
  }

  /**
   * Returns null rather than an empty list when the loader reports that no files exist for the
   * content.
   */
  public List<ContentFile> loadContentFiles(Id contentId) throws PersistenceException
  {
    List<ContentFile> contentFiles = null;
    try
    {
      ContentFileDbLoader contentFileLoader = ContentFileDbLoader.Default.getInstance();
      contentFiles = contentFileLoader.loadByContentId(contentId);
    }
    catch(KeyNotFoundException knfe)
    {
      contentFiles = null;
    }
    return contentFiles;
  }

  /**
   * Invalid entries report size 0 instead of failing.
   */
  private long getFileSystemEntryFileSize(String csFileName)
  {
    long fileSize = 0L;
    Resource csFile = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getDocument(csFileName);
    if(csFile.isValidEntry())
    {
      fileSize = csFile.getFileSize();
    }

    return fileSize;
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.coursecontent.CourseContentManager#createContentFile
   * (blackboard.data.content.Content, java.lang.String, java.lang.String, long,
   * ContentFile.Action, AbstractContentFile.StorageType)
   */
  public ContentFile createContentFile(Content content, String targetFileName, String linkName, long fileSize,
      ContentFile.Action action, AbstractContentFile.StorageType storageType) throws PersistenceException, ValidationException
  {
    // Stays null when the file manager is unavailable or targetFileName is empty; no record is
    // built in that case.
    ContentFile cf = null;

    if(ContentSystemServiceExFactory.getInstance().isFileManagerAvailableToUser()
        && StringUtil.notEmpty(targetFileName))
    {
      cf = new ContentFile();
      // Without a link name, the CS path itself becomes the visible link name.
      if(StringUtil.notEmpty(linkName))
      {
        cf.setLinkName(linkName);
      }
      else
      {
        cf.setLinkName(targetFileName);
      }
      cf.setName(targetFileName);

      cf.setSize(fileSize);
      cf.setContentId(content.getId());
      cf.setAction(action);
      cf.setStorageType(storageType);
      // Actions other than LINK and PACKAGE build the object and register the resource link but
      // store no row.
      if(action == ContentFile.Action.LINK || action == ContentFile.Action.PACKAGE)
      {
        ContentFileDbPersister.Default.getInstance().persist(cf);
      }
      ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().registerResourceLink(content.getCourseId(),
          content.getId(), cf.getName());
    }

    return cf;
  }

  /**
   * Returns the Content System path of the written file, or null when the file manager is
   * unavailable or the write returns no URLs.
   */
  private String copyFileToContentSystem(File localFile, String targetCSFolder, String fileName,
      IDocumentManager.DuplicateFileHandling errorHandling) throws FileSystemException
  {
    String csFileName = null;

    if(ContentSystemServiceExFactory.getInstance().isFileManagerAvailableToUser())
    {
      // An empty target folder defaults to the location of the current context.
      if(StringUtil.isEmpty(targetCSFolder))
      {
        targetCSFolder = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getLocationByContext();
      }
      if(StringUtil.isEmpty(fileName))
      {
        fileName = localFile.getName();
      }
      // Illegal characters are stripped after the fallback, so names taken from the local file are
      // cleaned as well.
      fileName = FileUtil.removeIllegalCSFilenameChars(fileName);
      List<String> csUrls = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().writeToContentSystem(
          localFile, targetCSFolder, fileName, errorHandling);
      if(csUrls != null)
      {
        // Only the first returned URL is used.
        csFileName = csUrls.get(0);
      }
    }

    return csFileName;
  }

  /*
   * (non-Javadoc)
   * @see
   * blackboard.platform.coursecontent.CourseContentManager#verifyAttachedCSFile
   * (blackboard.data.content.ContentFile)
   */
  public boolean verifyAttachedCSFile(ContentFile file)
  {
    // Returns false for non-CS storage, an empty name, a missing document or an invalid entry.
    boolean isValid = false;
    if(file.getStorageType() == AbstractContentFile.StorageType.CS && StringUtil.notEmpty(file.getName()))
    {
      Resource document = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getDocument(file.getName());
      if(document != null)
      {
        isValid = document.isValidEntry();
      }
    }

    return isValid;
  }

  /**
   * Loading throws for an unknown content id. The content's course external id is compared with
   * strCourseId ignoring case.
   */
  private boolean isContentInCourse(String strContentId, String strCourseId)
      throws PersistenceException
  {
    boolean isContentInSameCourse = false;

    Id idContent = PersistenceServiceFactory.getInstance().getDbPersistenceManager().generateId(
        Content.DATA_TYPE, strContentId);
    Content content = ContentDbLoader.Default.getInstance().loadById(idContent);

    String fk_courseid = content.getCourseId().toExternalString();
    if(strCourseId.equalsIgnoreCase(fk_courseid))
    {
      isContentInSameCourse = true;
    }
    return isContentInSameCourse;
  }

  /**
   * Reads content_id and course_id from the request and throws BbSecurityException with a
   * localized access-denied message when the content belongs to a different course.
   */
  public void validateContentInCourse(HttpServletRequest request, HttpServletResponse response) 
      throws PersistenceException, BbSecurityException 
  {
    String contentId = request.getParameter("content_id");
    String courseId = request.getParameter("course_id");

    if(contentId != null && courseId != null && !isContentInCourse(contentId, courseId))
    {
      throw new BbSecurityException(
          LocalizationUtil.getBundleString("common", "common.accessdenied.text"));
    }

  }

  /**
   * does content persistence and raises course content event.
   * @param courseDoc content doc
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void saveCourseContent(Content courseDoc) throws PersistenceException, ValidationException
  {
    // The content is persisted first, so the notification sees the saved state.
    ContentDbPersister contentPersister = ContentDbPersister.Default.getInstance();
    contentPersister.persist(courseDoc);
    contentPersister.handleContentNotification(courseDoc);
  }
 
  /**
   * Update query for view_mode on course_contents, executed by the persistence manager with the
   * statement built here.
   */
  private static class ContentsViewModeUpdateQuery extends ModificationQuery
  {
    /**
     * Final fields fix the query's arguments at construction.
     */
    private final String _viewMode;
    private final Id _pk1;
    private final boolean _bCascade;
    
    public ContentsViewModeUpdateQuery(Id pk1, String viewMode, boolean bCascade)
    {
      _pk1 = pk1;
      _viewMode = viewMode;
      _bCascade = bCascade;
    }

    /**
     * With cascade, it updates the row itself plus every row whose pk1 appears as descendant_pk1
     * for ancestor_pk1 equal to the id. For example, a folder F with descendants D1 and D2 gives
     * three updated rows, and F alone without cascade.
     */
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      if (_bCascade)
        sql.append("UPDATE course_contents SET view_mode = ? WHERE pk1 = ? OR pk1 IN (SELECT descendant_pk1 FROM x_course_contents WHERE ancestor_pk1 = ?)");
      else
        sql.append("UPDATE course_contents SET view_mode = ? WHERE pk1 = ? ");
      
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      DbUtil.setString(stmt, 1, _viewMode);
      Bb5Util.setId(stmt, 2, _pk1);
      // The cascade SQL has a third placeholder that repeats the id, so parameter binding has to
      // follow the same flag as the SQL choice.
      if (_bCascade)
        Bb5Util.setId(stmt, 3, _pk1);
      return stmt;
    }
  }

}
