/*
 * Logging sink that components get from their copy, export and import controls, at error, warning
 * and info levels.
 */
package blackboard.platform.cx.component;

public abstract interface CxComponentLogger
{
  public abstract void logError(String message);
  
  public abstract void logError(String message, Throwable error);
  
  public abstract void logWarning(String message);
  
  public abstract void logInfo(String message);
}
