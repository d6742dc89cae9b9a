package blackboard.platform.plugin;

import blackboard.base.NestedException;

/**
 * General exception for the PlugIn package
 * 
 */
public class PlugInException
    extends NestedException
{
  /**
   * The constructor for the PlugInException.
   * 
   * @param msg A string describing the exception.
   */
  public PlugInException(String msg)
  {
    super(msg);
  }

  /**
   * The constructor for the PlugInException.
   * 
   * @param msg A string describing the exception.
   * @param nestedException An exception to be nested within this exception.
   */
  public PlugInException(String msg,
                         Exception nestedException)
  {
    super(msg, nestedException);
  }
}
