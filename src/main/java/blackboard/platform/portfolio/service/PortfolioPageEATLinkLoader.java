package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbLoader;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for PortfolioPageContentTemplateLink objects by Id, with extra lookups limited to links
 * on parent portfolios. Each lookup comes in two forms: one that gets its own connection and one
 * that runs on the caller's Connection, so it can join work already in progress there.
 */
public interface PortfolioPageEATLinkLoader extends IdentifiableDbLoader<PortfolioPageContentTemplateLink>
{
  /**
   * Use this method to load all the PortfolioPageContentTemplateLink objects FOR PARENT PORTFOLIOS ONLY
   * for a PortfolioPage
   * @return List<PortfolioPageContentTemplateLink>
   */
  public List<PortfolioPageContentTemplateLink> loadForParentPortfoliosOnly(Id pageId) throws KeyNotFoundException, PersistenceException;

	/**
	 * Use this method to load all the PortfolioPageContentTemplateLink objects FOR PARENT PORTFOLIOS ONLY
	 * for a PortfolioPage
	 * @param pageId
	 * @param connection
	 * @return List<PortfolioPageContentTemplateLink>
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public List<PortfolioPageContentTemplateLink> loadForParentPortfoliosOnly(Id pageId, Connection connection) throws KeyNotFoundException, PersistenceException;
	
  /** The type name for this loader implementation. */
  public static final String TYPE = "PortfolioPageEATLinkLoader";
  
  /** Loader interface to use when Loading PortfolioPageContentTemplateLink.
   */
  public static final DbLoaderFactory<PortfolioPageEATLinkLoader> Default =
    DbLoaderFactory.newInstance(PortfolioPageEATLinkLoader.class,
        TYPE);

}
