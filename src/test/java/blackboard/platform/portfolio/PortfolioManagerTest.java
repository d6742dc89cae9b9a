/*
 * Exercises the portfolio manager against the database started by PlatformTestSupport in a single
 * test that creates two fresh users, acts as each in turn through the shared request context, and
 * checks counts and lists after each step. The personal-count and received-count calls take no
 * user argument, so they answer for whichever user actAs last set, and the order of the actAs
 * calls matters. Later steps reuse the id of the portfolio made first. That portfolio is deleted
 * only in the last statement, so a failing assertion leaves it in the database.
 */
package blackboard.platform.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.portfolio.service.PortfolioDbLoader;
import blackboard.platform.portfolio.service.PortfolioManager;
import blackboard.platform.portfolio.service.PortfolioManagerFactory;
import blackboard.platform.portfolio.service.PortfolioStyleDbLoader;
import blackboard.platform.portfolio.service.PortfolioUserDbPersister;
import blackboard.platform.portfolio.service.PortfolioViewQuery;
import blackboard.platform.portfolio.service.ReceivedPortfolioSearch;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A personal portfolio added by its owner, counted and listed for the owner, shared with
 * another user (received count and list) and unshared; filed in a folder; a style saved. (canView
 * and its licence check: PortfolioViewTest.)
 */
public class PortfolioManagerTest
{
  /**
   * Runs once before the test; the manager and persisters used below need the platform services it
   * starts.
   */
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Sets the user id on the current context, so calls that take no user, such as the personal
   * counts, answer for this user; the cast requires the context to be a ContextImpl. Returns its
   * argument unchanged.
   */
  private static Id actAs(Id userId)
  {
    ((ContextImpl) ContextManagerFactory.getInstance().getContext()).setUserId(userId);
    return userId;
  }

  private static Id newUser(String userName) throws Exception
  {
    // Persists a minimal user and returns the id the persister assigned; the caller must pass a
    // unique user name, because every user made here gets the same given and family names.
    User user = new User();
    user.setUserName(userName);
    user.setGivenName("Pat");
    user.setFamilyName("Eight");
    user.setPassword("secret");
    UserDbPersister.Default.getInstance().persist(user);
    return user.getId();
  }

  @Test
  public void portfolioIsListedSharedFiledAndStyled() throws Exception
  {
    // One nanosecond stamp makes both user names and the title unique for each run, so a rerun
    // never collides with users left by earlier runs.
    long base = System.nanoTime();
    Id owner = newUser("p8-owner-" + base);
    Id viewer = newUser("p8-viewer-" + base);
    PortfolioManager mgr = PortfolioManagerFactory.getInstance();
    // The owner must be the context user before the personal count, which takes no user argument.
    actAs(owner);
    Portfolio portfolio = new Portfolio();
    portfolio.setTitle("Mine " + base);
    portfolio.setUserId(owner);
    portfolio.setBasic(true);
    portfolio.setAvailable(true);
    mgr.addPortfolio(portfolio);
    // Exactly one, since the owner was created in this run and owns nothing else.
    assertEquals(1, mgr.getMyPortfoliosPersonalCount());
    assertEquals(1, mgr.getAllPortfoliosForUser(new PortfolioViewQuery(owner)).size());

    // A share is a PortfolioUser row linking the portfolio and the viewer, written directly
    // through its persister rather than through the manager.
    PortfolioUser share = new PortfolioUser();
    share.setPortfolioId(portfolio.getId());
    share.setUserId(viewer);
    PortfolioUserDbPersister.Default.getInstance().persist(share);
    // The received count reads the context user, so the viewer is set first.
    actAs(viewer);
    assertEquals(1, mgr.getReceivedPortfoliosPersonalCount());
    assertEquals(1, mgr.getReceivedPortfolios(new ReceivedPortfolioSearch(viewer, null)).size());
    // the owner received none: the viewer's share is not listed for him
    assertEquals(0, PortfolioDbLoader.Default.getInstance().loadReceivedPortfoliosByUserId(owner).size());
    // Unsharing goes through the manager by viewer id and portfolio id; the count read afterwards
    // drops back to zero.
    mgr.removePortfolioShare(viewer, portfolio.getId());
    assertEquals(0, mgr.getReceivedPortfoliosPersonalCount());

    // loadUserFolders is given the owner's id explicitly, even though the context still names the
    // viewer.
    PortfolioFolder folder = new PortfolioFolder();
    folder.setUserId(owner);
    folder.setTitle("Folder");
    mgr.saveFolder(folder);
    assertEquals(1, mgr.loadUserFolders(owner).size());
    // Filing is an association row between the portfolio and the folder; it is removed before the
    // folder itself, and hasFolderAssociations checks both states.
    PortfolioFolderAssociation filed = new PortfolioFolderAssociation();
    filed.setPortfolioId(portfolio.getId());
    filed.setPortfolioFolderId(folder.getId());
    mgr.saveFolderAssociation(filed);
    assertTrue(mgr.hasFolderAssociations(folder.getId()));
    mgr.removeFolderAssociation(filed.getId());
    assertFalse(mgr.hasFolderAssociations(folder.getId()));
    mgr.removeFolder(folder.getId());
    assertEquals(0, mgr.loadUserFolders(owner).size());

    // The style is saved through the manager but read back through the style loader, so the
    // assertion checks what was stored rather than the object in memory.
    PortfolioStyle style = new PortfolioStyle();
    style.setBackgroundColor("#ffffff");
    mgr.savePortfolioDesign(style);
    assertEquals("#ffffff", PortfolioStyleDbLoader.Default.getInstance().loadById(style.getId()).getBackgroundColor());
    // saved again with no background image set: the change is still written
    style.setBackgroundColor("#000000");
    style.setBackgroundImage(null);
    mgr.savePortfolioDesign(style);
    assertEquals("#000000", PortfolioStyleDbLoader.Default.getInstance().loadById(style.getId()).getBackgroundColor());
    // The portfolio is deleted last because every step above uses its id; the users and the style
    // made here are not removed.
    mgr.deleteById(portfolio.getId());
  }
}
