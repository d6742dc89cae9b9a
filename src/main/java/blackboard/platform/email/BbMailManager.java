package blackboard.platform.email;

/**
 * To create new instances of BbMail, use the BbMailManagerFactory
 * to get an instance of a BbMailManager and then ask the
 * mail manager to create a new message.
 *
 */
public class BbMailManager
{
  public BbMailManager()
  {
  }

  /**
   * Each call returns a new, independent message.
   */
  public BbMail createMessage()
  {
    return new BbMail();
  }
}
