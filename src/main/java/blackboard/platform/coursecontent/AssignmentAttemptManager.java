/*
 * Declares the operations on a user's attempt at an assignment: moving between an attempt and its
 * outcome or finding one by user, saving a submission or a grade, adding, updating, loading and
 * removing attempt files by FileType, deleting an attempt and handling its notification. The file
 * methods take the course id beside the attempt or file. Several methods declare a bare Exception,
 * so callers cannot tell failures apart by type.
 */
package blackboard.platform.coursecontent;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.util.upload.FilePickerResults;
import blackboard.util.upload.FileUpload;
import java.io.File;
import java.io.IOException;
import java.util.List;

public interface AssignmentAttemptManager
{
  Outcome getOutcome(Attempt attempt) throws KeyNotFoundException, PersistenceException;

  Attempt getAttemptByOutcome(Outcome outcome);

  Attempt getAttemptByUserId(Id userId, Id outcomeDefinitionId, Content content);

  /**
   * One call carries the comments, submission text, a new file and a file id to remove together.
   */
  void saveSubmission(Content content, Attempt attempt, String studentComments, FormattedText encSubmissionText, FileUpload newFile, Id removedFileId, OutcomeDefinition outcomeDefinition, boolean assignmentSubmitted) throws Exception;

  /**
   * The grade arrives as a string, beside the instructor's comments and notes.
   */
  void saveGrade(OutcomeDefinition outcomeDef, Attempt attempt, String strGrade, String instrComments, String instrNotes, FilePickerResults files, Id removedFileId, boolean gradeSubmission) throws Exception;

  void saveAttemptFile(Id courseId, Attempt attempt, File file, String fileName, String linkName, AttemptFile.FileType fileType) throws Exception;

  /**
   * Takes the existing AttemptFile last, after the new file and its names.
   */
  void updateAttemptFile(Id courseId, File file, String fileName, String linkName, AttemptFile.FileType fileType, AttemptFile af) throws Exception;

  /**
   * Same arguments as saveAttemptFile, but with its checked exceptions declared one by one instead
   * of Exception.
   */
  void addAttemptFile(Id courseId, Attempt attempt, File file, String fileName, String linkName, AttemptFile.FileType fileType) throws PersistenceException, FileSystemException, IOException, ValidationException;

  List<AttemptFile> loadAttemptFilesByFileType(Id attemptId, AttemptFile.FileType fileType) throws PersistenceException;

  /**
   * Narrows loadAttemptFilesByFileType to one file name and still returns a list.
   */
  List<AttemptFile> loadAttemptFilesByFileTypeAndFileName(Id attemptId, AttemptFile.FileType fileType, String fileName) throws PersistenceException;

  String getAttemptFileUrl(Course course, AttemptFile af) throws FileSystemException;

  File getAttemptFileFileRef(Id courseId, AttemptFile af) throws PersistenceException, FileSystemException;

  List<AttemptFile> loadAttemptFiles(Id attemptId) throws PersistenceException;

  void removeAttemptFile(Id removeId, Id courseId) throws Exception;

  void deleteAttempt(Id courseId, Id attemptId) throws Exception;

  void handleAttemptNotification(Content content, OutcomeDefinition outcomeDefinition, Attempt attempt);

}
