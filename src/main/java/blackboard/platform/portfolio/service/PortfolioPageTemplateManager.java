package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;

import java.util.List;

/**
 * Service-level operations on portfolio page templates. None of its methods declare checked
 * exceptions, unlike the loader and persister interfaces.
 */
public interface PortfolioPageTemplateManager {
	/**
	 * Return a list of Portfolio Page Templates
	 * 
	 * @return List of PortfolioPageTemplate objects
	 */

	public List<PortfolioPageTemplate> getPageTemplateByPrtflTmpltId(Id id);

	/**
	 * Create a new PortfolioPageTemplate or save changes to an existing
	 * PortfolioPageTemplate
	 * @param template
	 * @param addedPages
	 * @param removedPages 
	 */
	public void savePortfolioPageTemplate(PortfolioPageTemplate template, List<PortfolioPageContentTemplateLink> addedPages, List<PortfolioPageContentTemplateLink> removedPages);
	
	/**
	 * Updates one or more links of a PortfolioPageTemplate.
	 * 
	 * @param addedLinks		Links to be added
	 * @param removedLinks		Links to be removed
	 */
	public void savePortfolioPageTemplateLinks(String[] addedLinks, String[] removedLinks);
	

	/**
	 * Returns a PortfolioPageTemplate
	 * @param id
	 * @return the PortfolioPageTemplate
	 */
	public PortfolioPageTemplate getPortfolioPageTemplateById(Id id);
	
		/**
	 * Delete a page Template
	 * @param id
	 */
	public void deleteById(Id id);
	
	/**
	 * Returns a list of PortfolioPageTemplate based on the portfolioTemplateId and ordered by displayorder
	 * @param id
	 * @return List of PortfolioPageTemplate objects
	 */
	public List<PortfolioPageTemplate> getListByPrtflTmpltIdOrderBydisplay(Id id);
	
	/**
	 * Changes the display order of a PortfolioPageTemplate from Lower to Higher Order
	 * @param fromDisplayOrder
	 * @param toDisplayOrder
	 * @param pportfoliopagetemplate
	 */
	public void changeDisplayOrderFromLowerToHigherOrder(final int fromDisplayOrder, final int toDisplayOrder, final PortfolioPageTemplate pportfoliopagetemplate);

	/**
	 * Changes the display order of a PortfolioPageTemplate from Higher to Lower Order
	 * @param fromDisplayOrder
	 * @param toDisplayOrder
	 * @param pportfoliopagetemplate
	 */
	public void changeDisplayOrderFromHigherToLowerOrder(final int fromDisplayOrder, final int toDisplayOrder, final PortfolioPageTemplate pportfoliopagetemplate);

	/**
	 * Returns a list of all the the content templates mapped to the portfolioTemplateID
	 * @param portfolioTemplateId
	 * @return List of PortfolioPageContentTemplateLink objects
	 */
	public List<PortfolioPageContentTemplateLink> getPortfolioPageContentTemplateLinks(Id portfolioTemplateId);
}
