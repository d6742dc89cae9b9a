package blackboard.platform.portfolio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.platform.LicenseComponent;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.portfolio.service.PortfolioManagerFactory;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * canView: no licence ships, so the enterprise-outcomes component that canView consults for
 * submitted template portfolios refuses; the owner rule ahead of it still opens the portfolio.
 * (Run outside a request, the command-line access manager grants every entitlement, so canView
 * answers through the view-all entitlement before it reaches the licence check.)
 */
public class PortfolioViewTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void licenceRefusesAndOwnerStillViews() throws Exception
  {
    // No licence ships with the test installation, so the component reports unavailable and
    // checkAvailability throws.
    assertFalse(LicenseComponent.ENTERPRISE_OUTCOMES.isAvailable());
    try
    {
      LicenseComponent.ENTERPRISE_OUTCOMES.checkAvailability();
      fail("unlicensed component passed");
    }
    catch (RuntimeException expected)
    {
    }

    BbPersistenceManager bpm = blackboard.platform.persistence.PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    User owner = new User();
    // The owner is never saved; canView gets only the objects and their ids.
    owner.setId(bpm.generateId(User.DATA_TYPE, 1));
    owner.setUserName("owner");

    Portfolio portfolio = new Portfolio();
    portfolio.setId(bpm.generateId(Portfolio.DATA_TYPE, 1));
    portfolio.setUserId(owner.getId());
    // A template id plus a submitted date makes this a submitted template portfolio, the kind for
    // which canView consults the licence.
    portfolio.setPortfolioTemplateId(bpm.generateId(PortfolioTemplate.DATA_TYPE, 1));
    portfolio.setSubmittedDate(Calendar.getInstance());
    portfolio.setAvailable(false);

    // The view is granted even though the portfolio is unavailable and the licence refuses.
    assertTrue(PortfolioManagerFactory.getInstance().canView(owner, portfolio));
  }
}
