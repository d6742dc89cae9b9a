/*
 * A mutable holder describing one notification for distribution: what produced it (source type,
 * event type, parent and source ids), where it lives (course, content, group) and display values
 * such as title, course name, owner, dates, sender names and item count. The NotificationItem
 * constructor copies seven values from the item at construction time. The other constructors set
 * only the type fields, and sometimes the two ids, leaving everything else null until a setter
 * runs. Dates and the item count are held as strings, not as dates or numbers.
 */
package blackboard.platform.nautilus.internal;

import blackboard.data.course.Course;
import blackboard.persist.Id;

public class NotificationDistributionInfo
{
	private NotificationItem  _item;
	private String _title;
	private String _courseName;
	private String _courseDescription;
	private Course.ServiceLevel _courseServiceLevel;
	private String _owner;
	private String _startDate;
	private String _endDate;
	private String _dueDate;
	private String _sendersNames;
	//checkstyle: suppress 10 lines;
	private Id     _userId;
	private Id     _contentId;
	private Id     _courseId;
	private String _sourceType;
	private String _parentId;
	private String _sourceId;
	private String _eventType;
	private Id     _groupId;
	private String _groupName;
	private String _itemCount;
	
    /**
     * Copies title, source and event type, parent and source ids, course id and content id from
     * the item; a null entry throws NullPointerException. Owner, dates, sender names, group, user
     * and service level stay null.
     */
    public NotificationDistributionInfo(NotificationItem entry)
    {
    	_item = entry;
    	_sourceType = _item.getSourceType();
    	_eventType = _item.getEventType();
    	_parentId = _item.getParentId();
    	_sourceId = _item.getSourceId();
    	_title = _item.getTitle();
    	_courseId = _item.getCourseId();
    	_contentId = _item.getCourseContentId();
    }

    /**
     * Leaves the item, title and all course, content and group fields null.
     */
    public NotificationDistributionInfo(String sourceType, String eventType, String parentId, String sourceId)
    {
    	_sourceType = sourceType;
    	_eventType = eventType;
    	_parentId = parentId;
    	_sourceId = sourceId;
    }
    
    public NotificationDistributionInfo(String sourceType, String eventType)
    {
    	_sourceType = sourceType;
    	_eventType = eventType;
    }

	/**
	 * Every field is null until set, so callers must set what their readers use.
	 */
	public NotificationDistributionInfo()
	{
	}
	
	public NotificationItem getItem()
	{
		return _item;
	}

	/**
	 * Only replaces the item reference; the fields copied by the item constructor keep their old
	 * values, so getTitle or getCourseId can differ from the new item.
	 */
	public void setItem(NotificationItem entry)
	{
		_item = entry;
	}

	public void setTitle(String title)
	{
		_title = title;
	}

	public void setCourseName(String course_name)
	{
		_courseName = course_name;
	}

	public void setCourseDescription(String course_description)
	{
		_courseDescription = course_description;
	}

	public void setOwner(String owner)
	{
		_owner = owner;
	}

	public void setStartDate(String start_date)
	{
		_startDate = start_date;
	}

	public void setEndDate(String end_date)
	{
		_endDate = end_date;
	}

	public void setDueDate(String due_date)
	{
		_dueDate = due_date;
	}

	public void setSendersNames(String senders_names)
	{
		_sendersNames = senders_names;
	}

	/**
	 * Sets Item Count
	 * @param itemCount
	 */
	public void setItemCount(String itemCount) {
		_itemCount = itemCount;
		
	}
	
	/**
	 * Get Item Count
	 * @return
	 */
	public String getItemCount() {
		return _itemCount;
	}

	public String getTitle()
	{
		return _title;
	}

	public String getCourseName()
	{
		return _courseName;
	}
	
	public String getCourseDescription()
	{
		return _courseDescription;
	}

	public String getOwner()
	{
		return _owner;
	}

	public String getStartDate()
	{
		return _startDate;
	}

	public String getEndDate()
	{
		return _endDate;
	}

	public String getDueDate()
	{
		return _dueDate;
	}

	public String getSendersNames()
	{
		return _sendersNames;
	}

	public String getEventType()
	{
		return _eventType;
	}
	
	public String getSourceType()
	{
		return _sourceType;
	}
	
	public Id getGroupId() {
		return _groupId;
	}
	
	public void setGroupId(Id id) {
		_groupId = id;
	}
	
	public String getGroupName() {
		return _groupName;
	}
	
	public void setGroupName(String name) {
		_groupName = name;
	}
	
	public Id getContentId() {
		return _contentId;
	}
	
	public void setContentId(Id id) {
		_contentId = id;
	}
	
	public Id getCourseId() {
		return _courseId;
	}
	
	public void setCourseId(Id id) {
		_courseId = id;
	}
	
	public String getParentId() {
		return _parentId;
	}
	
	public void setParentId(String id) {
		_parentId = id;
	}
	
	public String getSourceId() {
		return _sourceId;
	}
	
	public void setSourceId(String id) {
		_sourceId = id;
	}

  /**
   * @return Id
   */
  public Id getUserId()
  {
    return _userId;
  }

  /**
   * No constructor sets the user id, so it is null unless this setter runs.
   */
  public void setUserId(Id userId)
  {
    _userId = userId;
  }


  /**
 * @return the courseServiceLevel
 */
public Course.ServiceLevel getCourseServiceLevel() {
	return _courseServiceLevel;
}


/**
 * @param serviceLevel the courseServiceLevel to set
 */
public void setCourseServiceLevel(Course.ServiceLevel serviceLevel) {
	_courseServiceLevel = serviceLevel;
}
}
