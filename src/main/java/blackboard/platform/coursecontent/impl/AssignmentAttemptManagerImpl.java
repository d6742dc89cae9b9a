package blackboard.platform.coursecontent.impl;

import blackboard.base.FormattedText;
import blackboard.base.GenericFieldComparator;
import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.gradebook.ext.AttemptDbPersister;
import blackboard.persist.gradebook.ext.AttemptFileDbLoader;
import blackboard.persist.gradebook.ext.AttemptFileDbPersister;
import blackboard.persist.gradebook.ext.OutcomeDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.coursecontent.AssignmentAttemptManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.filesystem.manager.GradebookFileManager;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.upload.FilePickerResults;
import blackboard.util.upload.FileUpload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class is responsible for handling all functionality with assignments in the context of a Student
 * initiating an Assignment/Gradebook Attempt
 */
public class AssignmentAttemptManagerImpl implements AssignmentAttemptManager
{

  /**
   * Source type code for assignment notifications.
   */
  public static final java.lang.String ASSIGNMENT_NOTIFICATION_SOURCE_TYPE = "AS";

  /**
   * Gets the <code>Outcome</code> for a given <code>Attempt</code>. The attempt row in the database has
   * outcome id that maps to the outcome
   */
  public Outcome getOutcome(Attempt attempt)
       throws KeyNotFoundException, PersistenceException
   {
    // Throws KeyNotFoundException when the attempt's outcome id has no matching row.
    return OutcomeDbLoader.Default.getInstance().loadById(attempt.getOutcomeId());
   }

  /**
   * Retrieves the <code>Attempt</code> for a given <code>Outcome</code>. If multiple <code>Attempt</code>s
   * exist for the <code>Outcome</code> the most recent <code>Attempt</code> is returned. If none exist the new
   * <code>Attempt</code> is returned.
   * @param outcome
   * @return Attempt
   */
  public Attempt getAttemptByOutcome(Outcome outcome)
  {
    Attempt attempt;
    
    // An outcome with no attempts yields a new attempt from createAttempt instead of an empty
    // lookup.
    if(outcome.getAttemptCount()==0)
    {
      attempt = outcome.createAttempt();
    } else {
      attempt = getLatestAttemptByOutcome(outcome);
    }
    return attempt;
  }

  /**
   * Retrieves the most recent <code>Attempt</code> for the <code>Outcome</code>
   * @param outcome
   * @return Attempt
   */
  private Attempt getLatestAttemptByOutcome(Outcome outcome)
  {
    List<Attempt> attemptList = outcome.getAttemptList();
    // Sorts attempts by date created
    GenericFieldComparator<Attempt> labelComparator = new GenericFieldComparator<Attempt>(
        false, "getDateCreated", Attempt.class);
    // Sorts the outcome's own list in place, so the caller's list order changes as a side effect.
    Collections.sort(attemptList, labelComparator);
    // The comparator is built with false, which is taken to give newest-first order by creation
    // date, so index 0 is the latest attempt; the list is never empty here because the count was
    // checked first.
    return attemptList.get(0);
  }

  /**
   * Returns a relative path from the course root directory 
   * @param atmptDir
   * @return relative path of an assignment under the given course
   * @throws Exception
   */
  private String getAttemptRoot(File atmptDir, Course c) throws Exception {
    // Find relative part of attempt path by removing course root from full path
    File crsRoot = FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE).getRootDirectory(c.getId());
    String crsRootStr  = crsRoot.getAbsolutePath();
    String atmptRootStr = atmptDir.getAbsolutePath();
    // Strips the course root prefix to get a path relative to the course, e.g. root /data/c1 and
    // attempt /data/c1/a/5 give /a/5.
    String atmptsubPathStr = StringUtil.replace(atmptRootStr, crsRootStr, "");
    // Backslashes become forward slashes so the relative path has the same form on every platform.
    return StringUtil.replace(atmptsubPathStr, "\\", "/");
  }

  /**
   * This method finds an Attempt for a user in the course of the given content. The method loads the
   * CourseMembership using the course id and the user id. Using the CourseMembership, an Outcome
   * is loaded, or created if none exists, and the user's most recent Attempt for it is returned. If no
   * Attempt exists, a new Attempt is created and returned.
   * 
   * @param userId
   * @param outcomeDefinitionId
   * @param content
   * @return The user's most recent Attempt, or null if the user or membership cannot be loaded
   */
  public Attempt getAttemptByUserId(Id userId, Id outcomeDefinitionId, Content content) {
    // Content is required because the course id comes from it.
    if (content == null) {
      throw new java.lang.RuntimeException(
          "Manager must be initialized with init(), initFromContentId(), or initFromOutcomeDefinitionId()");
    }
    Id crsId = content.getCourseId();
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("assignment");
    String error_enrolled = bundle.getString("error.enrolled");
    Attempt attempt = null;
    try {
      User currentUser = null;
      
      try {
        currentUser = UserDbLoader.Default.getInstance().loadById(userId);
      } catch (KeyNotFoundException k) {
        LogServiceFactory.getInstance().logError(error_enrolled, k);
      }
      if (currentUser == null) {
        // An unknown user yields null rather than an exception; the lookup failure has already
        // been logged.
        return null;
      }
      // Observers are only logged; they are not stopped here.
      if (currentUser.getSystemRole().equals(User.SystemRole.OBSERVER)) {
        LogServiceFactory.getInstance().logError(bundle.getString("error.observers"));
      }
      CourseMembership cm = null;
      try {
        cm = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(crsId, userId);
      } catch (KeyNotFoundException k) {
        LogServiceFactory.getInstance().logError(error_enrolled, k);
      }
      if (cm == null) {
        // A user with no membership in the course gets null.
        return null;
      }
      Outcome outcome;
      try {
        outcome = OutcomeDbLoader.Default.getInstance()
        .loadByOutcomeDefinitionIdAndCourseUserId(outcomeDefinitionId, cm.getId());
        // Reloads the outcome by id after the first lookup.
        outcome = OutcomeDbLoader.Default.getInstance().loadById(outcome.getId());
      } catch (KeyNotFoundException knfe) {
        // When no outcome exists yet, one is created and persisted for this membership and
        // definition before an attempt is fetched.
        outcome = new Outcome();
        outcome.setCourseMembershipId(cm.getId());
        outcome.setOutcomeDefinitionId(outcomeDefinitionId);
        OutcomeDbPersister.Default.getInstance().persist(outcome);
      }
      attempt = getAttemptByOutcome(outcome);
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError(error_enrolled, e);
    }
    return attempt;
  }

  /**
   * Submits an assignment attempt.
   * 
   * @param content
   * @param attempt
   * @param studentComments
   * @param encSubmissionText
   * @param newFile
   * @param removedFileId
   * @param outcomeDefinition
   * @param assignmentSubmitted
   */
  public void saveSubmission(Content content, Attempt attempt, String studentComments,
      FormattedText encSubmissionText, FileUpload newFile, Id removedFileId,
      OutcomeDefinition outcomeDefinition, boolean assignmentSubmitted) throws Exception
  {
    attempt.setStudentComments(studentComments);
    attempt.setStudentSubmission(encSubmissionText);

    if(assignmentSubmitted)
    {
      // The student completed the assignment
      attempt.setStatus(IAttempt.Status.NEEDS_GRADING);
      // The attempted date is stamped only on final submission; a plain save leaves it unchanged.
      attempt.setAttemptedDate(Calendar.getInstance());
    } else {
      // The student saved the assignment and will complete it later
      attempt.setStatus(IAttempt.Status.IN_PROGRESS);
    }
    
    AttemptDbPersister.Default.getInstance().persist(attempt);
  }


  /**
   * Saves a grade to an Assignment Attempt
   * 
   * @param outcomeDef
   * @param attempt
   * @param strGrade
   * @param instrComments
   * @param instrNotes
   * @param files
   * @param removedFileId
   * @param gradeSubmission 
   */
  public void saveGrade(OutcomeDefinition outcomeDef, Attempt attempt, String strGrade,
      String instrComments, String instrNotes, FilePickerResults files, Id removedFileId, boolean gradeSubmission) throws Exception
  {
    /* Get Score for Selected grade */ 
    Float fs = outcomeDef.getScale().getScoreForGrade(strGrade, outcomeDef);
    
    // Grade and score are only set when the grade maps to a score
    if (null != fs)
    {
      attempt.setGrade(strGrade);        
      float score = fs.floatValue();
      attempt.setScore(score);
    }

    attempt.setInstructorComments(instrComments);
    attempt.setInstructorNotes(instrNotes);

    //If a grade was set and if the gradeSubmission was set for posting grade (not for Save gradeSubmission) then set as complete
    if( (!strGrade.trim().equals("")) && (!strGrade.trim().equals("!")) && gradeSubmission ) {
      attempt.setStatus(IAttempt.Status.COMPLETED);
    } else {
      attempt.setStatus(IAttempt.Status.NEEDS_GRADING);
    }
    
    AttemptDbPersister.Default.getInstance().persist(attempt);
  }

  /**
   * This method adds a file to an Attempt
   * 
   * @param courseId
   * @param attempt
   * @param file
   * @param fileName
   * @param linkName
   * @param fileType
   * @throws java.lang.Exception
   */
  public void saveAttemptFile(Id courseId, Attempt attempt, File file, String fileName,
      String linkName, AttemptFile.FileType fileType) throws Exception
  {
    List<AttemptFile> attemptFiles = null;
    // Save new attempt files
    if (file == null)
    {
      return;
    }
    // Always true after the early return above.
    if (file != null)
    {
      // Compare attempt files to name of attachment file user wishes to attach

      attemptFiles = loadAttemptFilesByFileTypeAndFileName(attempt.getId(), fileType, fileName);
      AttemptFile aFile = null;

      if (attemptFiles.size() == 0)
      {
        addAttemptFile(courseId, attempt, file, fileName, linkName, fileType);
      } else {
        Iterator<AttemptFile> itr = attemptFiles.iterator();
        boolean duplicateFile = false;
        while (itr.hasNext())
        {
          aFile = itr.next();
          String strAttemptFile = aFile.getName();
          // Every record with the same name is overwritten with the new content; a new record is
          // added only when none match.
          if (fileName.equals(strAttemptFile))
          {
            duplicateFile = true;
            // Update the duplicate file
            updateAttemptFile(courseId, file, fileName, linkName, fileType, aFile);
          }
        }
      
        if(!duplicateFile)
        {
          addAttemptFile(courseId, attempt, file, fileName, linkName, fileType);
        }
      }
    }
  }

  /**
   * This method writes the new content of a file to a file that already has an AttemptFile object. 
   * 
   * @param courseId
   * @param af
   * @throws Exception
   */
  public void updateAttemptFile(Id courseId, File file, String fileName, String linkName, AttemptFile.FileType fileType, AttemptFile af) throws Exception {
    Course crs = CourseDbLoader.Default.getInstance().loadById(courseId);
    GradebookFileManager gMgr = (GradebookFileManager)
    FileSystemServiceFactory.getInstance().getFileManager(GradableItem.DATA_TYPE);
    File dir = gMgr.getAttemptDirectory(courseId,af.getAttemptId(), af.getFileType());
    
    // Replace overwrites the stored file of the same name in the attempt's private folder.
    FileInputStream in = new FileInputStream(file);
    try {
      ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager()
        .createFile(crs,getAttemptRoot(dir,crs),fileName,
        in,
        IDocumentManager.DuplicateFileHandling.Replace,af.getAttemptId());
    } finally {
      in.close();
    }

    af.setName(fileName);
    AttemptFileDbPersister.Default.getInstance().persist(af);
  }

  /*
   * Adds an attempt file to course file system and attempt file table in a database.
   * 
   */
  public void addAttemptFile(Id courseId,
                             Attempt attempt,
                             File file,
                             String fileName,
                             String linkName,
                             AttemptFile.FileType fileType)
    throws PersistenceException, FileSystemException, IOException,
           ValidationException {
    AttemptFile af = new AttemptFile();
    af.setAttemptId(attempt.getId());
    af.setFileType(fileType);
    af.setLinkName(linkName);
    af.setName(fileName);
    af.setSize(file.length());
    // The database row is saved before the file is written, so a storage failure leaves a row with
    // no file behind it.
    AttemptFileDbPersister.Default.getInstance().persist(af);

    try {
      Course crs = CourseDbLoader.Default.getInstance().loadById(courseId);
      GradebookFileManager gMgr = (GradebookFileManager)
      FileSystemServiceFactory.getInstance().getFileManager(GradableItem.DATA_TYPE);
      File dir = gMgr.getAttemptDirectory(courseId,af.getAttemptId(), af.getFileType());
      FileInputStream in = new FileInputStream(file);
      try {
        ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager()
          .createFile(crs,getAttemptRoot(dir,crs),fileName,
           in,
           IDocumentManager
           .DuplicateFileHandling
           .Replace,attempt.getId());
      } finally {
        in.close();
      }
    }
    catch(Exception exc) {
      // Storage errors of any kind are rethrown as PersistenceException with the cause attached.
      throw new PersistenceException("Could now wite to private store",exc);
    }
  }

  
  /**
   * This method returns list of attempt files based on file type for a
   * particular attempt
   * 
   * @param attemptId
   * @param fileType
   * @return List<AttemptFile>
   * @throws PersistenceException
   */
  public List<AttemptFile> loadAttemptFilesByFileType(Id attemptId, AttemptFile.FileType fileType)
      throws PersistenceException
  {
    List<AttemptFile> attemptFiles;
    // Ids that are not PkId give an empty list without a database query.
    if (attemptId instanceof PkId)
    {
      attemptFiles = AttemptFileDbLoader.Default.getInstance().loadByAttemptIdAndFileType(attemptId, fileType);
    } else {
      attemptFiles = new ArrayList<AttemptFile>();
    }
    return attemptFiles;
  }

  /**
   * This method returns the attempt files of the particular assignment attempt
   * with the given file type and name
   * 
   * @param attemptId
   * @param fileType
   * @param fileName
   * @return List<AttemptFile>
   * @throws PersistenceException
   */
  public List<AttemptFile> loadAttemptFilesByFileTypeAndFileName(Id attemptId, AttemptFile.FileType fileType, String fileName)
      throws PersistenceException
  {
    List<AttemptFile> attemptFiles;
    // Ids that are not PkId give an empty list without a database query.
    if (attemptId instanceof PkId)
    {
      attemptFiles = AttemptFileDbLoader.Default.getInstance().loadByAttemptIdFileTypeAndFileName(attemptId, 
                         fileType, fileName);
    } else {
      attemptFiles = new ArrayList<AttemptFile>();
    }
    return attemptFiles;
  }

  /**
   * Returns the URL of the given AttemptFile.
   * NOTE: method does not verify if file actually exists or rather the value
   * of the attempt file bean exists.
   * @param course
   * @param af
   * @return String
   */
  public String getAttemptFileUrl(Course course, AttemptFile af) throws FileSystemException
  {
    GradebookFileManager gMgr = (GradebookFileManager)
    FileSystemServiceFactory.getInstance().getFileManager(GradableItem.DATA_TYPE);

    // Plain concatenation, so the web directory is expected to end with a separator.
    return gMgr.getWebAttemptDirectory(course.getId(),af.getAttemptId(), af.getFileType()) + af.getName();
  }

  /**
   * Returns the full file reference of the given AttemptFile.
   * NOTE: method does not verify if file actually exists or rather the value
   * of the attempt file bean exists.
   * @param courseId
   * @param af
   * @return File
   */
  public File getAttemptFileFileRef(Id courseId, AttemptFile af) throws PersistenceException, FileSystemException
  {
    GradebookFileManager gMgr = (GradebookFileManager)
    FileSystemServiceFactory.getInstance().getFileManager(GradableItem.DATA_TYPE);

    File dir = gMgr.getAttemptDirectory(courseId,af.getAttemptId(), af.getFileType());
    String name = af.getName();
    // The name is encoded the same way the file system stores it, so the path matches the file on
    // disk.
    File file = new File(dir, FileUtil.encodeFileName(name));

    return file;
  }

  /**
   * This method returns list of attempt files based for a particular assignment attempt
   * 
   * @param attemptId
   * @return List<AttemptFile>
   * @throws PersistenceException
   */
  public List<AttemptFile> loadAttemptFiles(Id attemptId)
      throws PersistenceException
  {
    List<AttemptFile> attemptFiles;
    // Ids that are not PkId give an empty list without a database query.
    if (attemptId instanceof PkId)
    {
      attemptFiles = AttemptFileDbLoader.Default.getInstance().loadByAttemptId(attemptId);
    } else {
      attemptFiles = new ArrayList<AttemptFile>();
    }
    return attemptFiles;
  }

  /**
   * Deletes an <code>AttemptFile</code> from db and file system
   * 
   * @param af
   * @param courseId
   */
  private void removeAttemptFile(AttemptFile af, Id courseId) throws Exception {
    // The row is deleted first; a file-system failure afterwards leaves an orphan file but no row.
    AttemptFileDbPersister.Default.getInstance().deleteById(af.getId());

    // remove the file from the file system
    File fileToDelete = this.getAttemptFileFileRef(courseId, af);
    // When no local file is found, removal goes through the private document store using the
    // course-relative location.
    if (fileToDelete.exists()) {
      fileToDelete.delete();
    } else {
      removeAttemptFile(fileToDelete, courseId);
    }
  }

  private void removeAttemptFile(File f, Id courseId) throws Exception {
    Course crs = CourseDbLoader.Default.getInstance().loadById(courseId);
    String location = LocationUtil.getRelativeLink(crs.getCourseId(), f);
    ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().removeResource(crs, location);
  }

  public void removeAttemptFile(Id removeId, Id courseId) throws Exception
  {
    removeAttemptFile(removeId,courseId,null);
  }

  
  /**
   * Removes an <code>AttemptFile</code> by <code>AttemptFile</code> id 
   * 
   * @param removeId
   * @param courseId
   * @param con
   */
  private void removeAttemptFile(Id removeId, Id courseId, Connection con) throws Exception
  {

      AttemptFile af = AttemptFileDbLoader.Default.getInstance().loadById(removeId,con);
      removeAttemptFile(af,courseId);
  }

  public void deleteAttempt(Id courseId, Id attemptId) throws Exception {
    // Each file is removed before the attempt row is deleted.
    List<AttemptFile> files = this.loadAttemptFiles(attemptId);
    for (AttemptFile af : files) {
      removeAttemptFile(af, courseId);
    }
    AttemptDbPersister.Default.getInstance().deleteById(attemptId);
  }

  public void handleAttemptNotification(Content content, OutcomeDefinition outcomeDefinition, Attempt attempt)
  {
    AssignmentEventManager.handleAssignmentAttemptSubmission(content, outcomeDefinition, attempt);
  }
}
