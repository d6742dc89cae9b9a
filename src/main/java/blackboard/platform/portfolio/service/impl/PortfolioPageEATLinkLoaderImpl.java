/*
 * Loads links between evidence area templates and page templates. By default it uses the
 * PortfolioPageEvidenceAreaTemplateDbMap mapping, or another map given to the constructor. Its
 * join query keeps only the links whose page template belongs to a portfolio template with no
 * parent id.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultIdentifiableDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;
import blackboard.platform.portfolio.service.PortfolioPageEATLinkLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

public class PortfolioPageEATLinkLoaderImpl extends DefaultIdentifiableDbLoader<PortfolioPageContentTemplateLink> implements PortfolioPageEATLinkLoader
{
  public PortfolioPageEATLinkLoaderImpl()
  {
    super(PortfolioPageEvidenceAreaTemplateDbMap.MAP);
  }

  /**
   * Accepts a different object map for the base loader. The join query below still names the
   * evidence area template map directly.
   */
  public PortfolioPageEATLinkLoaderImpl(DbObjectMap map)
  {
    super(map);
  }

  /**
   * Load the page template links of an evidence area template that belong to
   * portfolio templates without a parent.
   * 
   * @param eatId evidence area template's id
   *
   * @return links of the evidence area template in page templates of parent portfolio templates
   */
  @Override
  public List<PortfolioPageContentTemplateLink> loadForParentPortfoliosOnly(Id eatId) throws KeyNotFoundException, PersistenceException
  {
    return loadForParentPortfoliosOnly(eatId, null);
  }

  @Override
  public List<PortfolioPageContentTemplateLink> loadForParentPortfoliosOnly(Id eatId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(PortfolioPageEvidenceAreaTemplateDbMap.MAP, "map") {
      @Override
      protected Object transformRow(List<Object> objects)
      {
        // Only the link object is returned. The joined page template and portfolio template rows
        // serve only to filter the results.
        PortfolioPageContentTemplateLink pca = (PortfolioPageContentTemplateLink)objects.get(0);
        return pca;
      }
    };
    // Joins the page template's id to the link's portfolioPageTemplateId.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioPageTemplateDbMap.MAP, "pg", "id", "portfolioPageTemplateId", false);
    // This join takes its key from the pg alias, chaining link to page template to portfolio
    // template.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, EPortfolioTemplateDbMap.MAP, "pt", "id", "pg", "portfolioTemplateId", false);
    Criteria c = query.getCriteria();
    // A null parentId keeps only top-level portfolio templates.
    c.add(c.createBuilder("pt").isNull("parentId"));
    c.add(c.createBuilder("map").equal("evidenceAreaTemplateId", eatId));
    return super.loadList(query, con);
  }
}
