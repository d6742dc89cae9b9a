/*
 * Abstract Thread that is also a Callable whose call, supplied by subclasses, returns a
 * ProcessingRequestResponseWrapper. Callers store an id, that wrapper, a forward and an argument
 * map on the task. setContext then passes the wrapper's user context ids to the ContextManager and
 * returns the Context it produces.
 */
package blackboard.platform.impl.services.task;

import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.servlet.processing.ProcessingRequestResponseWrapper;

import java.util.Map;
import java.util.concurrent.Callable;

public abstract class AsyncTask extends Thread implements Callable<ProcessingRequestResponseWrapper>
{
  private String _taskId;
  private ProcessingRequestResponseWrapper _wrapper;
  private String _newForward;

  private Map<String, Object> callMethodArgs = null;

  public AsyncTask()
  {
    // The thread keeps this generic name until setTaskId renames it.
    super("AsyncTask");
  }

  /**
   * ASYNC ONLY: Generally represents the task in which to be done.
   */
  public abstract ProcessingRequestResponseWrapper call() throws Exception;
  
  public void setTaskId(final String id)
  {
    // The id is folded into the thread name, e.g. id 42 gives AsyncTask: 42.
    this.setName("AsyncTask: " + id);
    _taskId = id;
  }

  public String getTaskId()
  {
    return _taskId;
  }

  
  public ProcessingRequestResponseWrapper getWrapper()
  {
    return _wrapper;
  }
  
  public void setWrapper(ProcessingRequestResponseWrapper wrapperIn)
  {
    _wrapper = wrapperIn;
  }

  
  public String getNewForward()
  {
    return _newForward;
  }
  
  public void setNewForward(String fwd)
  {
    _newForward = fwd;
  }
  
  public Context setContext() throws Exception
  {
    ContextManager     ctxMgr     = null;
    try
    {
      ctxMgr = ContextManagerFactory.getInstance();  
    }
    catch (final Exception e)
    {
      // A factory failure is rethrown unchecked.
      throw new RuntimeException(e);
    }
    
    // Requires setWrapper to have been called first; the wrapper's user context supplies the host,
    // course, user, group and content ids.
    Context ctx = getWrapper().getUserCtx();

    Context returnCtx = 
      ctxMgr.setContext(ctx.getVirtualHost().getId(),
                        ctx.getCourseId(),
                        ctx.getUserId(),
                        ctx.getGroupId(),
                        ctx.getContentId()
                       );
    
    return returnCtx;
  }

  public Map<String, Object> getCallMethodArgs()
  {
    return callMethodArgs;
  }

  public void setCallMethodArgs(final Map<String, Object> callMethodArgs)
  {
    this.callMethodArgs = callMethodArgs;
  }

  public String getStatusMessage()
  {
    return null;
  }
 
}
