/*
 * Saves portfolios, pages, portfolio templates, page templates and comments through their
 * persisters, then checks them with the loaders or with COUNT queries run through the shared test
 * support. Each test builds its own portfolio or template with a title made unique by
 * System.nanoTime(). Link rows to content and evidence are written by plain SQL, and deleting the
 * row they point at must leave none of them behind.
 */
package blackboard.platform.portfolio;

import static blackboard.platform.PlatformTestSupport.count;
import static blackboard.platform.PlatformTestSupport.insert;
import static org.junit.Assert.assertEquals;

import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.portfolio.service.PortfolioDbLoader;
import blackboard.platform.portfolio.service.PortfolioDbPersister;
import blackboard.platform.portfolio.service.PortfolioPageDbLoader;
import blackboard.platform.portfolio.service.PortfolioPageDbPersister;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbPersister;
import blackboard.platform.portfolio.service.PortfolioTemplateDbPersister;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A portfolio and its page are saved, read back and copied with their content; a deleted
 * page, page template, template and comment take their link rows with them (the link tables'
 * foreign keys).
 */
public class PortfolioPersistenceTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    // Runs once for the class, before any test touches the persisters.
    PlatformTestSupport.start();
  }

  @Test
  public void portfolioWithPageIsSavedAndCopied() throws Exception
  {
    // Only used to build the owner's id: user pk1 1, which the test never loads.
    BbPersistenceManager bpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    Portfolio portfolio = new Portfolio();
    portfolio.setTitle("Portfolio " + System.nanoTime());
    portfolio.setUserId(bpm.generateId(User.DATA_TYPE, 1));
    portfolio.setAvailable(true);
    // The portfolio is persisted first because the page takes its generated id.
    PortfolioDbPersister.Default.getInstance().persist(portfolio);
    PortfolioPage page = new PortfolioPage();
    page.setPortfolioId(portfolio.getId());
    page.setTitle("About me");
    page.setDisplayOrder(1);
    PortfolioPageDbPersister.Default.getInstance().persist(page);

    assertEquals(portfolio.getTitle(), PortfolioDbLoader.Default.getInstance().loadById(portfolio.getId()).getTitle());
    // Copied with the flag set to true; the copy must come back with exactly the one page saved
    // above, under the copy's new id.
    Portfolio copy = PortfolioDbPersister.Default.getInstance().copy(portfolio, true);
    assertEquals(1, PortfolioPageDbLoader.Default.getInstance().loadListByPortfolioId(copy.getId()).size());
  }

  /** A page saved before it is given a place is stored, and loads back, at order 0. */
  @Test
  public void pageWithoutDisplayOrderIsSaved() throws Exception
  {
    Portfolio portfolio = new Portfolio();
    portfolio.setTitle("Unordered " + System.nanoTime());
    portfolio.setUserId(PersistenceServiceFactory.getInstance().getDbPersistenceManager().generateId(User.DATA_TYPE, 1));
    PortfolioDbPersister.Default.getInstance().persist(portfolio);
    PortfolioPage page = new PortfolioPage();
    page.setPortfolioId(portfolio.getId());
    page.setTitle("New page");
    PortfolioPageDbPersister.Default.getInstance().persist(page);
    // setDisplayOrder is never called on this page, so the expected 0 is what the persister and
    // loader produce for an unset order.
    assertEquals(0, PortfolioPageDbLoader.Default.getInstance().loadById(page.getId()).getDisplayOrder());
  }

  @Test
  public void deletesTakeTheirLinkRows() throws Exception
  {
    Portfolio portfolio = new Portfolio();
    portfolio.setTitle("Linked " + System.nanoTime());
    portfolio.setUserId(PersistenceServiceFactory.getInstance().getDbPersistenceManager().generateId(User.DATA_TYPE, 1));
    PortfolioDbPersister.Default.getInstance().persist(portfolio);
    PortfolioPage page = new PortfolioPage();
    page.setPortfolioId(portfolio.getId());
    page.setTitle("Linked page");
    page.setDisplayOrder(1);
    PortfolioPageDbPersister.Default.getInstance().persist(page);
    // Both link rows point at content pk1 1 and evidence pk1 1; only their page column matters to
    // the counts below.
    insert("INSERT INTO prtfl_cntnt (prtfl_page_pk1, cntnt_pk1) VALUES (?, 1)", page.getId());
    insert("INSERT INTO prtfl_evdnc (prtfl_page_pk1, evdnc_pk1) VALUES (?, 1)", page.getId());
    // Deleting the page must leave zero rows in both link tables for its id, which the two counts
    // check.
    PortfolioPageDbPersister.Default.getInstance().deleteById(page.getId());
    assertEquals(0, count("SELECT COUNT(*) FROM prtfl_cntnt WHERE prtfl_page_pk1 = ?", page.getId()));
    assertEquals(0, count("SELECT COUNT(*) FROM prtfl_evdnc WHERE prtfl_page_pk1 = ?", page.getId()));

    // Two comments, so deleting one can be shown to leave exactly the other: the count below
    // expects 1, not 0.
    Comment[] comments = { new Comment(), new Comment() };
    for (Comment comment : comments)
    {
      comment.setSubject("Comment");
      // persistComment gives each comment its id, which deleteComment needs.
      PortfolioDbPersister.Default.getInstance().persistComment(portfolio.getId(), comment);
    }
    PortfolioDbPersister.Default.getInstance().deleteComment(comments[0].getId());
    assertEquals(1, count("SELECT COUNT(*) FROM prtfl_comment WHERE prtfl_pk1 = ?", portfolio.getId()));

    PortfolioTemplate template = new PortfolioTemplate();
    template.setTitle("Template " + System.nanoTime());
    PortfolioTemplateDbPersister.Default.getInstance().persist(template);
    // Two page templates, each with one content link row, so the two deletes below can be checked
    // separately.
    PortfolioPageTemplate[] pages = { new PortfolioPageTemplate(), new PortfolioPageTemplate() };
    for (PortfolioPageTemplate pageTemplate : pages)
    {
      pageTemplate.setPortfolioTemplateId(template.getId());
      pageTemplate.setTitle("Page template");
      PortfolioPageTemplateDbPersister.Default.getInstance().persist(pageTemplate);
      insert("INSERT INTO prtfl_tmplt_content (prtfl_page_tmplt_pk1, evdnc_tmplt_pk1) VALUES (?, 1)", pageTemplate.getId());
    }
    // Removing the first page template must also remove its content link row.
    PortfolioPageTemplateDbPersister.Default.getInstance().deleteById(pages[0].getId());
    assertEquals(0, count("SELECT COUNT(*) FROM prtfl_tmplt_content WHERE prtfl_page_tmplt_pk1 = ?", pages[0].getId()));
    // Removing the template must leave no page template rows for it, including the second one,
    // which was never deleted by itself.
    PortfolioTemplateDbPersister.Default.getInstance().deleteById(template.getId());
    assertEquals(0, count("SELECT COUNT(*) FROM prtfl_page_tmplt WHERE prtfl_tmplt_pk1 = ?", template.getId()));
  }
}
