/*
 * Represents one column read from an uploaded CSV gradebook file: the matched gradebook item if
 * any, the title, one CsvGrade per row, and flags and messages for the upload page. A column whose
 * id equals UNSET_ID stands for an item to be created. Equality and hashCode rest only on that id.
 * getGradesString renders the grades for display unless an error string has been set.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

/**
 * Object associated with a column present in the CSV file. On the UI there will be a 
 * list of CsvGradableItem created after processing the CSV file
 *
 */
public class CsvGradableItem {
  
  public static enum NullHandlingRule{
    DO_NOTHING,
    OVERRIDE,
    NEEDS_GRADING,
    DELETE;
    
    public static NullHandlingRule get(String value)
    {
      if(value == null)
        return null;
      // A null name returns null. Enum.valueOf throws IllegalArgumentException for any name that
      // does not match a constant exactly, so "OVERRIDE" succeeds and "override" fails.
      return Enum.valueOf(NullHandlingRule.class, value);
    }
  }

  private Id _courseId;
  private String _title;
  private Id _itemId;
  private GradableItem item;
  private String message;
  /**
   * Starts empty and grows only through addInvalidGrades, so once anything is added it begins with
   * a comma. Adding "A" then "B" gives ",A,B".
   */
  private String invalidGrades = "";
  private boolean someGradeIsValid = false;
  private boolean noGradesToUpload = true;
  private boolean titleModified = false;
  private boolean showOverrideAndAttemptsChoices = false;
  private boolean showAttemptsChoices = false;
  private NullHandlingRule nullHandlingRule;
  
  private ArrayList<CsvGrade> userGrades = new ArrayList<CsvGrade>();

  public Id getCourseId() {
    return _courseId;
  }

  public void setCourseId(Id id) {
    _courseId = id;
  }

  public Id getId() {
    return _itemId;
  }

  public void setId(Id id) {
    this._itemId = id;
  }

  public String getTitle() {
    return _title;
  }

  public void setTitle(String _title) {
    this._title = _title;
  }
  
  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
  
  public String getInvalidGrades() {
    return invalidGrades;
  }

  public void addInvalidGrades(String iGrades) {
    this.invalidGrades += "," + iGrades;
  }

  public boolean isSomeGradeIsValid() {
    return someGradeIsValid;
  }

  public void setSomeGradeIsValid(boolean someGradeIsValid) {
    this.someGradeIsValid = someGradeIsValid;
  }

  public boolean isNoGradesToUpload() {
    return noGradesToUpload;
  }

  public void setNoGradesToUpload(boolean noGradesToUpload) {
    this.noGradesToUpload = noGradesToUpload;
  }
  
  public String getOriginalTitle()
  {
    // Falls back to an empty string when no existing item is linked, as for a column that will be
    // created.
    if(item !=null)
      return item.getTitle();
    else
      return "";
  }
 
  public boolean isCreate()
  {
    // True only for UNSET_ID. A null id returns false.
    return _itemId != null && _itemId.equals(Id.UNSET_ID);
  }

  public GradableItem getItem() {
    return item;
  }

  public void setItem(GradableItem item) {
    this.item = item;
  }
  
  public void addGrade(CsvGrade grade)
  {
    if(userGrades == null)
        userGrades = new ArrayList<CsvGrade>();
    
    userGrades.add(grade);
  }
  
  public List<CsvGrade> getGrades()
  {
    return userGrades;
  }
  
  private String gradeErrorString = null;
  
  public String getGradeErrorString() {
    return gradeErrorString;
  }

  public void setGradeErrorString(String gradeString) {
    this.gradeErrorString = gradeString;
  }
  
  public boolean isTitleModified() {
    return titleModified;
  }

  public void setTitleModified(boolean titleModified) {
    this.titleModified = titleModified;
  }
  
  public String getGradesString()
  {
    // A set error string replaces the list entirely. Otherwise each grade contributes its text
    // input, or "-" when it has none. The first entry is led by a space and the rest by commas, so
    // grades "90", null and "B" give " 90,-,B".
    if(gradeErrorString != null)
      return gradeErrorString;
    
    StringBuilder sb = new StringBuilder();
    char del = ' ';
    for(CsvGrade grade: userGrades)
    {
      if(grade.getTextInput()!=null){
				sb.append(del + grade.getTextInput());
        del = ',';
      }
      else
      {
        sb.append(del + "-");
        del = ',';
      }
    }
    return sb.toString();
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder("CsvGradableItem [ title[" + _title + "]\n");
    if(_itemId != null)
      sb.append("\t id [" + _itemId.getExternalString() + "]\n");
    // courseId is read without a null check, so it must be set before toString is called.
    sb.append("\t courseId [" + _courseId.getExternalString() + "]");
    for(CsvGrade grade: userGrades)
      sb.append("\n \t" + grade);
    return sb.toString();
  }
  
  public boolean equals(Object o)
  {
    if(o instanceof CsvGradableItem)
    {
      CsvGradableItem obj = (CsvGradableItem)o;
      // Equality follows the item id alone, and two null ids count as equal. This matches
      // hashCode, which maps a null id to 31.
      return obj._itemId == null ? _itemId == null : obj._itemId.equals(_itemId);
    }
    return false;
  }

  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((_itemId == null) ? 0 : _itemId.hashCode());
    return result;
  }
  
  public void setShowOverrideAndAttemptsChoices(
      boolean showOverrideAndAttemptsChoices) {
    this.showOverrideAndAttemptsChoices = showOverrideAndAttemptsChoices;
  }

  public boolean isShowOverrideAndAttemptsChoices() {
    return showOverrideAndAttemptsChoices;
  }

  public void setShowAttemptsChoices(boolean showAttemptsChoices) {
    this.showAttemptsChoices = showAttemptsChoices;
  }

  public boolean isShowAttemptsChoices() {
    return showAttemptsChoices;
  }

  public void setNullHandlingRule(NullHandlingRule nullHandlingRule) {
    this.nullHandlingRule = nullHandlingRule;
  }

  public NullHandlingRule getNullHandlingRule() {
    return nullHandlingRule;
  }
}
