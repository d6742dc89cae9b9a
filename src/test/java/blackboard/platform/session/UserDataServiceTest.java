package blackboard.platform.session;

import static org.junit.Assert.*;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;

import org.junit.Test;

/**
 * Per-user data of the permanent scope lives in the user registry; text over 255
 * characters goes to the long value, and a shorter one replaces it.
 */
public class UserDataServiceTest
{
  @Test
  public void longPermanentValueComesBackFromTheUserRegistry() throws Exception
  {
    PlatformTestSupport.start();
    ContextImpl ctx = (ContextImpl) ContextManagerFactory.getInstance().getContext();
    // nanoTime % 1000000 lies between -999999 and 999999, so the id falls in 1..1999999 and a run
    // rarely meets a user whose registry already holds the key.
    ctx.setUserId(Id.generateId(User.DATA_TYPE, (int) (System.nanoTime() % 1000000) + 1000000));
    StringBuilder text = new StringBuilder();
    // The loop stops after 31 appends at 310 characters, the first length over 300 and well past
    // 255.
    while (text.length() <= 300)
    {
      text.append("0123456789");
    }
    String key = "test.userdata";
    UserDataServiceFactory.getInstance().setString(key, text.toString(), UserDataService.Scope.PERMANENT);
    // Dropping the cached permanent scope makes the next read go to the user registry rather than
    // to this context.
    ctx.removeAttribute(UserDataService.PERMANENT_SCOPE_CACHE);
    assertEquals(text.toString(),
                 UserDataServiceFactory.getInstance().getString(key, UserDataService.Scope.PERMANENT, null));
    // a short value replaces the long one
    UserDataServiceFactory.getInstance().setString(key, "short", UserDataService.Scope.PERMANENT);
    ctx.removeAttribute(UserDataService.PERMANENT_SCOPE_CACHE);
    assertEquals("short", UserDataServiceFactory.getInstance().getString(key, UserDataService.Scope.PERMANENT, null));
    // Removes the key so a later run with the same user starts without it.
    UserDataServiceFactory.getInstance().removeValue(key, UserDataService.Scope.PERMANENT);
  }
}
