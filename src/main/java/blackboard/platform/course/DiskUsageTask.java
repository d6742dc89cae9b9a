package blackboard.platform.course;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.registry.CourseRegistryEntry;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.registry.CourseRegistryEntryDbLoader;
import blackboard.persist.registry.CourseRegistryEntryDbPersister;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.singleton.SingletonTimerTask;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

/**
 * Scheduled task that calculates disk space usage for courses that have been
 * active within a configurable number of days.
 */
public class DiskUsageTask extends SingletonTimerTask
{

  private static final String ACTIVE_DAYS = "active-days";
  
  /**
   * The lock id lets SingletonTimerTask keep one running instance of this task under this id.
   */
  private static final String LOCK_ID = "bb.disk.usage.task";
  
  private Log _log = null;
  /**
   * The default is 30 days. It is kept when the "active-days" property is missing or does not
   * parse as an integer.
   */
  private int _activeDays = 30;  
  
  
  public DiskUsageTask()
  {
    super(LOCK_ID);
  }

  
  /**
   * @see blackboard.platform.impl.services.task.BbTask#init(blackboard.platform.impl.services.task.TaskDescriptor)
   */
  public void init(TaskDescriptor td)
  {
    super.init(td);
    _log = LogServiceFactory.getInstance().getDefaultLog();
    
    Properties props = td.getTaskProperties();
    if(props.containsKey(ACTIVE_DAYS))
    {
      try
      {
        // A cast is used because the property is expected to be a String. Negative or zero values
        // are not rejected.
        _activeDays = Integer.parseInt((String)props.get(ACTIVE_DAYS));
      }
      catch(NumberFormatException e)
      {
        _log.logWarning("Invalid setting for " + ACTIVE_DAYS + "; using " + _activeDays + " instead");
      }
    }
  }

  
  /**
   * @see blackboard.util.singleton.SingletonTimerTask#execute()
   */
  public void execute() throws Exception
  {
    BbPersistenceManager pm =  PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    ActiveCourseSelectQuery query = new ActiveCourseSelectQuery();
    // The query fills its map during runDbQuery, so getActiveCourses is empty until the query has
    // run.
    pm.runDbQuery(query);
    Map<String, Integer> courses = query.getActiveCourses();
    
    long total = 0L;
    for(Entry<String,Integer> course : courses.entrySet())
    {
       total += calculateDiskUsage(course.getKey(), course.getValue());
    }
    // The total is logged in whole kilobytes using integer division. For example, 1536 bytes logs
    // as 1 kb.
    _log.logDebug("DiskUsageTask: Total course disk usage: " + (total / 1024) + " kb");
  }

  /**
   * Calculates the disk space used for the specified course
   * 
   * @param courseId String courseId value (ie BB12345)
   * @param coursePk1 Pk1 used to identify the course in the database
   */
  private long calculateDiskUsage(String courseId, Integer coursePk1)
  {
    long size = 0L;
    
    FileSystemService fss = FileSystemServiceFactory.getInstance();

    try
    {
      // Pull up file system manager for Courses area
      CourseFileManager fMgr = (CourseFileManager)fss.getFileManager(Course.DATA_TYPE);
      
      // The size is computed from the course's root directory on disk, not from database records.
      File courseDir = fMgr.getRootDirectory(courseId);
      
      size = getDirectorySize(courseDir);
      
      _log.logDebug("DiskUsageTask: Course " + courseId + " disk usage " + (size / 1024) + " kb");
    
      // Store the usage information in the course registry
      Id id = Id.generateId(Course.DATA_TYPE, coursePk1);
      CourseRegistryEntryDbLoader loader = CourseRegistryEntryDbLoader.Default.getInstance();
      CourseRegistryEntry cre = null;
      
      try
      {
        cre = loader.loadByKeyAndCourseId("disk_usage", id);
      }
      catch(KeyNotFoundException knf)
      {
        // When there is no "disk_usage" entry yet, a new one is created with the value "0". This
        // means a course measured at 0 bytes is never persisted.
        cre = new CourseRegistryEntry();
        cre.setCourseId(id);
        cre.setKey("disk_usage");
        cre.setValue("0");
      }
      
      String strSize = Long.toString(size);
       
      // Only persist the disk usage data if it has changed
      if(!strSize.equals(cre.getValue()))
      {
        CourseRegistryEntryDbPersister persister = CourseRegistryEntryDbPersister.Default.getInstance();
     
        cre.setValue(strSize);
        persister.persist(cre);
      }
    }
    catch(FileSystemException e)
    {
      // On a file system error nothing is logged or stored, and the course adds 0 to the total.
      return 0L;
    }
    catch(PersistenceException e)
    {
      // Persistence errors are logged, but the measured size is still returned and counted in the
      // total.
      _log.logError("Unable to update course disk usage for course " + courseId, e);
    }
    catch(ValidationException e)
    {
      _log.logError("Unable to persist new disk usage value for course " + courseId, e);
    }

    return size;
  }


  /**
   * This method recursively traverses a directory structure to count 
   * the total file system footprint.
   * 
   * @param dir File object representing the current directory
   */
  private long getDirectorySize(File dir)
  {
    long size = 0L;

    // Get the files and directories in the current path
    File[] entries = dir.listFiles();
    // listFiles returns null when the path is not a directory or cannot be read, and that case
    // counts as 0.
    if(entries == null)
    {
      return size;
    }

    for(File entry: entries)
    {
      // Sizes are summed from file lengths only. Directory entries contribute nothing themselves.
      if(entry.isDirectory())
      {
        // recursively traverse down subdirectories
        size += getDirectorySize(entry);
      }
      else if (entry.isFile())
      {
        size += entry.length();
      }
      else
      {
        _log.logWarning("DiskUsageTask: Unknown file type: " + entry);
      }
    }

    return size;
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Inner Classes
  ///////////////////////////////////////////////////////////////////////////
  
  /**
   * Retreives the Pk1 and CourseId for all courses that have been active
   * within the past x days.
   */
  private class ActiveCourseSelectQuery extends SelectQuery
  {
    private Map<String,Integer> _courses = null;
    
    public ActiveCourseSelectQuery()
    {
      _courses = new HashMap<String,Integer>();
    }
    
    /**
     * @return Map where key=course_id and value=course pk1
     */
    public Map<String,Integer> getActiveCourses()
    {
      return _courses;
    }
    
    /**
     * @see blackboard.persist.impl.DbQuery#processRow(java.sql.ResultSet)
     */
    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
       // Rows are keyed by course_id, so a repeated course_id would overwrite the pk1 from an
       // earlier row.
       _courses.put(rst.getString(1), rst.getInt(2));
    }

    /**
     * @see blackboard.persist.impl.SelectQuery#prepareStatement(java.sql.Connection)
     */
    protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("   select cm.course_id, cm.pk1");
      sql.append("     from course_main cm, activity_accumulator aa");
      // The 'SYSTEM' course is excluded from the measurement.
      sql.append("    where cm.course_id != 'SYSTEM'");
      sql.append("      and aa.course_pk1 = cm.pk1");
      // Restrict to activity within the configured number of days (bound below)
      sql.append("      and " + getDateBeforeString("timestamp"));
      // Grouping yields one row per course, however many activity rows it has.
      sql.append(" group by cm.pk1, cm.course_id");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // This binds _activeDays to the single placeholder that getDateBeforeString is expected to
      // add. Index 1 assumes it is the only parameter in the statement.
      DbUtil.setInteger(stmt, 1, _activeDays);
      
      return stmt;
    }
  }
}
