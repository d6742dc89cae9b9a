/*
 * Manages group assignment attempts through their whole life: creating them, saving drafts and
 * final submissions, storing their files, grading, clearing and removing them. Each attempt is a
 * GroupAttempt row kept through GroupAttemptDAO. Each student member's grade is mirrored in an
 * AttemptDetail row tied to that member's GradeDetail. Methods that change the group grade copy it
 * onto those individual rows, skipping rows flagged as override. Attempt files exist three ways:
 * as GroupAttemptFile rows, as resources in the private document manager, and as files under the
 * gradebook attempt directory, so add and remove paths touch all three. Checked persistence and
 * file-system exceptions are mostly rethrown as unchecked ones.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.base.GenericFieldComparator;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.GroupMembership;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.GroupMembershipDbLoader;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.coursecontent.AssignmentAlreadySubmittedException;
import blackboard.platform.coursecontent.AssignmentManagerFactory;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.coursecontent.impl.AssignmentEventManager;
import blackboard.platform.coursecontent.impl.GroupAssignmentDAO;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.filesystem.manager.GradebookFileManager;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptFileType;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.GroupAttemptFile;
import blackboard.platform.gradebook2.GroupAttemptManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.upload.FileUpload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GroupAttemptManagerImpl implements GroupAttemptManager
{

  /**
   * Deletes in dependency order: the files first, which needs the loaded attempt to resolve
   * content and course, then the individual attempts, and the group row last. Both checked
   * exception types are rethrown wrapped in RuntimeException.
   */
  @Override
  public void removeGroupAttemptAndGrades(Id groupAttemptId)
  {
    try {
      GroupAttempt groupAttempt = GroupAttemptDAO.get().loadById(groupAttemptId);
      // Remove all Group Assignment files
      clearGroupAttemptFiles(groupAttempt);
      // Remove all individual grades for the attempt
      AttemptDAO.get().deleteByGroupAttemptId(groupAttemptId, true);
      // Now remove the overall group attempt
      GroupAttemptDAO.get().deleteById(groupAttemptId);
    } catch (FileSystemException e) {
      throw new RuntimeException(e);
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<GroupAttemptFile> loadGroupAttemptFiles(GroupAttempt groupAttempt)
  {
    List<GroupAttemptFile> attemptFiles;
    // Only a PkId is queried. Any other Id type returns a fresh empty list without touching the
    // database.
    if (groupAttempt.getId() instanceof PkId) {
      attemptFiles = GroupAttemptFileDAO.get().loadByGroupAttemptId(groupAttempt.getId());
    } else
      attemptFiles = new ArrayList<GroupAttemptFile>();
    return attemptFiles;
  }

  /**
   * Helper method. Removes the group attempt's file records, their content system resources and the files on disk.
   * 
   * @param groupAttempt
   * @throws PersistenceException
   * @throws FileSystemException
   */
  private void clearGroupAttemptFiles(GroupAttempt groupAttempt) throws PersistenceException, FileSystemException
  {
    // Works through every file row of the attempt, and for each one removes the row, the
    // content-system resource and the disk file. If the attempt has no files, nothing is loaded or
    // deleted.
    Collection<GroupAttemptFile> attemptFiles = GroupAttemptFileDAO.get().loadByGroupAttemptId(groupAttempt.getId());
    GroupAttemptFile gAFile;
    for (Iterator<GroupAttemptFile> iterator = attemptFiles.iterator(); iterator.hasNext();) {
      gAFile = iterator.next();
      // Content and course depend only on the group attempt, so every iteration resolves the same
      // course. That course is the one the content-system link is built against.
      Content content = ContentDbLoader.Default.getInstance().loadById(groupAttempt.getGroupAssignment().getContentId());
      Course crs = CourseDbLoader.Default.getInstance().loadById(content.getCourseId());
      //Delete the Group Attempt File
      GroupAttemptFileDAO.get().deleteById(gAFile.getId());
      File fileToDelete = getGroupAttemptFileFileRef(groupAttempt, gAFile);
      // The link is built from the file's parent directory, the attempt directory for that file
      // type. So removeResource here targets the directory resource rather than the single file.
      String link = LocationUtil.getRelativeLink(crs.getCourseId(), fileToDelete.getParentFile());
      ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager()
          .removeResource(crs, link);
      fileToDelete.delete();
    }
  }

  /**
   * Removes only the individual attempts of this group attempt whose status is NEEDS_GRADING.
   * Individual attempts in any other status are kept.
   */
  private void clearNeedsGradingAttempts(GroupAttempt groupAttempt)
  {
    List<Id> attemptIds = AttemptDAO.get().getAttemptsByGroupAndStatus(groupAttempt.getId(), AttemptStatus.NEEDS_GRADING);
    for (Id attemptId : attemptIds) {
      AttemptDAO.get().deleteById(attemptId);
    }
  }

  @Override
  public void removeAllAttempts(Id groupAssignmentId) throws PersistenceException, FileSystemException
  {

    // Visits every group attempt of the assignment, ordered by date_added, and clears its files
    // and its needs-grading individual attempts. The group attempt rows themselves are not deleted
    // here.
    List<GroupAttempt> attempts = GroupAttemptDAO.get().getAttemptsOrderedBy(groupAssignmentId,
        "date_added");
    GroupAttempt gAttempt;

    for (Iterator<GroupAttempt> iterator = attempts.iterator(); iterator.hasNext();) {
      gAttempt = iterator.next();
      clearGroupAttemptFiles(gAttempt);
      clearNeedsGradingAttempts(gAttempt);
    }
  }

  @Override
  public void removeUnsubmittedAttempts(Id groupAssignmentId) throws PersistenceException, FileSystemException
  {

    // Files are cleared per attempt before the bulk row removal. clearGroupAttemptFiles needs each
    // loaded attempt's group assignment to find the course and directory.
    List<GroupAttempt> attempts = GroupAttemptDAO.get().loadUnsubmittedAttempts(groupAssignmentId);
    for (GroupAttempt attempt : attempts) {
      clearGroupAttemptFiles(attempt);
    }
    GroupAttemptDAO.get().removeUnsubmittedAttempts(groupAssignmentId);


  }

  @Override
  public List<GroupAttempt> getGroupAttempts(Id groupId, Id contentId)
  {

    List<GroupAttempt> attempts = GroupAttemptDAO.get().loadByContentAndGroup(contentId, groupId);
    // Sorts by the value returned from getCreationDate, with the first argument passed as true.
    // getLatestGroupAttempt and getLatestGroupAttemptTaken rely on this order and take the last
    // element as the latest attempt.
    GenericFieldComparator<GroupAttempt> labelComparator = new GenericFieldComparator<GroupAttempt>(true,
        "getCreationDate", GroupAttempt.class);
    Collections.sort(attempts, labelComparator);

    return attempts;
  }

  @Override
  public List<GroupAttempt> getGroupAttemptsByContent(Id contentId)
  {
    return GroupAttemptDAO.get().loadByContent(contentId);
  }

  @Override
  public AttemptDetail getIndividualAttemptByGroupAttempt(GroupAttempt groupAttempt, Id gradeItemId, Id courseMembershipId)
  {

    // TODO Replace with some sort of Load By LMS query.
    GradeDetail gradeDetail = GradeDetailDAO.get().getGradeDetail(gradeItemId, courseMembershipId);

    if (gradeDetail == null) {
      return null;
    }

    try {
      AttemptDetail attempt = AttemptDAO.get().getAttemptByGradeAndGroup(gradeDetail.getId(),
          groupAttempt.getId());
      return attempt;
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public GroupAttempt getLatestGroupAttempt(Id groupId, Id contentId, Id userId)
  {

    // The latest attempt is the last element of the list sorted by creation date.
    List<GroupAttempt> attempts = getGroupAttempts(groupId, contentId);

    // Get the last attempt
    if (attempts.size() > 0) {
      return attempts.get(attempts.size() - 1);
    }

    // When the group has no attempt yet, one is created and persisted, so this getter can write a
    // NOT_ATTEMPTED row. userId is used only on this path.
    return createGroupAttempt(groupId, contentId, userId);

  }

  @Override
  public GroupAttempt getLatestGroupAttemptTaken(Id groupId, Id contentId)
  {

    List<GroupAttempt> attempts = getGroupAttempts(groupId, contentId);

    // Get the last attempt
    if (attempts.size() > 0) {
      return attempts.get(attempts.size() - 1);
    }

    // Unlike getLatestGroupAttempt, no attempt is created here. An empty history gives null.
    return null;
  }

  public GroupAttempt createGroupAttempt(Id groupId, Id contentId, Id userId)
  {

    // Passing a null gradable item id makes the four-argument overload derive the item id from the
    // content id.
    return createGroupAttempt(groupId, null, contentId, userId);


  }

  @Override
  public GroupAttempt createGroupAttempt(Id groupId, Id gradableItemId, Id contentId, Id userId)
  {
    GroupAttempt attempt = new GroupAttempt();

    // With a content id, the group assignment is resolved from content and group, and a missing
    // gradable item id is filled in from the content. Without one, groupId is never used and the
    // item id stays as passed. For example, createGroupAttempt(groupId, itemId) stores only the
    // item id, the status and the dates.
    if (null != contentId) {
      GroupAssignment groupAssign = GroupAssignmentDAO.get().loadByGroupAndContent(contentId, groupId);
      attempt.setGroupAssignmentId(groupAssign.getId());
      if (null == gradableItemId) {
        gradableItemId = GradableItemDAO.get().getIdFromContentId(contentId);
      }
    }
    attempt.setGradableItemId(gradableItemId);
    // New attempts start as NOT_ATTEMPTED, with creation and modified dates set to the current
    // time.
    attempt.setStatus(AttemptStatus.NOT_ATTEMPTED);
    attempt.setCreationDate(Calendar.getInstance());
    attempt.setModifiedDate(Calendar.getInstance());
    attempt.setUserId(userId);
    persistAttempt(attempt);

    return attempt;
  }

  @Override
  public GroupAttempt createGroupAttempt(Id groupId, Id gradableItemId)
  {
    return createGroupAttempt(groupId, gradableItemId, null, null);
  }


  /**
   * Synchronized on this manager instance, so concurrent submissions through it run one at a time.
   * A draft save sets IN_PROGRESS and writes only the group row. A final submission sets
   * NEEDS_GRADING, records the attempted date, and then creates or updates one individual attempt
   * per student member.
   */
  @Override
  public synchronized void saveSubmission(GroupAttempt groupAttempt, CourseMembership cm, FileUpload newFile,
                                          Id removedFileId, boolean assignmentSubmitted)
      throws AssignmentAlreadySubmittedException
  {
    AttemptStatus status;
    if (assignmentSubmitted) {
      status = AttemptStatus.NEEDS_GRADING;

      // The check runs before any status change or write. Submitting an attempt that is already
      // stored as submitted throws AssignmentAlreadySubmittedException and leaves everything
      // unchanged.
      validateNotAlreadySubmitted(groupAttempt);

      groupAttempt.setStatus(status);
      groupAttempt.setAttemptedDate(Calendar.getInstance());
    } else {
      status = AttemptStatus.IN_PROGRESS;
      groupAttempt.setStatus(status);
    }

    // The submitting member's user id becomes the attempt's user for drafts and submissions alike.
    // The last saver wins.
    groupAttempt.setUserId(cm.getUserId());
    groupAttempt.setModifiedDate(Calendar.getInstance());

    persistAttempt(groupAttempt);

    if (assignmentSubmitted) {
      try {

        // Only members holding the STUDENT role in the group receive individual attempts.
        List<GroupMembership> groupMems = GroupMembershipDbLoader.Default.getInstance().loadByGroupAndRole(groupAttempt.getGroupAssignment().getGroupId(),
            CourseMembership.Role.STUDENT);


        // The outcome definition's id serves as the gradable item id for every grade detail lookup
        // and creation below.
        OutcomeDefinition outcomeDef = AssignmentManagerFactory.getInstance().getOutcomeDefinition(
            groupAttempt.getGroupAssignment().getContentId());
        // Look for manual grades to override.
        Collection<AttemptDetail> manualAttempts = AttemptDAO.get().loadNonGroupAttemptsForGroup(
            outcomeDef.getId(), groupAttempt.getGroupAssignment().getGroupId());
        for (GroupMembership groupMember : groupMems) {

          GradeDetail gradeDetail = null;
          // TODO Replace with new query when it is created.
          gradeDetail = GradeDetailDAO.get().getGradeDetail(outcomeDef.getId(),
              groupMember.getCourseMembershipId());

          // A member without a grade detail gets one persisted first, so its id exists before the
          // attempt references it.
          if (gradeDetail == null) {
            gradeDetail = new GradeDetail();
            gradeDetail.setCourseUserId(groupMember.getCourseMembershipId());
            gradeDetail.setGradableItemId(outcomeDef.getId());
            GradeDetailDAO.get().persist(gradeDetail);
          }
          AttemptDetail attempt = null;
          String eventKey = "grp_submit";
          // The first manual attempt whose grade id equals this member's grade detail id is
          // reused. It is flagged as override and logged as grp_submit_override. Later grading
          // methods then skip it, so a manual grade survives the group submission.
          for (AttemptDetail manualAttempt : manualAttempts) {
            if (manualAttempt.getGradeId().equals(gradeDetail.getId())) {
              attempt = manualAttempt;
              attempt.setOverride(true);
              eventKey = "grp_submit_override";
              break;
            }
          }
          // A member without a manual attempt gets a new attempt with an empty grade. Its status
          // is copied from the group attempt, which is NEEDS_GRADING on this path.
          if (attempt == null) {
            attempt = new AttemptDetail();
            attempt.setGrade("");
            attempt.setStatus(groupAttempt.getStatus());
            attempt.setGradeId(gradeDetail.getId());
          }

          // Take the submission date and group attempt from the group attempt
          attempt.setAttemptDate(groupAttempt.getAttemptedDate());
          // Both reused and new attempts are linked to the group attempt. This is how
          // loadAttemptsByGroupAttempt finds them when grading or clearing.
          attempt.setGroupAttemptId(groupAttempt.getId());
          AttemptDAO.get().persistAttemptGradeWithHistoryLog(attempt, eventKey, false, false, false);
        }

      } catch (Exception e) {
        // Any failure while fanning out is logged and rethrown as PersistenceRuntimeException. By
        // this point the group row was already persisted earlier in the method.
        LogServiceFactory.getInstance().logError("Error creating individual attempts", e);
        throw new PersistenceRuntimeException(e);
      }
    }
  }

  private void persistAttempt(GroupAttempt groupAttempt)
  {
    GroupAttemptDAO.get().persist(groupAttempt);
  }


  private void validateNotAlreadySubmitted(GroupAttempt groupAttempt) throws AssignmentAlreadySubmittedException
  {
    GroupAttempt loadedAttempt;
    try {
      // Checks the stored copy rather than the passed object, because the caller's object may
      // already carry a changed status. A failed load is wrapped in RuntimeException.
      loadedAttempt = GroupAttemptDAO.get().loadById(groupAttempt.getId());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }

    if (loadedAttempt.isSubmitted()) {
      throw new AssignmentAlreadySubmittedException();
    }
  }

  @Override
  public void saveGroupAttemptFile(GroupAttempt groupAttempt, File file, String fileName, String linkName,
                                   AttemptFileType fileType)
  {
    // A null file is a no-op: nothing is removed and nothing is added.
    if (file == null) {
      return;
    }

    /* Remove any existing file(s) with the same name before adding the new one */
    Collection<GroupAttemptFile> attemptFiles = loadGroupAttemptFilesByFileTypeAndFileName(
        groupAttempt.getId(), fileType, fileName);
    GroupAttemptFile gatFile;
    for (Iterator<GroupAttemptFile> iterator = attemptFiles.iterator(); iterator.hasNext();) {
      gatFile = iterator.next();
      // Replaces files by exact, case-sensitive name within the same file type. Every matching
      // row, and its resource and disk file, is removed before the new file is added.
      if (fileName.equals(gatFile.getName())) {
        // Goes through the id-based overload, which reloads the row and treats a row that is
        // already gone as nothing to do.
        removeGroupAttemptFile(groupAttempt, gatFile.getId());
      }
    }
    addGroupAttemptFile(groupAttempt, file, fileName, linkName, fileType);

  }

  @Override
  public void addGroupAttemptFile(GroupAttempt groupAttempt, File file, String fileName, String linkName,
                                  AttemptFileType fileType)
  {
    try {
      Content content = ContentDbLoader.Default.getInstance().loadById(groupAttempt.getGroupAssignment().getContentId());
      Course crs = CourseDbLoader.Default.getInstance().loadById(content.getCourseId());
      // The destination path lies in the attempt directory for the file type, keyed by the
      // content's course and this attempt's id.
      File newFileDest = new File(getAttemptDirectory(groupAttempt, content, fileType), fileName);
      String link = LocationUtil.getRelativeLink(crs.getCourseId(), newFileDest.getParentFile());
      FileInputStream in = new FileInputStream(file);
      try {
        // Rename handling means a name clash in the content system stores the file under a
        // different name. The GroupAttemptFile row below still records fileName as given.
        ContentSystemServiceExFactory
            .getInstance()
            .getPrivateDocumentManager()
            .createFile(crs, link, newFileDest.getName(), in,
                IDocumentManager.DuplicateFileHandling.Rename, groupAttempt.getId());
      } finally {
        // The input stream is closed whether or not createFile succeeds. A failure while closing
        // is ignored.
        try { in.close(); } catch (IOException e) { }
      }


      GroupAttemptFile af = new GroupAttemptFile();
      af.setGroupAttemptId(groupAttempt.getId());
      af.setFileType(fileType);
      af.setLinkName(linkName);
      af.setName(fileName);
      // The size is read from the destination path after the content system has written the file.
      af.setSize(newFileDest.length());
      GroupAttemptFileDAO.get().persist(af);
    } catch (FileSystemException e) {
      throw new RuntimeException(e);
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    } catch (FileNotFoundException e) {
      // If the source file cannot be opened, the method returns before writing anything. No
      // resource and no row is created.
      return;
    }
  }


  private File getAttemptDirectory(GroupAttempt groupAttempt, Content content, AttemptFileType fileType)
      throws FileSystemException
  {
    // The gradebook file manager is looked up by GradableItem.DATA_TYPE. It lays out directories
    // by course, attempt id and file type.
    GradebookFileManager gMgr = (GradebookFileManager) FileSystemServiceFactory.getInstance()
        .getFileManager(GradableItem.DATA_TYPE);
    File attemptDir = gMgr.getAttemptDirectory(content.getCourseId(), groupAttempt.getId(), fileType);
    return attemptDir;
  }

  @Override
  public List<GroupAttemptFile> loadGroupAttemptFilesByFileType(Id groupAttemptId, AttemptFileType fileType)
      throws PersistenceRuntimeException
  {
    List<GroupAttemptFile> attemptFiles;
    // Same PkId guard as loadGroupAttemptFiles: any other Id type returns an empty list without a
    // query.
    if (groupAttemptId instanceof PkId) {
      attemptFiles = GroupAttemptFileDAO.get().loadByGroupAttemptIdAndFileType(groupAttemptId, fileType);
    } else {
      attemptFiles = new ArrayList<GroupAttemptFile>();
    }
    return attemptFiles;
  }

  @Override
  public List<GroupAttemptFile> loadGroupAttemptFilesByFileTypeAndFileName(Id groupAttemptId,
                                                                           AttemptFileType fileType, String fileName)
  {
    List<GroupAttemptFile> attemptFiles;
    // The same guard applies, and the query also filters by file type and file name.
    if (groupAttemptId instanceof PkId) {
      attemptFiles = GroupAttemptFileDAO.get().loadByAttemptIdFileTypeAndFileName(groupAttemptId, fileType,
          fileName);
    } else {
      attemptFiles = new ArrayList<GroupAttemptFile>();
    }
    return attemptFiles;
  }

  @Override
  public File getGroupAttemptFileFileRef(GroupAttempt groupAttempt, GroupAttemptFile af)
      throws PersistenceException, FileSystemException
  {
    Content content = ContentDbLoader.Default.getInstance().loadById(groupAttempt.getGroupAssignment().getContentId());
    GradebookFileManager gMgr = (GradebookFileManager) FileSystemServiceFactory.getInstance()
        .getFileManager(GradableItem.DATA_TYPE);
    // The directory comes from the file row's own group attempt id and file type. The passed
    // groupAttempt only supplies the content, and through it the course.
    File dir = gMgr.getAttemptDirectory(content.getCourseId(), af.getGroupAttemptId(),
        af.getFileType());
    String name = af.getName();
    // The encoded file name is tried first. If it is missing but the raw name exists, the raw path
    // is returned. If neither exists, the encoded path is returned even though it does not exist.
    File file = new File(dir, FileUtil.encodeFileName(name));
    if (!file.exists()) {
      // Fall back to the unencoded file name
      File f = new File(dir, name);
      if (f.exists()) {
        file = f;
      }
    }

    return file;
  }


  /**
   * Like clearGroupAttemptFiles, this removes the row, the content-system resource and the disk
   * file, but only for the single given file.
   */
  private void removeGroupAttemptFile(GroupAttempt groupAttempt, GroupAttemptFile af)
      throws PersistenceException, FileSystemException
  {
    Content content = ContentDbLoader.Default.getInstance().loadById(groupAttempt.getGroupAssignment().getContentId());
    Course crs = CourseDbLoader.Default.getInstance().loadById(content.getCourseId());
    GroupAttemptFileDAO.get().deleteById(af.getId());
    File fileToDelete = getGroupAttemptFileFileRef(groupAttempt, af);
    // Unlike clearGroupAttemptFiles, the link here is built from the file itself, so
    // removeResource targets the single file resource.
    String link = LocationUtil.getRelativeLink(crs.getCourseId(), fileToDelete);
    ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager()
        .removeResource(crs, link);

    fileToDelete.delete();
  }

  @Override
  public void removeGroupAttemptFile(GroupAttempt groupAttempt, Id removeId)
  {
    GroupAttemptFile af;
    try {
      // An id with no row is treated as already removed, and the method just returns. Any other
      // failure from the load or removal is wrapped in RuntimeException.
      af = GroupAttemptFileDAO.get().loadById(removeId);
      removeGroupAttemptFile(groupAttempt, af);
    } catch (KeyNotFoundException e) {
      return;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public GroupAttempt getGroupAttempt(Id groupAttemptId)
  {

    // Delegates straight to the DAO with no conversion of exceptions.
    return GroupAttemptDAO.get().loadById(groupAttemptId);
  }


  @Override
  public AttemptDetail revertAttemptToGroupGrade(Id individualAttemptId)
  {

    AttemptDetail attempt = null;
    try {
      // An unknown id returns null without writing anything.
      attempt = AttemptDAO.get().loadById(individualAttemptId);
    } catch (KeyNotFoundException e) {
      return attempt;
    }

    GroupAttempt groupAttempt = attempt.getGroupAttempt();

    // Copies the group's grade, score, status, notes and feedback onto the individual attempt.
    // Clearing exempt and override below means later group grading updates this attempt again. For
    // example, a member overridden to 9 while the group holds 7 goes back to 7. If the group still
    // needs grading, the grade becomes empty.
    attempt.setGrade(groupAttempt.getGrade());
    attempt.setScore(groupAttempt.getScore());
    attempt.setStatus(groupAttempt.getStatus());
    if (groupAttempt.getStatus() == AttemptStatus.NEEDS_GRADING) {
      // No grade is kept while the attempt needs grading.
      attempt.setGrade("");
    }
    attempt.setInstructorNotes(groupAttempt.getInstructorNotes());
    attempt.setFeedBackToUser(groupAttempt.getFeedbackToUser());
    attempt.setExempt(false);
    attempt.setOverride(false);
    AttemptDAO.get().persistAttemptGradeWithHistoryLog(attempt, "revert_to_grp_grade", true, true, true);

    return attempt;
  }

  @Override
  public GroupAttempt clearGroupAttempt(Id groupAttemptId)
  {

    // First make the attempt editable by the instructor
    GroupAttempt groupAttempt = GroupAttemptDAO.get().loadById(groupAttemptId);
    // Only a COMPLETED attempt is cleared. Any other status returns the loaded attempt unchanged,
    // with no writes.
    if (!groupAttempt.getStatus().equals(AttemptStatus.COMPLETED)) {
      return groupAttempt;
    }
    // The new status is set in memory now and persisted only after every individual attempt has
    // been handled.
    groupAttempt.setStatus(AttemptStatus.NEEDS_GRADING);
    // Now find the individual attempts and revert them back to needing grading
    Collection<AttemptDetail> attempts = AttemptDAO.get().loadAttemptsByGroupAttempt(groupAttempt.getId());
    for (AttemptDetail attempt : attempts) {
      // Override attempts keep their status and grade. Only the version of their grade detail is
      // increased.
      if (attempt.isOverride()) {
        GradeDetailDAO.get().increaseVersion(attempt.getGradeId());
        continue;
      }
      // Non-override individual attempts go back to NEEDS_GRADING. Their existing score and grade
      // are not changed here.
      attempt.setStatus(AttemptStatus.NEEDS_GRADING);
      AttemptDAO.get().persistAttemptGradeWithHistoryLog(attempt, "grp_grade_update", false, true, true);
    }
    GroupAttemptDAO.get().persist(groupAttempt);
    return groupAttempt;
  }


  @Override
  public GroupAttempt gradeGroupAttempt(Id groupAttemptId, float score,
                                        String instructorNotes, String feedbackToGroup, boolean isSubmit)
  {
    GroupAttempt attempt = GroupAttemptDAO.get().loadById(groupAttemptId);

    attempt.setScore(score);
    // TODO decide grade, or 0.0
    attempt.setGrade(Float.toString(score));
    attempt.setFeedbackToUser(feedbackToGroup);
    attempt.setInstructorNotes(instructorNotes);
    // With isSubmit false, score, notes and feedback are saved on the group row only. The status
    // stays as loaded and no individual attempts are touched.
    if (isSubmit) {
      attempt.setStatus(AttemptStatus.COMPLETED);
    }
    GroupAttemptDAO.get().persist(attempt);

    if (isSubmit) {
      // Update all individual attempts
      updateIndividualAttempts(attempt);
    }

    return attempt;

  }

  private void updateIndividualAttempts(GroupAttempt groupAttempt)
  {
    // Only individual attempts already linked to the group attempt are updated. Members without
    // one are not created here, unlike in the six-argument gradeGroupAttempt.
    Collection<AttemptDetail> attempts = AttemptDAO.get().loadAttemptsByGroupAttempt(groupAttempt.getId());
    for (AttemptDetail attempt : attempts) {
      // Overridden attempts keep their own grade. Only the version of their grade detail is
      // increased.
      if (attempt.isOverride()) {
        GradeDetailDAO.get().increaseVersion(attempt.getGradeId());
        continue;
      }
      attempt.setScore(groupAttempt.getScore());
      // TODO decide grade or similar field
      attempt.setGrade(String.valueOf(groupAttempt.getScore()));
      attempt.setStatus(AttemptStatus.COMPLETED);
      attempt.setFeedBackToUser(groupAttempt.getFeedbackToUser());
      attempt.setInstructorNotes(groupAttempt.getInstructorNotes());
      AttemptDAO.get().persistAttemptGradeWithHistoryLog(attempt, "grp_grade_update", false, true, true);

    }
  }

  @Override
  public boolean isUserMemberOfGroupAttempt(GroupAttemptDAO.GroupAttemptViewHelper groupAttempt, User user)
  {
    /* Determines if the user is a submitter for this group attempt */
    Collection<GroupAttempt.Submitter> submitters = GroupAttemptDAO.get().getSubmitters(groupAttempt.getId());
    for (GroupAttempt.Submitter submitter : submitters) {
      // The ids are compared by their external string form rather than with equals.
      if (submitter.getUserId().toExternalString().equals(user.getId().toExternalString())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean addBonusAttempt(Id groupAssignmentId)
  {
    // Check to see if there is an attempt that is still in progress
    if (GroupAssignmentDAO.get().hasAttemptInProgress(groupAssignmentId)) {
      return false;
    }

    // Only the creation date, assignment id and gradable item id are set. Status, user and
    // modified date are left unset here, unlike in createGroupAttempt.
    GroupAttempt bonusAttempt = new GroupAttempt();
    bonusAttempt.setCreationDate(Calendar.getInstance());
    bonusAttempt.setGroupAssignmentId(groupAssignmentId);
    bonusAttempt.setGradableItemId(GradableItemDAO.get().getIdFromGroupAssignmentId(groupAssignmentId));
    GroupAttemptDAO.get().persist(bonusAttempt);
    return true;
  }

  @Override
  public void handleAttemptNotification(GroupAttempt groupAttempt, CourseMembership courseMembership, Content content)
  {
    // Delegates the submission event to AssignmentEventManager with no checks in this method.
    AssignmentEventManager.handleGroupAssignmentAttemptSubmission(groupAttempt, courseMembership, content);
  }

  @Override
  public void handleGroupAttemptGradedNotification(GroupAttempt groupAttempt)
  {
    // A null attempt makes this a no-op, so no event is registered.
    if (groupAttempt != null) {
      GradeEventManager.registerGroupGradeAttemptChanged(groupAttempt);
    }
  }


  @Override
  public void handleClearGroupAttemptNotification(GradableItem gradeItem,
                                                  GroupAttempt groupAttempt, Collection<AttemptDetail> individualAttempts)
  {
    // The cleared event is registered only when the item and the attempt are present and there is
    // at least one individual attempt. An empty or null collection registers nothing.
    if (gradeItem != null && groupAttempt != null && individualAttempts != null
        && individualAttempts.size() > 0) {
      GradeEventManager.registerGroupAttemptCleared(gradeItem, groupAttempt,
          individualAttempts);
    }
  }

  @Override
  public GroupAttempt gradeGroupAttempt(Id groupAttemptId,
                                        Id groupId, Id gradableItemId,
                                        float score,
                                        String instructorNotes,
                                        String feedbackToGroup)
  {
    // Always marks the attempt COMPLETED and walks the group's current student memberships.
    // Members missing a grade detail or an individual attempt get new ones, so students who joined
    // after submission are graded too. Any failure is logged and rethrown as
    // PersistenceRuntimeException.
    try {
      GradableItem gradableItem = GradableItemDAO.get().loadById(gradableItemId);
      GroupAttempt groupAttempt = GroupAttemptDAO.get().loadById(groupAttemptId);
      String eventKey = "grp_grade_update";
      groupAttempt.setScore(score);
      groupAttempt.setGrade(Float.toString(score)); // TODO Decide whether this should be grade
      groupAttempt.setFeedbackToUser(feedbackToGroup);
      groupAttempt.setInstructorNotes(instructorNotes);
      groupAttempt.setStatus(AttemptStatus.COMPLETED);
      GroupAttemptDAO.get().persist(groupAttempt);

      List<GroupMembership> groupMems = GroupMembershipDbLoader.Default.getInstance().loadByGroupAndRole(groupId,
          CourseMembership.Role.STUDENT);

      for (GroupMembership groupMember : groupMems) {
        // TODO Replace with new query when it is created.
        GradeDetail gradeDetail = GradeDetailDAO.get().getGradeDetail(gradableItemId,
            groupMember.getCourseMembershipId());
        if (gradeDetail == null) {
          gradeDetail = new GradeDetail();
          gradeDetail.setCourseUserId(groupMember.getCourseMembershipId());
          gradeDetail.setGradableItemId(gradableItemId);
          GradeDetailDAO.get().persist(gradeDetail);
        }

        // The member's existing attempt is located through the gradebook manager. An id that fails
        // Id.isValid means no attempt is loaded and a new one is built.
        Id attemptId = GradebookManagerFactory.getInstance().getAttemptId(gradableItem, gradeDetail);
        AttemptDetail attempt = null;
        if (Id.isValid(attemptId)) {
          attempt = AttemptDAO.get().loadById(attemptId);
        }

        if (null == attempt) {
          attempt = new AttemptDetail();
          // Only a newly built attempt is linked to this group attempt and grade detail. An
          // existing attempt keeps whatever links it already had.
          attempt.setGroupAttemptId(groupAttempt.getId());
          attempt.setGradeId(gradeDetail.getId());
        }

        // The grade detail for an overridden member has already been created or loaded at this
        // point. Only the attempt write is skipped.
        if (attempt.isOverride()) {
          // Overridden individual grades are left untouched
          continue;
        }

        attempt.setGrade(groupAttempt.getGrade());
        attempt.setScore(groupAttempt.getScore());
        attempt.setStatus(groupAttempt.getStatus());
        attempt.setFeedBackToUser(groupAttempt.getFeedbackToUser());
        attempt.setInstructorNotes(groupAttempt.getInstructorNotes());
        attempt.setAttemptDate(groupAttempt.getAttemptedDate());
        // Every copied field comes from the group attempt just persisted, so each non-override
        // member ends up COMPLETED with the group's score and grade text.
        AttemptDAO.get().persistAttemptGradeWithHistoryLog(attempt, eventKey, true, true, true);
      }
      return groupAttempt;
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError("Error grading group attempts", e);
      throw new PersistenceRuntimeException(e);
    }
  }
}
