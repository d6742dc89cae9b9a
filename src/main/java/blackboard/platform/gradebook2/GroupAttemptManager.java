package blackboard.platform.gradebook2;

import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.coursecontent.AssignmentAlreadySubmittedException;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.gradebook2.impl.GroupAttemptDAO;
import blackboard.util.upload.FileUpload;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Business logic for group attempts.
 */
public interface GroupAttemptManager
{
    /**
     * Store a group submission.
     * 
     * @param attempt
     * @param member
     * @param upload
     * @param presentUserId
     * @param addNotifications
     */
    @Transaction
    void saveSubmission(GroupAttempt attempt, CourseMembership member, FileUpload upload, Id presentUserId, boolean addNotifications)
        throws AssignmentAlreadySubmittedException;

    /**
     * Transactional removal of attempts not yet submitted for the item, including their stored
     * files.
     */
    @Transaction
    public void removeUnsubmittedAttempts(Id gradableItemId) throws PersistenceException, FileSystemException;

    /**
     * Fetch all attempts of groups for a given gradable item.
     * 
     * @param gradableItemId
     * @param userId
     * @throws KeyNotFoundException
     */
    public List<GroupAttempt> getGroupAttempts(Id gradableItemId, Id userId) throws KeyNotFoundException;

    /**
     * Fetches the most recent group attempt by the user's group.
     * 
     * @param gradableItemId
     * @param itemId
     * @param userId
     */
    public GroupAttempt getLatestGroupAttempt(Id gradableItemId, Id itemId, Id userId);

    /**
     * Get the most recent attempt taken by this group.
     * 
     * @param gradableItemId
     * @param groupId
     */
    public GroupAttempt getLatestGroupAttemptTaken(Id gradableItemId, Id groupId);

    /**
     * Create a group attempt 
     * 
     * @param gradableItemId
     * @param itemId
     * @param groupAssignmentId 
     * @param userId
     */
    @Transaction
    public GroupAttempt createGroupAttempt(Id gradableItemId, Id itemId, Id groupAssignmentId, Id userId);

    /**
     * Create a group attempt
     * 
     * @param gradableItemId
     * @param itemId
     */
    @Transaction
    public GroupAttempt createGroupAttempt(Id gradableItemId, Id itemId);

    /**
     * Get the individual attempt 
     * 
     * @param attempt
     * @param courseId
     * @param gradableItemId
     */
    public AttemptDetail getIndividualAttemptByGroupAttempt(GroupAttempt attempt, Id courseId, Id gradableItemId);

    /**
     * Remove the group attempt and its associated individual attempts
     * 
     * @param attemptDetailId
     */
    @Transaction
    public void removeGroupAttemptAndGrades(Id attemptDetailId);

    /**
     * Push the group grade to this attempt
     * @param attemptId
     */
    @Transaction
    public AttemptDetail revertAttemptToGroupGrade(Id attemptId);

    /**
     * Grade a group attempt
     */
    @Transaction
    public GroupAttempt gradeGroupAttempt(Id groupAttemptId, float score, String grade, String feedback, boolean publicFeedback);


    /**
     * Reset grading on this group attempt.
     * 
     * @param groupAttemptId
     */
    @Transaction
    public GroupAttempt clearGroupAttempt(Id groupAttemptId);

    /**
     * Save the group the attempt file
     * 
     * @param groupAttempt
     * @param file
     * @param name
     * @param linkName
     * @param fileType
     */
    public void saveGroupAttemptFile(GroupAttempt groupAttempt, File file, String name, String linkName, AttemptFileType fileType);

    /**
     * Add the group the attempt file
     * 
     * @param groupAttempt
     * @param file
     * @param name
     * @param linkName
     * @param fileType
     */
    public void addGroupAttemptFile(GroupAttempt groupAttempt, File file, String name, String linkName, AttemptFileType fileType);

    /**
     * Remove the group the attempt file and delete the corresponding file
     * 
     * @param groupAttempt
     * @param id
     */
    public void removeGroupAttemptFile(GroupAttempt groupAttempt, Id id);

    /**
     * Load group attempt files based on group attempt
     * 
     * @param groupAttempt
     */
    public List<GroupAttemptFile> loadGroupAttemptFiles(GroupAttempt groupAttempt);

    /**
     * Load group attempt files based on group attempt and file type
     * 
     * @param groupAttemptId
     * @param fileType
     * @return List<GroupAttemptFile> 
     */
    
    public List<GroupAttemptFile> loadGroupAttemptFilesByFileType(Id groupAttemptId, AttemptFileType fileType) throws PersistenceRuntimeException;

    /**
     * Load group attempt files based on group attempt, file type and file name
     * 
     * @param groupAttemptId
     * @param fileType
     * @param fileName
     * @return List<GroupAttemptFile>
     */
    
    public List<GroupAttemptFile> loadGroupAttemptFilesByFileTypeAndFileName(Id groupAttemptId, AttemptFileType fileType, String fileName)
               throws PersistenceException;

    /**
     * Get the attempt file reference
     * @param attempt
     * @param groupAttemptFile
     * @throws PersistenceException 
     * @throws FileSystemException 
     */
    public File getGroupAttemptFileFileRef(GroupAttempt attempt, GroupAttemptFile groupAttemptFile) throws PersistenceException, FileSystemException;

    /**
     * Remove all student group attempts
     * @throws PersistenceException 
     * @throws FileSystemException 
     */
    @Transaction
    public void removeAllAttempts(Id gradableItemId) throws PersistenceException, FileSystemException;

    /**
     * Non-transactional lookups follow.
     */
    public GroupAttempt getGroupAttempt(Id groupAttemptId);

    public List<GroupAttempt> getGroupAttemptsByContent(Id gradeableItemId);

    public boolean isUserMemberOfGroupAttempt(GroupAttemptDAO.GroupAttemptViewHelper viewHelper, User userId);

    /**
     * Add an additional individual attempt to the group attempt.
     *  
     * @param groupAttemptId
     * @return Whether the attempt was added.
     */
    public boolean addBonusAttempt(Id groupAttemptId);

    /**
     * Handle the attempt notification.
     * 
     * @param attemptGroup
     * @param member
     * @param content
     */
    @Transaction
    public void handleAttemptNotification(GroupAttempt attemptGroup, CourseMembership member, Content content);

    /**
     * Handle the graded notification for a group attempt.
     * 
     * @param attemptGroup
     */
    @Transaction
    public void handleGroupAttemptGradedNotification(GroupAttempt attemptGroup);
    
    /**
     * Save the notification for clearing of an attempt grade.
     * 
     * @param gi
     * @param attempt
     * @param attemptDetail
     */
    @Transaction
    public void handleClearGroupAttemptNotification(GradableItem gi, GroupAttempt attempt, Collection<AttemptDetail> attemptDetail);

    /**
     * Overload that identifies the attempt together with its item and group; no public-feedback
     * flag is passed.
     */
    @Transaction
    public GroupAttempt gradeGroupAttempt(Id gradableItemId, Id groupId, Id groupAttemptId, float score, String grade, String feedback);
}
