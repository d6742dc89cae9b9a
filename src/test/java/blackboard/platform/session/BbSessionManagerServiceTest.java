package blackboard.platform.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.platform.PlatformTestSupport;
import blackboard.platform.session.impl.BbSessionImpl;
import blackboard.platform.session.impl.BbSessionManagerServiceImpl;

import org.junit.Test;

/**
 * Sessions of the session manager: a session is found by its hash until it is removed.
 */
public class BbSessionManagerServiceTest
{
  @Test
  public void removedSessionIsNoLongerFound() throws Exception
  {
    // The flag picks the hash kind: false looks up the plain hash and true the secure one, and
    // each finds the same session.
    PlatformTestSupport.start();
    BbSessionManagerServiceImpl manager = (BbSessionManagerServiceImpl) BbSessionManagerServiceFactory.getInstance();
    BbSession session = manager.createSession();
    String hash = session.getBbSessionIdMd5();
    String secureHash = session.getBbSecureSessionIdMd5();
    assertEquals(session.getBbSessionId(), manager.loadSession(hash, false).getBbSessionId());
    assertEquals(session.getBbSessionId(), manager.loadSession(secureHash, true).getBbSessionId());

    // removed as the invalidation task removes it: a copy that holds the id and the plain hash only
    BbSessionImpl loaded = new BbSessionImpl();
    loaded.setId(((BbSessionImpl) session).getId());
    loaded.getBbAttributes().setString("IdHash", hash);
    manager.removeSession(loaded);
    // Both entries go with one removal; neither hash finds the session afterwards.
    assertNull(manager.loadSession(hash, false));
    assertNull(manager.loadSession(secureHash, true));
  }
}
