package blackboard.data.coursemap.impl;

import blackboard.collab.data.CollabSession;
import blackboard.data.content.Content;
import blackboard.data.content.ContentStatus;
import blackboard.data.content.StaffInfo;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Forum;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.blog.Blog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores all of the objects that can be included in the course map.
 */
public class CourseMapData
{

  /**
   * Constructor for a CourseMapData object.
   * 
   * @param course the course used to create this object
   */
  public CourseMapData(Course course)
  {
    _course = course;
    // The maps are created here and never replaced, so the references returned by the getters stay
    // valid for the life of this object.
    _contentMap = new HashMap<Id, Content>();
    _staffInfoMap = new HashMap<Id, StaffInfo>();
    _userContentStatusMap = new HashMap<Id, Map<Id, ContentStatus>>(); 
  }

  /**
   * Adds a content object to this map
   * 
   * @param c content to be added
   */
  public void addContent(Content c)
  {
    // Content is keyed by its own Id, so adding content with an Id already present replaces the
    // earlier entry.
    _contentMap.put(c.getId(), c);
  }

  /**
   * Gets content for given Id
   * 
   * @param contentId Id of content
   * @return content
   */
  public Content getContent(Id contentId)
  {
    return _contentMap.get(contentId);
  }

  /** 
   * Gets the content map containing all of the content for a course.
   * 
   * @return
   */
  public Map<Id, Content> getContentMap()
  {
    // This is the live map, not a copy; changes made by the caller alter the cached data seen by
    // every later reader.
    return _contentMap;
  }

  /**
   * Returns true if the content with the given Id is available to view in the course map.
   *
   * @param contentId
   * @param userId
   * @return
   */
  public boolean isContentAvailable(Id contentId, Id userId) 
  {
    // For a user with no status map this passes null to the availability check.
    return MapItemUtil.isContentAvailable(contentId, _contentMap, _userContentStatusMap.get(userId));
  }

  /**
   * Gets the content status map for the given user.
   * 
   * @param userId
   * @return content status map associated with the given user.
   */
  public Map<Id, ContentStatus> getUserContentStatusMap(Id userId) 
  {
    // Returns null when no status map has been set for the user.
    return _userContentStatusMap.get(userId);
  }

  /**
   * Sets the content status map for the given user.
   * 
   * @param userId
   * @param contentStatus the contentStatusMap associated with the given user.
   */
  public void setUserContentStatusMap(Id userId, Map<Id,ContentStatus> contentStatus)
  {
    // Replaces any earlier status map for the user; the map is stored as given, so later changes
    // to it by the caller show through.
    _userContentStatusMap.put(userId, contentStatus);
  }

  /**
   * Gets the content status for the given content Id and user Id.
   * 
   * Note: there may not been a content status found for the given
   * content id in the data for the given user.
   * 
   * @param contentId
   * @param userId
   * @return content status if found, else an empty content status object
   *         for the given content id.
   */
  public ContentStatus getContentStatus(Id contentId, Id userId)
  {
    ContentStatus result = null;
    Map<Id, ContentStatus> userStatusMap = _userContentStatusMap.get(userId);
    if(userStatusMap != null)
      result = userStatusMap.get(contentId);

    // Callers never get null: a missing user map or a missing entry both yield a fresh
    // ContentStatus carrying only the content Id. It is not stored, so each call creates a new
    // one.
    if(result == null)
    {
      // Create an empty content status.
      result = new ContentStatus();
      result.setContentId(contentId);
    }

    return result;
  }

  /**
   * Adds a StaffInfo object to this map
   * 
   * @param staffInfo
   */
  public void addStaffInfo(StaffInfo staffInfo)
  {
    // Keyed by the StaffInfo's own Id; an entry with a duplicate Id replaces the earlier one.
    _staffInfoMap.put(staffInfo.getId(), staffInfo);
  }

  /**
   * Gets staff info with the given Id from this map. StaffInfo
   * object might not exist in the map so null could be returned.
   * 
   * @param staffInfoId Id of the desired StaffInfo
   * @return staffInfo if exists else null.
   */
  public StaffInfo getStaffInfo(Id staffInfoId)
  {
    return _staffInfoMap.get(staffInfoId);
  }

  /** 
   * Gets the staff info map containing all of the staff info for a course.
   * 
   * @return
   */
  public Map<Id, StaffInfo> getStaffInfoMap()
  {
    return _staffInfoMap;
  }

  /**
   * Returns true if the staff info with the given Id is available to view in the course map.
   *
   * @param staffInfoId
   * @return
   */
  public boolean isStaffInfoAvailable(Id staffInfoId) 
  {
    try {
      // A null from the lookup, for an unknown Id, is passed on to the check unchanged.
      return MapItemUtil.isStaffInfoAvailable(_staffInfoMap.get(staffInfoId), _staffInfoMap);
    } catch (PersistenceException pe) {
      // A persistence error counts as not available, so the item is hidden instead of the error
      // reaching the caller.
      return false;
    }
  }

  /**
   * Did this CourseMapData contain the entire map?
   * 
   * @return
   */
  public boolean isContainsEntireMap()
  {
    // False until setContainsEntireMap(true) is called, because the field defaults to false.
    return _containsEntireMap;
  }

  /**
   * Sets whether or not this CourseMapData object contains the entire map.
   * 
   * @param containsEntireMap       
   */
  public void setContainsEntireMap(boolean containsEntireMap)
  {
    _containsEntireMap = containsEntireMap;
  }
  
  /**
   * @return Returns whether the module page is enabled for the course
   */
  public boolean isModulePageEnabled()
  {
    return _isModulePageEnabled;
  }
  
  /**
   * Sets whether the module page is enabled for the course
   * @param isModulePageEnabled
   */
  public void setModulePageEnabled(boolean isModulePageEnabled)
  {
    _isModulePageEnabled = isModulePageEnabled;
  }
  
  
  /**
   * @return the course
   */
  public Course getCourse()
  {
    return _course;
  }

  
  /**
   * The root staffInfo for this course
   * 
   * @return the rootStaffInfo
   */
  public StaffInfo getRootStaffInfo()
  {
    return _rootStaffInfo;
  }

  
  /**
   * Sets the root staffInfo for this course. Also adds the rootStaffInfo
   * to the staffInfoMap.
   * 
   * @param rootStaffInfo the rootStaffInfo to set
   */
  public void setRootStaffInfo(StaffInfo rootStaffInfo)
  {
    _rootStaffInfo = rootStaffInfo;
    // The root is also put in the staff info map so lookups by its Id find it; calling this again
    // leaves the earlier root in the map.
    addStaffInfo(rootStaffInfo);
  }


  /**
   * Returns a list of course TOCs for this course.
   * 
   * @return the courseTocs
   */
  public List<CourseToc> getCourseTocs()
  {
    // Null until setCourseTocs is called; the same applies to the forum, collab session, group and
    // blog lists.
    return _courseTocs;
  }


  
  /**
   * Sets the list of course TOCs for this course.
   * 
   * @param courseTocs the courseTocs to set
   */
  public void setCourseTocs(List<CourseToc> courseTocs)
  {
    _courseTocs = courseTocs;
  }


  /**
   * List of forums for this course
   * 
   * @return the forums
   */
  public List<Forum> getForums()
  {
    return _forums;
  }

  
  /**
   * Sets the list of forums for this course
   * 
   * @param forums the forums to set
   */
  public void setForums(List<Forum> forums)
  {
    _forums = forums;
  }


  /**
   * Returns a list of collabsession for this course.
   * 
   * @return the collabSession
   */
  public List<CollabSession> getCollabSessions()
  {
    return _collabSessions;
  }

  
  /** 
   * Sets the list of collabsessions for this course
   * 
   * @param collabSession the collabSession to set
   */
  public void setCollabSessions(List<CollabSession> collabSession)
  {
    _collabSessions = collabSession;
  }
  
  
  /**
   * @return groups
   */
  public List<Group> getGroups()
  {
    return _groups;
  }
  
  
  /**
   * Sets the list of groups
   * 
   * @param groups the groups
   */
  public void setGroups(List<Group> groups)
  {
    _groups = groups;
  }

  
  /**
   * @return the blogs
   */
  public List<Blog> getBlogs()
  {
    return _blogs;
  }

  
  /**
   * @param blogs the blogs to set
   */
  public void setBlogs(List<Blog> blogs)
  {
    _blogs = blogs;
  }



  /**
   * Does the map for this course contain the entire map?
   */
  private boolean _containsEntireMap;
  
  /**
   * True if the module page is enabled for the course
   */
  private boolean _isModulePageEnabled;
  
  /**
   * The course associated with this CourseMapData object
   */
  private final Course _course;

  /**
   * Map of contents
   */
  private final Map<Id, Content> _contentMap;

  /**
   * Map of staff information
   */
  private final Map<Id, StaffInfo> _staffInfoMap;
  
  /**
   * Root staffinfo
   */
  private StaffInfo _rootStaffInfo;
  
  /**
   * List of course TOCs for this course map.
   */
  private List<CourseToc> _courseTocs;
  
  /**
   * List of forums for this course
   */
  private List<Forum> _forums;
  
  /**
   * List of collab sessions for this course
   */
  private List<CollabSession> _collabSessions;

  /**
   * List of groups for this course
   */
  private List<Group> _groups;
  
  /**
   * List of blogs for this course
   */
  private List<Blog> _blogs;
  
  /**
   * Map of user contents and content status.
   */
  private final Map<Id, Map<Id, ContentStatus>> _userContentStatusMap;



  
  
}
