package blackboard.platform.impl.services.task;

import blackboard.base.InitializationException;
import blackboard.data.registry.AdminSystemRegistryEntry;
import blackboard.db.BbDatabase;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.AdminSystemRegistryEntryDbLoader;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.monitor.impl.MonitorUtil;
import blackboard.platform.monitor.task.TaskMonitorServiceFactory;
import blackboard.platform.monitor.task.impl.TaskMonitorImpl;
import blackboard.util.CalendarUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * This service parses an XML file listing java.util.TimerTask implementations.
 * Within an XML file, each "entry" describes a TimerTask. A new TimerTask
 * instance is created from the entry, and its run method serves as the
 * "task-to-be-run".
 * 
 * An entry specifies five metrics about its TimerTask instance:
 * <ul>
 * <li>key: a unique identifier to correspond to this task
 * <li>className: the implementing class for the TimerTask interface
 * <li>delay: an integer to specify how long to wait between the application
 * server startup and the first execution time
 * <li>period: an integer to specify the number of milliseconds between
 * successive executions
 * <li>calendar: a date to denote the precise moment when a task should first
 * run (this attribute takes the place of the delay for a task)
 * </ul>
 * 
 * <h3>Key Attribute</h3>
 * Every task's last start and completion times are recorded under its key.
 * getLastStartedByKey returns the Calendar of the most recent start of the
 * task, and getLastCompletedByKey the Calendar of its most recent finish.
 * 
 */

public class TaskManagerService implements CorePlatformService, SingletonService
{
  public static final String SYSTEM_REGISTERED_DELAY = "db.registered.delay";
  public static final String SYSTEM_REGISTERED_PERIOD = "db.registered.period";  
  public static final String XML_REGISTERED_DELAY = "xml.registered.delay";
  public static final String XML_REGISTERED_PERIOD = "xml.registered.period";

  private static Map<String, Timer> _timerByKey;
  private static Map<String, Calendar> _lastStartedByKey;
  private static Map<String, Calendar> _lastCompletedByKey;
  private static Calendar _serviceStarted;
  private Map<String, TaskDescriptor> _taskTable;

  /**
   * @see blackboard.platform.CorePlatformService#serviceInit(blackboard.platform.config.ConfigurationService)
   */
  public void serviceInit(ConfigurationService config)
      throws InitializationException
  {
    // All maps are recreated on each init; the timers, start and completion maps are static and
    // shared by every instance.
    _taskTable = new Hashtable<String, TaskDescriptor>();
    _timerByKey = new HashMap<String, Timer>();
    _lastStartedByKey = new HashMap<String, Calendar>();
    _lastCompletedByKey = new HashMap<String, Calendar>();
    _serviceStarted = Calendar.getInstance();

    File
        taskConfig =
            config.getConfiguredFile(
                "blackboard.service.taskmanager.param.config", true);
    Vector<TaskDescriptor> v = TaskDescriptor.parseConfigFile(taskConfig);

    try
    {
      registerTimerTasks(v);
    }
    catch (TaskException exc)
    {
      throw new InitializationException(
          "Failed to initialize TaskManagerService.", exc);
    }
  }

  private void registerTimerTasks(Vector<TaskDescriptor> taskList)
      throws TaskException
  {
    Enumeration<TaskDescriptor> tasks = taskList.elements();
    while (tasks.hasMoreElements())
    {
      registerTask(tasks.nextElement());
    }
  }
  
  /**
   * Register a TaskDescriptor.  Then, the task will be started.
   * @param t A TaskDescriptor.
   * @throws TaskException
   */
  public void registerTask(TaskDescriptor t) throws TaskException
  {
    // Only this key is protected from re-registration; any other duplicate key replaces its table
    // entry and gets a second TimerTask on the same Timer.
    if((t.getKey().equals("bb.portal.emailnotification")) && (_taskTable.containsKey(t.getKey())))
    {
    	//already a task registered for this...
    }else{

		_taskTable.put(t.getKey(), t);
		try
		{
			// check the properties for any db system registry key settings
			Properties props = t.getTaskProperties();
			// Database registry settings take priority, and the XML-registered settings are read
			// only when neither database key is present.
			if(props.containsKey(TaskManagerService.SYSTEM_REGISTERED_DELAY) || props.containsKey(TaskManagerService.SYSTEM_REGISTERED_PERIOD))
			{
				// adjust from the system registry
				reviewDbScheduleProperties(t);
			}
			else if(props.containsKey(TaskManagerService.XML_REGISTERED_DELAY) || props.containsKey(TaskManagerService.XML_REGISTERED_PERIOD))  
			{
				reviewXmlScheduleProperties(t);
			}
			// The proxy records start and completion times under the task key around each run.
			TimerTask task = new TimerTaskProxy(t.getTimerTask(), t);
			scheduleTask(t, task);
		}
		catch (Exception exc)
		{
			throw new TaskException(exc);
		}
    }
  }

  
  private void reviewDbScheduleProperties(TaskDescriptor td) throws PersistenceException
  {
    DatabaseContainer container = DatabaseContainer.getNamedInstance(BbDatabase.getAdminInstanceName());
    BbPersistenceManager dbPm = null;
    try
    {
      dbPm = BbPersistenceManager.getInstance(container);
    }
    catch (InitializationException ie)
    {
      throw new PersistenceException("Failed to retrieve PersistenceManager", ie);
    }
    AdminSystemRegistryEntryDbLoader loader = (AdminSystemRegistryEntryDbLoader) dbPm.getLoader("AdminSystemRegistryEntryDbLoader");
    Properties props = td.getTaskProperties();
    AdminSystemRegistryEntry entry = null;
    String value = null;
    
    // period is in hours
    if(props.containsKey(TaskManagerService.SYSTEM_REGISTERED_PERIOD))
    {
      value = props.getProperty(TaskManagerService.SYSTEM_REGISTERED_PERIOD);
      // The property holds a registry key, not the value itself; the value is looked up from the
      // admin registry.
      entry = loader.loadByKey(value);
      value = entry.getValue();
      if( StringUtil.isEmpty(value))
      {
        td.setPeriod(null);
      }
      else
      {
        // value from system registry is in hours, change to mills
        td.setPeriod((Long.parseLong(value)) * 60 * 60 * 1000);
      }
      
    }
    
    // delay is in a time format like H:mm
    // so we should schedule the task for this exact time for the next "period"
    if(props.containsKey(TaskManagerService.SYSTEM_REGISTERED_DELAY))
    {
      value = props.getProperty(TaskManagerService.SYSTEM_REGISTERED_DELAY);
      entry = loader.loadByKey(value);
      value = entry.getValue();
      if( StringUtil.isEmpty(value))
      {
        td.setDelay(null);
      }
      else
      {
        final Calendar now = Calendar.getInstance();
        final Calendar cal = CalendarUtil.stringToCalendar(value, "H:mm");
        // we only care about hours and minutes, so set the other items to current
        cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, now.get(Calendar.MONTH));
        cal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
        // "add" the period as days to the calendar
        Integer days = td.getPeriod() == null ? 0 : (int)(td.getPeriod() / 1000 / 60 / 60 / 24);
        cal.add(Calendar.DAY_OF_YEAR, days);
        td.setCalendar(cal);
      }
      
    }
    
  }
  
  private void reviewXmlScheduleProperties(TaskDescriptor td)
  {
    Properties props = td.getTaskProperties();
    String value = null;
    
    // period is in hours
    if(props.containsKey(TaskManagerService.XML_REGISTERED_PERIOD))
    {
      value = props.getProperty(TaskManagerService.XML_REGISTERED_PERIOD);
      // Hours to milliseconds, e.g. 24 becomes 86,400,000.
      if( value == null || value.length() == 0) td.setPeriod(null);
      else
      {
        // value from xml registry is in hours, change to mills
        td.setPeriod((Long.parseLong(value)) * 60 * 60 * 1000);
      }
    }
    
    // delay is in a time format like H:mm
    // so we should schedule the task for this exact time for the next "period"
    if(props.containsKey(TaskManagerService.XML_REGISTERED_DELAY))
    {
      value = props.getProperty(TaskManagerService.XML_REGISTERED_DELAY);
      if( value == null || value.length() == 0) 
      {
        td.setDelay(null);
      }
      else
      {
        final Calendar now = Calendar.getInstance();
        final Calendar cal = CalendarUtil.stringToCalendar(value, "H:mm");
        // we only care about hours and minutes, so set the other items to current
        cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, now.get(Calendar.MONTH));
        cal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
        // "add" the period as days to the calendar
        Integer days = td.getPeriod() == null ? 0 : (int)(td.getPeriod() / 1000 / 60 / 60 / 24);
        cal.add(Calendar.DAY_OF_YEAR, days);
        td.setCalendar(cal);
      }
      
    }
    
  }
  

  /**
   * Place the TaskDescriptor on a Timer (based on its key).
   * 
   * @param td
   *          The TaskDescriptor.
   */
  private void scheduleTask(TaskDescriptor td, TimerTask task)
  {
    // special case check, option to prevent specific tasks from scheduling
    if( td.getPeriod() != null && td.getPeriod() < 0 ) return;
    
    Timer timer = getTimerByKey(td.getKey());

    // A calendar wins over the delay; with no period the task runs once.
    if (td.getCalendar() != null && td.getPeriod() == null)
    {
      timer.schedule(task, td.getCalendar().getTime());
    }
    else if (td.getCalendar() != null && td.getPeriod() != null)
    {
      timer.schedule(task, td.getCalendar().getTime(), td.getPeriod().longValue());
    }
    else if (td.getPeriod() == null) // interpret delay as a lack of a period (run only once)
    {
      // A null delay, from an empty registry value, schedules the task without delay.
      timer.schedule(task, td.getDelay() == null ? 0L : td.getDelay().longValue());
    }
    else //delay and period
    {
      timer.schedule(task, td.getDelay() == null ? 0L : td.getDelay().longValue(), td.getPeriod().longValue());
    }
  }

 
  /*
   * Returns the Timer for the given key, creating a daemon Timer if none
   * exists yet.
   */
  private Timer getTimerByKey(String key)
  {
    Timer timer = _timerByKey.get(key);
    if (timer == null)
    {
      // Each key gets its own daemon timer thread, so a long task delays only later runs of that
      // same key.
      timer = new Timer("bb-tasks: " + key, true);
      _timerByKey.put(key, timer);
    }
    return timer;
  }

  /**
   * @see blackboard.platform.SingletonService#getServiceInterface()
   */
  public Class<?> getServiceInterface()
  {
    return TaskManagerService.class;
  }

  /**
   * @see blackboard.platform.CorePlatformService#serviceShutdown()
   */
  public void serviceShutdown()
  {
    Iterator<Timer> itr = _timerByKey.values().iterator();
    while (itr.hasNext())
    {
      Timer timer = itr.next();
      // Cancelling a Timer discards its scheduled tasks; threads that tasks have already started
      // keep running.
      timer.cancel();
    }
    
    MonitorUtil.closeMonitor(TimerTaskProxy.getMonitor(), TaskMonitorServiceFactory.getInstance());
  }

  /**
   * @see blackboard.platform.CorePlatformService#serviceStartup()
   */
  public void serviceStartup()
  {
    // nothing to do
  }

  /**
   * Returns a Calendar representing the last time the task represented
   * uniquely by the key was started.
   * @param key The key of a task, as specified in the TaskDescriptor's own
   *            key attribute.
   * @return A Calendar with the date of a task's last-started time.
   */
  public Calendar getLastStartedByKey(String key)
  {
    return _lastStartedByKey.get(key);
  }

  /**
   * Returns a Calendar representing the last time the task represented
   * uniquely by the key finished its run.
   * @param key The key of a task, as specified in the TaskDescriptor's own
   *            key attribute.
   * @return A Calendar with the date of a task's last-completed time.
   */
  public Calendar getLastCompletedByKey(String key)
  {
    return _lastCompletedByKey.get(key);
  }

  /**
   * Returns a Calendar representing the last basic service startup.
   * @return A Calendar with the date of the TaskManagerService's last basic
   *         service startup.
   */
  public Calendar getServiceStarted()
  {
    return _serviceStarted;
  }

  /**
   * Returns a Collection of TaskDescriptor instances corresponding to the
   * tasks registered.
   * @return A Collection containing TaskDescriptor instances.
   */
  public Collection<TaskDescriptor> getRegisteredTasks()
  {
    return _taskTable.values();
  }
  

  public boolean forceRunTask(String taskName) {
	  Collection<TaskDescriptor> tasks = getRegisteredTasks();
	  for(TaskDescriptor task: tasks) {
		  if(task.getKey().equals(taskName)) {
			  try {
				  // Runs the cached task instance directly, without the proxy, so no start or
				  // completion time is recorded and no monitor event is sent.
				  new Thread(task.getTimerTask(), "TaskDescriptor for " + taskName).start();
				  return true;
			  } catch (TaskException e) {
				  e.printStackTrace();
			  }
		  }
	  }
	  return false;
  }

  /*
   * Internal proxy class for wrapping jobs with start/completion tracking.
   */
  private static class TimerTaskProxy extends TimerTask
  {
    private final TimerTask _task;
    private final TaskDescriptor _td;

    /**
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
      long startTime = System.currentTimeMillis();
      
      try
      {
        // Written from the timer threads of different keys into a plain HashMap, which has no
        // synchronization.
        _lastStartedByKey.put(_td.getKey(), Calendar.getInstance());
        _monitor.handleSystemTaskStarted(_td.getKey());
        _task.run();
      }
      catch (Throwable t)
      {
        LogServiceFactory.getInstance().logError("Task failed", t);
      }
      finally
      {
        // Completion is recorded even when the task throws.
        _lastCompletedByKey.put(_td.getKey(), Calendar.getInstance());
        _monitor.handleSystemTaskCompleted(_td.getKey(), startTime);
      }
    }

    static public TaskMonitorImpl getMonitor() {return _monitor;}
    
    static private TaskMonitorImpl _monitor = null;
    private TimerTaskProxy(TimerTask task, TaskDescriptor td)
    {
      _task = task;
      _td = td;

      // The monitor is static, created lazily by the first proxy and shared by all proxies.
      if(null == _monitor)
      {
        _monitor = new TaskMonitorImpl();
      }
    }
  }
}
