package blackboard.platform.nautilus.internal;

/**
 * A generic class to be able to represent the actions that can operate on things in the Nautilus UI.
 * 
 *
 */
public class NautilusAction
{
  /**
   * NONE marks an action that does nothing when triggered.
   */
  public enum ActionKind{NONE, REMOVE, NAVIGATE, UPDATE};
  private String _actionKey;  //The key that the UI uses to determine what the button should do when pressed
  private String _actionNameKey;  //The nameKey that is put as the "name" of the button in the UI
  private ActionKind _actionKind;

  /**
   * Both keys are stored as given; they are not resolved to display text here.
   */
  public NautilusAction(String actionKey, String actionNameKey, ActionKind actionKind)
  {
    _actionKey = actionKey;
    _actionNameKey = actionNameKey;
    _actionKind = actionKind;
  }
  
  public String getActionKey()
  {
    return _actionKey;
  }
  public String getActionNameKey()
  {
    return _actionNameKey;
  }
  public ActionKind getActionKind()
  {
    return _actionKind;
  }
  public void setActionKey(String actionKey)
  {
    _actionKey = actionKey;
  }
  public void setActionNameKey(String actionName)
  {
    _actionNameKey = actionName;
  }
  public void setActionKind(ActionKind actionKind)
  {
    _actionKind = actionKind;
  }
}
