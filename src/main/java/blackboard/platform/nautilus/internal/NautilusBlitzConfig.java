package blackboard.platform.nautilus.internal;

import blackboard.util.ILoggerFactory;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.io.Serializable;
import java.util.Set;

/**
 * Used to configure Nautilus Blitz tasks.
 * 
 */
public class NautilusBlitzConfig implements Serializable
{
  private static final long serialVersionUID = 4484855369623973313L;

  /**
   * Exactly one of the course id or the course id set is filled by each constructor; the other
   * stays null until read.
   */
  private String _courseId;
  private Set<String> _courseIdsSet;
  private final String _blitzDataType;
  /**
   * Left null by the constructor that takes a set of course ids.
   */
  private String _hostName;
  private String _sourceName;
  private boolean _isCommandLineRequest = false;
  private ILoggerFactory _loggerFactory;
  private String _taskTitle;
  private String _taskId;


  /**
   * Constructor for creating config for blitz task.
   * 
   * @param courseId
   *          - The course id to execute blitz on.
   * @param blitzDataType
   *          - The data type this blitz will be blitz'ing.
   */
  public NautilusBlitzConfig(String courseId, String blitzDataType, String hostName, String sourceName, boolean isCommandLineRequest)
  {
    this._courseId = courseId;
    this._blitzDataType = blitzDataType;
    this._hostName = hostName;
    this._sourceName = sourceName;
    this._isCommandLineRequest = isCommandLineRequest;
  }

  /**
   * Constructor for creating config for blitz task.
   * 
   * @param courseIdsSet
   *          - The set of course ids to blitz on.
   * @param blitzDataType
   *          - The data type this blitz will be blitz'ing.
   */
  public NautilusBlitzConfig(Set<String> courseIdsSet, String blitzDataType, String sourceName, boolean isCommandLineRequest)
  {
    // No host name is taken here; set it later if needed.
    this._courseIdsSet = courseIdsSet;
    this._blitzDataType = blitzDataType;
    this._sourceName = sourceName;
    this._isCommandLineRequest = isCommandLineRequest;
  }
  
  /**
   * @return the _hostName
   */
  public String getHostName()
  {
    return _hostName;
  }

  /**
   * @param hostName The host name to set.
   */
  public void setHostName(String hostName)
  {
    this._hostName = hostName;
  }

  /**
   * @return the isCommandLineRequest
   */
  public boolean getIsCommandLineRequest()
  {
    return _isCommandLineRequest;
  }

  /**
   * @param isCommandLineRequest
   *          The isCommandLineRequest to set.
   */
  public void setIsCommandLineRequest(boolean isCommandLineRequest)
  {
    this._isCommandLineRequest = isCommandLineRequest;
  }

  /**
   * @return the _sourceName
   */
  public String getSourceName()
  {
    return _sourceName;
  }

  /**
   * @param sourceName The source name to set.
   */
  public void setSourceName(String sourceName)
  {
    this._sourceName = sourceName;
  }

  /**
   * @return the loggerFactory
   */
  public ILoggerFactory getLoggerFactory()
  {
    return _loggerFactory;
  }

  /**
   * @param loggerFactory
   *          The loggerFactory to set.
   */
  public void setLoggerFactory(ILoggerFactory loggerFactory)
  {
    this._loggerFactory = loggerFactory;
  }

  /**
   * @return the blitzDataType
   */
  public String getBlitzDataType()
  {
    return _blitzDataType;
  }

  /**
   * @return the courseId
   */
  public String getCourseId()
  {
    // without an explicit courseId, fall back to the only entry of the course ids set, if it has exactly one.
    if(StringUtil.isEmpty(_courseId) && _courseIdsSet != null && _courseIdsSet.size() == 1)
    {
      _courseId = _courseIdsSet.iterator().next();      
    }
    return _courseId;
  }

  /**
   * @return the set of course ids
   */
  public Set<String> getCourseIdsSet()
  {
    return _courseIdsSet;
  }

  /**
   * @return the string containing the courseId or the set of course ids
   */
  public String getAllCourseIds()
  {
    // With more than one course id in the set the set's toString form is returned, such as "[_1_1,
    // _2_1]"; with zero or one the plain course id is returned.
    String idString = getCourseId();
    // if number of course ids is greater than 1
    if(_courseIdsSet != null && _courseIdsSet.size() > 1)
    {
      idString = _courseIdsSet.toString();
    }    
    return idString;
  }
  
  /**
   * @return the taskTitle
   */
  public String getTaskTitle()
  {
    return _taskTitle;
  }

  /**
   * @param taskTitle
   *          the taskTitle to set
   */
  public void setTaskTitle(String taskTitle)
  {
    this._taskTitle = taskTitle;
  }

  /**
   * @return the taskId
   */
  public String getTaskId()
  {
    // A task id is generated lazily on first read and kept, so repeated reads return the same id
    // unless it is replaced through the setter.
    if (StringUtil.isEmpty(_taskId))
    {
      _taskId = UuidFactory.createUuid();
    }
    return _taskId;
  }

  /**
   * @param taskId the taskId to set
   */
  public void setTaskId(String taskId)
  {
    this._taskId = taskId;
  }
}
