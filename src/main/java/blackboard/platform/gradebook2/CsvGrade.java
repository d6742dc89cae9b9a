/*
 * Holds one CSV cell for one user: the raw text from the file, a parsed attempt score, the
 * username and course user id, and instructor and feedback comments. CsvGradableItem reads
 * textInput when listing grades and prints each grade through toString.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.Id;

/**
 * Stores a user's grade for a column of the CSV file.
 */
public class CsvGrade{
  
  private Double _attemptScore;
  private String userName;
  private Id courseUserId;
  private String textInput;
  private String _instructorComments;
  private String _studentFeedbackComment;
  private boolean nullWithAttempts = false;
  
  public Double getAttemptScore() 
  {
    return _attemptScore;
  }

  public void setAttemptScore(Double score)
  {
    this._attemptScore = score;
  }

  public String getTextInput() {
    return textInput;
  }

  public void setTextInput(String textInput) {
    this.textInput = textInput;
  }
  
  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }
  
  public Id getCourseUserId() {
    return courseUserId;
  }
  
  public void setCourseUserId(Id courseUserId) {
    this.courseUserId = courseUserId;
  }

  public String getInstructorComments() {
    return _instructorComments;
  }

  public void setInstructorComments(String comments) {
    _instructorComments = comments;
  }

  public String getStudentFeedbackComment() {
    return _studentFeedbackComment;
  }

  public void setStudentFeedbackComment(String feedbackComment) {
    _studentFeedbackComment = feedbackComment;
  }

  public String toString()
  {
    // The score and text parts are added only when non-null, each ending with "] ]". A grade with
    // neither prints just the header and the userName line.
    StringBuilder sb = new StringBuilder("CsvGrade:[\n");
    sb.append("\t userName[" + userName +"]\n");
    if(_attemptScore != null)
      sb.append("\t attemptScore ["+_attemptScore+"] ]");
    if(textInput != null)
      sb.append("\t textInput ["+textInput+"] ]");
    
    return sb.toString();
  }

  public void setNullWithAttempts(boolean nullWithAttempts) {
    this.nullWithAttempts = nullWithAttempts;
  }

  public boolean isNullWithAttempts() {
    return nullWithAttempts;
  }
}
