/*
 * Turns string arrays into PortfolioPageContentTemplateLink objects for evidence-area templates.
 * getRemovedLinks builds id-only links from raw ids. getAdditionLinks splits each
 * "pageTemplateId||artifactTemplateId" pair and groups artifact ids per page template in the
 * instance map. It then numbers the new links after the highest display order already stored for
 * that page template. The grouping object loads the stored links once, when a page template id is
 * first seen, through a small cache that queries PortfolioPageTemplateManagerFactory. Entries stay
 * in the map across calls, so a later getAdditionLinks call on the same instance also returns
 * links for earlier additions.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;
import blackboard.platform.portfolio.PortfolioPageEvidenceAreaTemplateLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.service.PortfolioPageTemplateManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioPageTemplateAndArtifactLinksService {

	/**
	 * Keyed by page template id string. It is filled by addArtifactTemplateToPortfolioPageTemplate
	 * and never cleared, and HashMap iteration sets the order of the returned links across page
	 * templates.
	 */
	private final Map<String, PortfolioPageTemplateAndArtifactLinks> portfolioPageTemplateAndArtifactLinksMap =
		new HashMap<String, PortfolioPageTemplateAndArtifactLinks>();


    /**
     * A null array yields an empty list. Each string becomes a new link whose only set field is an
     * id generated for the evidence-area link data type. A string that fails id generation aborts
     * the whole call with a RuntimeException.
     */
    public List<PortfolioPageContentTemplateLink> getRemovedLinks(String[] removals) {
    	List<PortfolioPageContentTemplateLink> links = new ArrayList<PortfolioPageContentTemplateLink>();

    	if (removals == null) {
    		return links;
    	}
    	PortfolioPageContentTemplateLink pageContentLink;
		for (String removal : removals) {

			try {
				pageContentLink = new PortfolioPageEvidenceAreaTemplateLink();
				pageContentLink.setId(Id.generateId(PortfolioPageEvidenceAreaTemplateLink.DATA_TYPE, removal));
				links.add(pageContentLink);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

		}
		return links;
	}


	public List<PortfolioPageContentTemplateLink> getAdditionLinks(String[] additions) {
		if (additions == null) {
			return new ArrayList<PortfolioPageContentTemplateLink>();
		}
		for (String addition : additions) {


			// Each entry must contain "||": "12||34" gives page template "12" and artifact
			// template "34". An entry without it leaves keys with one element, and keys[1] throws
			// ArrayIndexOutOfBoundsException.
			final String[] keys = splitPortfolioPageTemplateIdAndArtifactTemplateId(addition);
			final String portfolioPageTemplateId = keys[0];
			final String artifactTemplateId = keys[1];
			addArtifactTemplateToPortfolioPageTemplate(portfolioPageTemplateId, artifactTemplateId);

		}

		final List<PortfolioPageContentTemplateLink> links = convertAddedLinksToPortfolioPageContentTemplateLinks();
		return links;
	}


	/**
	 * Numbering continues after the stored maximum for each page template. With stored orders 1
	 * and 3 and two additions, the new links get 4 and 5, and all are marked editable with "Y".
	 * The counter is bumped before the ids are generated. An addition whose ids fail is therefore
	 * skipped silently, yet still uses up its number.
	 */
	private List<PortfolioPageContentTemplateLink> convertAddedLinksToPortfolioPageContentTemplateLinks() {
		final List<PortfolioPageContentTemplateLink> links = new ArrayList<PortfolioPageContentTemplateLink>();
		for (String portfolioPageTemplateId : this.portfolioPageTemplateAndArtifactLinksMap.keySet()) {
			final PortfolioPageTemplateAndArtifactLinks portfolioPageTemplate =
				this.portfolioPageTemplateAndArtifactLinksMap.get(portfolioPageTemplateId);

			int maxDisplayOrder = portfolioPageTemplate.getMaxDisplayOrder();
			for (String artifactTemplateId : portfolioPageTemplate.getTransientArtifactTemplateLinks()) {
				final PortfolioPageContentTemplateLink pageContentLink = new PortfolioPageEvidenceAreaTemplateLink();
				pageContentLink.setEditableInd("Y");
				maxDisplayOrder++;
				pageContentLink.setDisplayOrder(maxDisplayOrder);
				try {
					pageContentLink.setEvidenceAreaTemplateId(Id.generateId(EvidenceAreaTemplate.DATA_TYPE, artifactTemplateId));
					pageContentLink.setPortfolioPageTemplateId(Id.generateId(PortfolioPageTemplate.DATA_TYPE, portfolioPageTemplateId));
				} catch (Exception e) {
					continue;
				}

				links.add(pageContentLink);
			}
		}
		return links;
	}


	private void addArtifactTemplateToPortfolioPageTemplate(
			String portfolioPageTemplateId, String artifactTemplateId) {

		PortfolioPageTemplateAndArtifactLinks portfolioPageTemplate =
			this.portfolioPageTemplateAndArtifactLinksMap.get(portfolioPageTemplateId);
		if (portfolioPageTemplate == null) {
			portfolioPageTemplate = new PortfolioPageTemplateAndArtifactLinks(portfolioPageTemplateId);
			this.portfolioPageTemplateAndArtifactLinksMap.put(portfolioPageTemplateId, portfolioPageTemplate);
		}
		portfolioPageTemplate.addArtifactTemplateId(artifactTemplateId);
	}


	/**
	 * Caches stored links per page template id, so the database is queried once per id for the
	 * life of this cache. Each PortfolioPageTemplateAndArtifactLinks creates its own instance.
	 */
	private static class PortfolioPageTemplateArtifactLinksSource {
		private final Map<String, List<PortfolioPageContentTemplateLink>> pagesMap =
			new HashMap<String, List<PortfolioPageContentTemplateLink>>();

		public List<PortfolioPageContentTemplateLink> getLinksFor(String portfolioPageTemplateId) {
			List<PortfolioPageContentTemplateLink> links = this.pagesMap.get(portfolioPageTemplateId);
			if (links == null) {
				links = getArtifactTemplateLinksFromDb(portfolioPageTemplateId);
				this.pagesMap.put(portfolioPageTemplateId, links);
			}
			return links;
		}

		private List<PortfolioPageContentTemplateLink> getArtifactTemplateLinksFromDb(String portfolioPageTemplateId) {
			return PortfolioPageTemplateManagerFactory.getInstance().getPortfolioPageContentTemplateLinks(
				toId(portfolioPageTemplateId));
		}
		
		private Id toId(String portfolioPageTemplateId) {
			try {
				return Id.generateId(PortfolioPageTemplate.DATA_TYPE, portfolioPageTemplateId);
			} catch (PersistenceException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Pairs a page template's stored links, read once in the constructor, with the artifact
	 * template ids added while this service instance lives.
	 */
	private static class PortfolioPageTemplateAndArtifactLinks {
		private final PortfolioPageTemplateArtifactLinksSource _pageLinksSource;
		private List<PortfolioPageContentTemplateLink> _persistedLinks;
		private int _maxDisplayOrder;
		private final List<String> _transientLinks;

		public PortfolioPageTemplateAndArtifactLinks(String portfolioTemplateId) {
			this._pageLinksSource = new PortfolioPageTemplateArtifactLinksSource();
			this._persistedLinks = new ArrayList<PortfolioPageContentTemplateLink>();
			this._transientLinks = new ArrayList<String>();

			this._persistedLinks = this._pageLinksSource.getLinksFor(portfolioTemplateId);
			setMaxDisplayOrder(this._persistedLinks);
		}

		/**
		 * Starts from 0, so with no stored links, or only orders of 0 or less, new links are
		 * numbered from 1.
		 */
		private void setMaxDisplayOrder(List<PortfolioPageContentTemplateLink> persistedLinks) {
			int maxDisplayOrder = 0;
			for (PortfolioPageContentTemplateLink contentLink : persistedLinks) {

				if (contentLink.getDisplayOrder() > maxDisplayOrder) {
					maxDisplayOrder = contentLink.getDisplayOrder();
				}
			}
			this._maxDisplayOrder = maxDisplayOrder;
		}

		public int getMaxDisplayOrder() {
			return this._maxDisplayOrder;
		}

		public void addArtifactTemplateId(String artifactTemplateId) {
			this._transientLinks.add(artifactTemplateId);
		}

		public List<String> getTransientArtifactTemplateLinks() {
			return this._transientLinks;
		}
	}

	private static String[] splitPortfolioPageTemplateIdAndArtifactTemplateId(
			String addition) {
		final String[] splitIds = addition.split("\\|\\|");
		return splitIds;
	}


}
