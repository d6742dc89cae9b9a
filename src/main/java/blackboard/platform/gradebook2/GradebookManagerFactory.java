/*
 * Builds two GradebookManager instances once, when the class loads. Each is a
 * GradebookManagerFacade, one constructed with true and one with false, wrapped by
 * TransactionInterfaceFactory. The GradeManager getters return these same two objects, typed as
 * the parent interface.
 */
package blackboard.platform.gradebook2;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.gradebook2.impl.GradebookManagerFacade;

/**
 * Exposes Manager interface.
 */
public class GradebookManagerFactory
{
  private static final GradebookManager _manager = TransactionInterfaceFactory.getInstance(
      GradebookManager.class, new GradebookManagerFacade(true));

  private static final GradebookManager _managerNoSec = TransactionInterfaceFactory.getInstance(
      GradebookManager.class, new GradebookManagerFacade(false)); 
    

  public static GradebookManager getInstance()
  {
    return _manager;
  }
  
  public static GradebookManager getInstanceWithoutSecurityCheck()
  {
    return _managerNoSec;
  }
  
  public static GradeManager getGradeManager(){
	  return _manager;
  }
  
  public static GradeManager getGradeManagerWithoutSecurityCheck(){
	  return _managerNoSec;	  		  
  }
  
}
