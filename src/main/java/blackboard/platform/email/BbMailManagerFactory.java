/*
 * Holds a single shared BbMailManager, built on the first getInstance call unless setManager has
 * already put one in place.
 */
package blackboard.platform.email;

/**
 * The factory method to creating BbMail objects.
 *
 */
public class BbMailManagerFactory
{
  private static BbMailManager _instance;

  public static final BbMailManager getInstance()
  {
    if(null == _instance)
    {
      _instance = new BbMailManager();
    }
    return _instance;
  }

  public static void setManager(BbMailManager mailManager)
  {
    _instance = mailManager;
  }
}
