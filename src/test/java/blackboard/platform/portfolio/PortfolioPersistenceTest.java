package blackboard.platform.portfolio;

import static org.junit.Assert.assertEquals;

import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.service.PortfolioDbLoader;
import blackboard.platform.portfolio.service.PortfolioDbPersister;
import blackboard.platform.portfolio.service.PortfolioPageDbLoader;
import blackboard.platform.portfolio.service.PortfolioPageDbPersister;

import org.junit.BeforeClass;
import org.junit.Test;

/** P8-21/24: a portfolio and its page are saved, read back and copied with their content. */
public class PortfolioPersistenceTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void portfolioWithPageIsSavedAndCopied() throws Exception
  {
    BbPersistenceManager bpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    Portfolio portfolio = new Portfolio();
    portfolio.setTitle("Portfolio " + System.nanoTime());
    portfolio.setUserId(bpm.generateId(User.DATA_TYPE, 1));
    portfolio.setAvailable(true);
    PortfolioDbPersister.Default.getInstance().persist(portfolio);
    PortfolioPage page = new PortfolioPage();
    page.setPortfolioId(portfolio.getId());
    page.setTitle("About me");
    page.setDisplayOrder(1);
    PortfolioPageDbPersister.Default.getInstance().persist(page);

    assertEquals(portfolio.getTitle(), PortfolioDbLoader.Default.getInstance().loadById(portfolio.getId()).getTitle());
    Portfolio copy = PortfolioDbPersister.Default.getInstance().copy(portfolio, true);
    assertEquals(1, PortfolioPageDbLoader.Default.getInstance().loadListByPortfolioId(copy.getId()).size());
  }
}
