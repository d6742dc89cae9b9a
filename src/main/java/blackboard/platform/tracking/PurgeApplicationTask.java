/*
 * Runs a purge command for every virtual installation on a fixed period. init reads the days to
 * keep and the purge target from the task properties, and the period from the descriptor. run
 * hands the task to SingletonManager rather than calling execute directly, and execute leads to
 * processVIExecution. That method copies the inherited command line and appends three arguments
 * for each installation. It then starts each command on its own thread and does not wait for it.
 */
package blackboard.platform.tracking;

import blackboard.platform.impl.services.task.ApplicationTask;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.StringUtil;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class is used to execute a purge application on defined interval against all Virtual Installations.
 */
public class PurgeApplicationTask extends ApplicationTask implements SingletonOperation
{
  public static final String LOCK_ID = "bb.stats.purging";

  private static final String DAYS_TO_KEEP = "days_to_keep";
  
  private static final String PURGE_TARGET = "target";
  
  private static final String DEFAULT_TARGET_VALUE = "live";
  
  /**
   * Days of data to keep, passed as the last command argument; it is 3 when the property is
   * absent.
   */
  private int _idaysToKeep;
  
  private String _purgeTarget = null;
  
  private int _delayInterval;
  
  public String getLockId()
  {
    return LOCK_ID;
  }
  
  @Override
  public void init(TaskDescriptor td)
  {
    super.init(td);  
    
    // Integer.parseInt throws NumberFormatException on a non-numeric value, so init fails instead
    // of falling back to 3.
    _idaysToKeep = Integer.parseInt(_taskProps.getProperty(DAYS_TO_KEEP, "3"));
    
    _purgeTarget = _taskProps.getProperty(PURGE_TARGET);
    // An absent or empty target becomes "live", which yields the argument "purge-live".
    if (StringUtil.isEmpty(_purgeTarget))
    {
      _purgeTarget = DEFAULT_TARGET_VALUE;
    }
    
    // The descriptor's period is stored here and returned by getInterval.
    _delayInterval = td.getPeriod().intValue();
  }

  @Override
  public int getInterval()
  {
    return _delayInterval;
  }
  
  public void run()
  {
    SingletonManager.execute(this);
  }
  
  public void execute() throws Exception
  {
    try
    {
      processVIExecution();
    } 
    catch (Throwable t) 
    {
      // Any Throwable is logged here instead of propagating out of execute.
      LogServiceFactory.getInstance().logError(getClass().getName(), t);
    }
  }
  
  /**
   * Purge each virtual installation with underlying purge command
   */
  public void processVIExecution()
  {
    VirtualInstallationManager vMgr = VirtualInstallationManagerFactory.getInstance();
    List<VirtualInstallation> viList = vMgr.getAllVirtualInstallations();
    Iterator<VirtualInstallation> iter = viList.iterator();
    while (iter.hasNext()) 
    {
      VirtualInstallation vi = iter.next();
      // The base command is copied for each installation so appended arguments do not pile up;
      // e.g. base [a] with the defaults gives [a, purge-live, <bbuid>, 3].
      List<String> command = new ArrayList<String>(_commandLine);
      // add purge target
      command.add("purge-" + _purgeTarget);
      // add virtual Installation bbuid id
      command.add(vi.getBbUid());
      // add number of days to keep
      command.add(String.valueOf(_idaysToKeep));
      
      Thread thread = new Thread(new TaskThread(command), "TaskThread for " + PurgeApplicationTask.class.getSimpleName());
      thread.start();
    }
  }
}
