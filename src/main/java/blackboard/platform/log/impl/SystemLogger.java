/*
 * Writes each message straight to System.out with no queue or file; open and close only toggle the
 * reported state.
 */
package blackboard.platform.log.impl;

public class SystemLogger extends BaseLogger
{
  private boolean _open;

  public SystemLogger()
  {
    super("System.out");
    
    _open = true;
  }

  @Override
  protected void doLogMessage(String message)
  {
    System.out.println(message);
  }

  @Override
  protected void doLogMessage(String message, Throwable t)
  {
    System.out.println(message);
    // t must be non-null; a null t throws after the message is printed.
    t.printStackTrace(System.out);
  }

  @Override
  public void flush()
  {
  }

  @Override
  public boolean isOpen()
  {
    return _open;
  }

  @Override
  public void open()
  {
    _open = true;
  }

  @Override
  public void close()
  {
    _open = false;
  }
}
