package blackboard.platform.impl.services.task;

import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract class to represent a timer task that wants to be run in the context of each individual virtual installation.
 * For each virtual installation, appliesToVI() decides whether the task is intended for it.
 * If it is intended for the given vi, runTask() is called.
 *
 */
public abstract class VISpecificTimerTask extends BbTimerTask
{
  /**
   * {@inheritDoc}
   * @see blackboard.platform.impl.services.task.BbTimerTask#init(blackboard.platform.impl.services.task.TaskDescriptor)
   */
  @Override
  public void init(TaskDescriptor td)
  {
  }

  /**
   * Iterates through all virtual installations running runTask() in each context. Ignores virtual installations excluded by appliesToVI(vi).
   * @see blackboard.platform.impl.services.task.BbTimerTask#run()
   */
  @Override
  public void run()
  {
    try
    {
      // Both managers are fetched once per run and reused for every virtual installation in the
      // loop.
      VirtualInstallationManager vMgr = VirtualInstallationManagerFactory.getInstance();
      ContextManager cMgr = ContextManagerFactory.getInstance();

      // Loop through all virtual installations
      List<VirtualInstallation> vList = vMgr.getAllVirtualInstallations();
      Iterator<VirtualInstallation> iter = vList.iterator();
      while (iter.hasNext())
      {
        VirtualInstallation vInst = iter.next();
        try
        {
          // The context is set before appliesToVI and runTask, so both see this installation's
          // context.
          cMgr.setContext(vInst);
          if (appliesToVI(vInst))
          {
            runTask();
          }
        }
        catch (Exception e)
        {
          LogServiceFactory.getInstance().logError("Error in VISpecificTimerTask for virtual installation "
                                                   + vInst.getBbUid(), e);
        }
        finally
        {
          // Released in finally so a failing installation never leaves its context bound for the
          // next one.
          cMgr.releaseContext();
        }
      }
    }
    catch (Throwable t)
    {
      // Catches Throwable so a failure in listing installations is logged rather than escaping the
      // timer thread.
      LogServiceFactory.getInstance().logError("Error in VISpecificTimerTask", t);
    }
  }

  /**
   * Returns true for classes not loaded from a "/vi/" path. A class under "/vi/<bbUid>/" matches
   * only that installation. For example, a code source ".../vi/abc/..." applies to the
   * installation with bbUid "abc" and to no other.
   */
  public boolean appliesToVI(VirtualInstallation vInst) throws PrivilegedActionException
  {
    // The code-source lookup runs inside doPrivileged so the caller's protection domain does not
    // restrict it.
    String codeSourceUrl = (String) AccessController.doPrivileged(new GetCodeSourcePrivilege(this));

    // if the timer class was loaded from a virtual installation
    if(codeSourceUrl.indexOf("/vi/") != -1)
    {
      // and this task is intended for a different virtual installation, don't run the command
      if(codeSourceUrl.indexOf("/vi/" + vInst.getBbUid() + "/") == -1)
      {
        return false;
      }
    }

    return true;
  }

  /**
   * This method should be implemented for performing the task work
   */
  public abstract void runTask();

  /**
   * Returns the code-source location of the wrapped object's runtime class as a string.
   */
  private static class GetCodeSourcePrivilege implements PrivilegedExceptionAction<Object>
  {
    private final Object _obj;

    private GetCodeSourcePrivilege(Object obj) {
      _obj = obj;
    }

    @Override
    public Object run() throws Exception
    {
      return _obj.getClass().getProtectionDomain().getCodeSource().getLocation().toString();
    }
  }
}
