/*
 * Declares the reads for portfolio pages: by page id, all pages, the pages of one portfolio, and
 * the content links on one page. Every read has an overload taking a java.sql.Connection, and
 * Default supplies the implementation.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioPage;
import blackboard.platform.portfolio.PortfolioPageContentLink;

import java.sql.Connection;
import java.util.List;

public interface PortfolioPageDbLoader
   extends Loader
{
  public static final String TYPE = "PortfolioPageDbLoader";

  public static final DbLoaderFactory<PortfolioPageDbLoader> Default = DbLoaderFactory.newInstance(PortfolioPageDbLoader.class, TYPE);

  public PortfolioPage loadById(Id pageId)
    throws KeyNotFoundException, PersistenceException;

  public PortfolioPage loadById(Id pageId, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  public List<PortfolioPage> loadAll()
    throws KeyNotFoundException, PersistenceException;

  public List<PortfolioPage> loadAll(Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * There are two lookups per portfolio. This one's name promises display order, while
   * loadListByPortfolioId below makes no ordering claim, so use this one when page order matters.
   */
  public List<PortfolioPage> getListByPortfolioIdOrderByDisplay(Id portfolioId)
    throws KeyNotFoundException, PersistenceException;

  public List<PortfolioPage> getListByPortfolioIdOrderByDisplay(Id portfolioId, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  public List<PortfolioPage> loadListByPortfolioId(Id portfolioId)
    throws KeyNotFoundException, PersistenceException;

  public List<PortfolioPage> loadListByPortfolioId(Id portfolioId, Connection connection)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Returns PortfolioPageContentLink objects and declares only PersistenceException, unlike the
   * other lookups here.
   */
  public List<PortfolioPageContentLink> loadContent(Id pageId)
    throws PersistenceException;
  
  public List<PortfolioPageContentLink> loadContent(Id pageId, Connection connection)
    throws PersistenceException;

}
