/*
 * Writes schema progress and error messages to an optional Logger, falling back to standard output
 * when none is set. It also times nested actions with a stack, so each stopTiming reports on the
 * most recent startTiming that has not yet been stopped.
 */
package blackboard.db.logging;

import java.util.Stack;

public class DbSchemaLogger
{
  public DbSchemaLogger() { _actionStack = new Stack<TimingData>(); }
  
  public synchronized void setDebug(boolean debug) { _debug = debug; }
  
  public synchronized Logger getLogger() { return _logger; }
  public synchronized void setLogger(Logger logger) { _logger = logger; }
  
  /**
   * With no logger set, the stack trace goes to standard output after a !! marker line.
   */
  public synchronized void logError(Throwable t) 
  { 
    if(null == _logger)
    {
      System.out.println("!!");
      t.printStackTrace(System.out);
      return;
    }
    _logger.error("!!");
    _logger.error(t); } 
  
  /**
   * Error text goes through logInfo, so it is written at info level with a !! prefix and is
   * filtered by the logger's info threshold.
   */
  public synchronized void logError(String text) { logInfo("!! " + text); }
  
  public synchronized void logDebug(String text) { if(_debug) { logInfo("    == " + text); } }
  
  public synchronized void logInfo(String text) 
  { 
    if(null != _logger) _logger.info(text); 
    else System.out.println(text);
  }
  
  /**
   * Unlike the logging methods, the timing methods are not synchronized. A stopTiming call without
   * a matching start throws EmptyStackException.
   */
  public void startTiming(String action)
  {
    _actionStack.push(new TimingData(action));
    
    logInfo("Starting:  " + action);
  }
  
  public void stopTiming()
  {
    TimingData td = _actionStack.pop();
    logInfo("Completed: " + td.getAction() + " after " + td.stop() + "ms");
  }
  
  private static class TimingData
  {
    private TimingData(String action) { _action = action; _start = System.currentTimeMillis(); }
    private String getAction() { return _action; }
    private long stop() { return System.currentTimeMillis() - _start; }
        
    private String _action = null;
    private long _start = -1;
  }
    
  /**
   * Debug output is on until setDebug(false) is called.
   */
  private boolean _debug = true;

  private final Stack<TimingData> _actionStack;
  private Logger _logger = null;
}
