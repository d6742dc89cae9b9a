package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.platform.portfolio.PortfolioPage;
import blackboard.platform.portfolio.PortfolioPageContentLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.security.AccessException;

import java.util.List;

/**
 * Interface definition for object responsible for managing
 * Portfolio pages
 *
 */
public interface PortfolioPageManager
{
	/**
	 * Returns a list of PortfolioPages for the specified Portfolio
 	 * @param portfolioId The portfolio ID to use
   * @return List<PortfolioPage>
   */
  public List<PortfolioPage> getPageListByPortfolioId(Id portfolioId);

  /**
   * Create a new PortfolioPage or save changes to an existing one
   *
   * @param page The portfolio page to save
   */
  public void savePortfolioPage(PortfolioPage page);

  /**
   * Returns a portfolioPage object
   */
  public PortfolioPage getPortfolioPageById(Id id);
  /**
   * deletes a portfolioPage
   */
  public void deleteById(Id id);
  /**
   * Returns a PortfolioPageTemplate Object
   * 
   */
  
  public PortfolioPageTemplate getPortfolioPageTemplate(Id pageTemplateId);
  /**
   * Returns a PortfolioTemplate Object
   * 
   */
  
  public PortfolioTemplate getPortfolioTemplate(Id ptfId);
  /**
   * Returns a list of PortfolioPageObjects based on Portfolioid and order by displayorder
   * 
   */
  public List<PortfolioPage> getListByPortfolioIdOrderBydisplay(Id portfolioId);
  
  /**
   * changes the display order of a PortfolioPage
   * 
   */
  public void changeDisplayOrderFromLowerToHigherOrder(int fromDisplayOrder,
	      int toDisplayOrder, PortfolioPage portPage);
  
  /**
   * changes the display order of a PortfolioPage
   * 
   */
public void changeDisplayOrderFromHigherToLowerOrder(int fromDisplayOrder,
	      int toDisplayOrder, PortfolioPage portPage);
  
  /**
   * Get a nested set of all the content objects associated with each portfolio page
   * @param portfolioId
   * @return List<PortfolioPageContentLink>
   * @throws AccessException
   */
  public List<PortfolioPageContentLink> getContent(Id portfolioId) throws AccessException;
  
  /**
   * Save a nested set of all the content objects associated with each portfolio page
   * @param content
   * @throws AccessException
   */
  public void saveContent(List<PortfolioPageContentLink> content) throws AccessException;
  
  /**
   * For an entire portfolio or for a page instance, remove a list of PortfolioPageContentLink objects
   * @param contentLinks
   * @throws AccessException
   */
  public void removeContent(List<PortfolioPageContentLink> contentLinks) throws AccessException;
  
  /**
   * Save a portfolio page and its associated content.
   * 
   * @param page the portfolio page to be saved
   * @param pagesToAdd the content links to add
   * @param pagesToRemove the content links to remove
   * @throws AccessException
   */
  public void savePortfolioPage(PortfolioPage page, List<PortfolioPageContentLink> pagesToAdd, List<PortfolioPageContentLink> pagesToRemove) throws AccessException;
	
}
