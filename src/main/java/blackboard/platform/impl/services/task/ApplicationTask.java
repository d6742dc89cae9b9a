package blackboard.platform.impl.services.task;

import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.PlatformUtil;
import blackboard.util.StringUtil;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;

import com.xythos.exec.Exec;
import com.xythos.exec.ExecFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A simple class used to interface with external applications.  This covers a lot of common needs.
 * 
 * Execution goes through SingletonManager as a SingletonOperation.
 */
public class ApplicationTask extends BbTimerTask implements SingletonOperation
{
  /**
   * What you set in the taskqueue:
   *  <task classname="blackboard.platform.impl.services.task.ApplicationTask">
   *    <property name="command-line.0" value="/opt/ls/bin/clamdscan"/>
   *    <property name="command-line.1" value="--fdpass"/>
   *    <property name="command-line.2" value="--multiscan"/>
   *    <property name="command-line.3" value="/bb/data/purgeable"/>
   *  </task>
   */
  private static final String CMD_LINE            = "command-line";
  /**
   * Optional property naming the file that receives the command's standard output.
   */
  private static final String CMD_LINE_OUTPUTFILE = CMD_LINE + ".output";
  
  protected Properties _taskProps;
  protected List<String> _commandLine;
  private String _commandOutputFile;
  private String _lockId;
  private int _delayInterval;

  


  @Override
  public void init(final TaskDescriptor td)
  {
    _taskProps = td.getTaskProperties();
    // The command line is built once here, so property changes after init are not picked up.
    _commandLine = buildCommandLine();
    _commandOutputFile = _taskProps.getProperty(CMD_LINE_OUTPUTFILE);
    _lockId = td.getKey();
    
    // Throws a NullPointerException if the descriptor has no period, since getPeriod is unboxed
    // here.
    _delayInterval = td.getPeriod().intValue();
  }

  /**
   * Allows for an arbitrary command-line be specified via property names.
   */
  private List<String> buildCommandLine()
  {
    List<String> command = new ArrayList<String>();
    String arg;
    // Arguments are read from command-line.0 upward and stop at the first missing index, so a gap
    // such as 0, 1, 3 drops argument 3 and everything after it.
    int i = 0;
    do
    {
      arg = _taskProps.getProperty(CMD_LINE + "." + i);
      if (arg != null)
      {
        command.add(arg);
      }
      i++;
     
    }
    while (arg != null);
    return command;
  }
  

  @Override
  public int getInterval()
  {
    return _delayInterval;
  }


  public String getLockId()
  {
    return _lockId;
  }
    
  
  @Override
  public void run()
  {
    // SingletonManager decides whether execute runs; the lock id is the task key.
    SingletonManager.execute(this);
  }

  
  public void execute() throws Exception
  {
    try
    {
      // The command runs on this thread, so the singleton lock is held for the whole run.
      new TaskThread(_commandLine).run();
    }
    catch (Throwable t)
    {
      LogServiceFactory.getInstance().logError(getClass().getName(), t);
    }
  }
  
  /**
   * Runs the configured command line.
   */
  protected class TaskThread implements Runnable
  {

    private final List<String> _taskCommandLine;
    
    public TaskThread(List<String> commandLine)
    {
      // work on a copy so the configured command line is not modified between runs
      _taskCommandLine = new ArrayList<String>(commandLine);
    }
    
    public void run()
    {
      try
      {
        boolean waitForResult = isWaitForResult();
        String[] commandArray = buildCommandArray(waitForResult);
        String commandForLog = StringUtil.join(commandArray, " ");
        LogServiceFactory.getInstance().logInfo("Executing application task: { " + commandForLog + " }");
        Exec exec = ExecFactory.create(commandArray);
        // The command is always awaited, so the singleton lock is held until it ends; standard
        // output is written to the output file below only when waitForResult is set.
        exec.run(true);

        if (waitForResult)
        {
          FileUtil.writeStringToFile(exec.getStdOut(), new File(_commandOutputFile));
        }
      }
      catch (Throwable t)
      {
        LogServiceFactory.getInstance().logError("Task failure.", t);
      }
    }

    private boolean isWaitForResult()
    {
      // On Windows the output is never captured, so it goes through the shell redirect instead.
      if (PlatformUtil.osIsWindows()) { return false; /* no support for now */}
      return null != _commandOutputFile;
    }

    private String[] buildCommandArray(boolean waitForResult)
    {
      // This only happens on Windows with an output file set, because elsewhere an output file
      // implies waiting; the "> file" tokens are appended to the copy for this run only.
      if (_commandOutputFile != null && !waitForResult)
      {
        // setup the command to dump output into another file for us
        _taskCommandLine.add(">");
        _taskCommandLine.add(_commandOutputFile);
      }
      return _taskCommandLine.toArray( new String[_taskCommandLine.size()]);
    }
  }

}
