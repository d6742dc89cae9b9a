/*
 * Wraps a BookData for CSV upload handling and passes through its users, items, types, schemas,
 * layout, grades and attempt statuses. It also holds the parsed CSV columns and the uploaded
 * usernames. Setting the columns recomputes the usable subset, so getUsableCsvGradableItems
 * reflects the last setCsvGradableItem call. Lookups by item id, username and text schema scan the
 * BookData lists in order and return null when nothing matches.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This is an object to hold the Csv related data.
 */
public class CsvGradebookData{
  
  private final BookData bd;
  private List<CsvGradableItem> csvGradableItem;
  private List<CsvGradableItem> _usableCsvGradableItems;
  private String userNames;

  public CsvGradebookData(BookData bd)
  {
    this.bd = bd;
    // Runs before any getter is used, and a null BookData fails here.
    bd.addParentReferences();
  }

  public List<CourseUserInformation> getCourseUserInformation()
  {
    return bd.getCourseUserInformation();
  }

  public List<GradableItem> getGradableItems()
  {
    return bd.getGradableItems();
  }

  public List<GradebookType> getGradebookTypeLst(){
    return bd.getGradebookTypes();
  }

  public List<GradingSchema> getGradingSchemas()
  {
    return bd.getGradingSchemas();
  }

  public List<GradebookStudentInfoLayout> getStudentInfoLayout()
  {
    return bd.getStudentInfoLayout();
  }

  public GradeWithAttemptScore get(Id studentId, Id itemId)
  {
    return bd.get(studentId, itemId);
  }

  public Map<Id, AttemptStatus> getAttemptStatus()
  {
    return bd.getAttemptStatus();
  }

  public List<CsvGradableItem> getCsvGradableItem() 
  {
    return csvGradableItem;
  }

  public void setCsvGradableItem(List<CsvGradableItem> csvGradableItem) 
  {
    this.csvGradableItem = csvGradableItem;
    // Keeps columns that are non-null and either matched to an existing item or flagged for
    // creation. A null or empty list is stored as the usable list itself, so the getter can return
    // null.
    if(this.csvGradableItem != null && !this.csvGradableItem.isEmpty())
    {
      _usableCsvGradableItems = new ArrayList<CsvGradableItem>();
      for(CsvGradableItem item : this.csvGradableItem)
      {
        if(item!= null && (item.getItem() != null || item.isCreate()))
          _usableCsvGradableItems.add(item);
      }
    }
    else
    {
      _usableCsvGradableItems = this.csvGradableItem;
    }
  }
  
  public List<CsvGradableItem> getUsableCsvGradableItems() 
  {
    return _usableCsvGradableItems;
  }

  public String getUserNames() {
    return userNames;
  }

  public void setUserNames(String userNames) {
    this.userNames = userNames;
  }
  
  public GradableItem getGradableItem(Id gradableItemId)
  {
    for(GradableItem item: bd.getGradableItems())
    {
      if(item.getId().equals(gradableItemId))
      {
        return item;
      }
    }
    return null;
  }
  
  public CourseUserInformation getCourseUserInformation(String userName)
  {
    for(CourseUserInformation userInfo: getCourseUserInformation())
    {
      // Usernames compare case-insensitively and the first match wins. A stored user with a null
      // username would throw here.
      if(userInfo.getUserName().equalsIgnoreCase(userName))
        return userInfo;
    }
    return null;
  }
  
  public GradingSchema getTextGradingSchema()
  {
    for(GradingSchema schema: getGradingSchemas())
    {
      if(schema.getScaleType().equals(BaseGradingSchema.Type.TEXT))
        return schema;
    }
    return null;
  }
}
