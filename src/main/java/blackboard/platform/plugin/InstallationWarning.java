package blackboard.platform.plugin;

/**
 * A message-only value shown to the user during installation.
 */
public class InstallationWarning
{
  /**
   * Create a warning
   *
   * @param message String warning for the user.
   */
  public InstallationWarning(String message)
  {
    _msg = message;
  }

  public String getMessage()
  {
    return _msg;
  }

  String _msg;
}
