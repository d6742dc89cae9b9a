/*
 * Timer task that each period asks every domain from the domain manager to recalculate its
 * collections. runTask does not do the work itself; it hands this object to SingletonManager,
 * which calls execute under the lock named by getLockId. init must run before getInterval, because
 * the interval is the descriptor's period stored there.
 */
package blackboard.platform.security.impl;

import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.impl.services.task.VISpecificTimerTask;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;

/**
 * DomainCollectionTask periodically runs and calculates the
 * collections of every domain.
 */
public class DomainCollectionTask extends VISpecificTimerTask implements SingletonOperation
{
  /**
   * Every instance returns this lock name, so only one holder does the calculation at a time.
   */
  public static final String LOCK_ID = "bb.domain.calculation";
  
  int _delayInterval;

  /**
   * @see blackboard.platform.impl.services.task.VISpecificTimerTask#init(blackboard.platform.impl.services.task.TaskDescriptor)
   */
  public void init(TaskDescriptor taskDescriptor)
  {
    super.init(taskDescriptor);
    // The period is narrowed to an int. Until this runs, getInterval returns 0.
    _delayInterval = taskDescriptor.getPeriod().intValue();
  }

  /**
   * @see blackboard.platform.impl.services.task.VISpecificTimerTask#getInterval()
   */
  public int getInterval()
  {
    return _delayInterval;
  }

  /**
   * @see blackboard.platform.impl.services.task.VISpecificTimerTask#runTask()
   */
  public void runTask()
  {
    // Make sure we're the only thread doing this work.
    SingletonManager.execute(this);
  }
  
  

  /**
   * @see blackboard.util.singleton.SingletonOperation#getLockId()
   */
  public String getLockId()
  {
    return LOCK_ID;
  }

  /**
   * @see blackboard.util.singleton.SingletonOperation#execute()
   */
  public void execute() throws Exception
  {
    runDomainUpdate();    
  }

  private void runDomainUpdate()
  {
  	DomainManager dm = DomainManagerFactory.getInstance();
  	try
  	{
  		// Domains are handled in the order the manager returns them. An exception from one domain
  		// ends the loop, so the remaining domains wait for the next run, and the failure is only
  		// logged.
  		for(Domain d : dm.getDomains())
  		{
  			d.calculateCollections();
  		}
  	}
  	catch(Exception e)
  	{
    	LogServiceFactory.getInstance().logError(
    	    "Error populating domains: could not load domains", e);
  	}
  }
}
