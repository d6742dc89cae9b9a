/*
 * Loads portfolio page templates through NewBaseDbLoader. Each query is built from
 * PortfolioPageTemplateDbMap and filters or orders by its property names. Every method without a
 * Connection delegates to its overload with null, so the query logic lives only in the
 * two-argument forms. loadContent instead reads evidence-area template links through a join query
 * and sorts them in memory.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PortfolioPageTemplateDbLoaderImpl
    extends NewBaseDbLoader<PortfolioPageTemplate>
    implements PortfolioPageTemplateDbLoader
{

    @Override
    public PortfolioPageTemplate loadById(Id id) throws KeyNotFoundException,
        PersistenceException
    {
        return this.loadById(id, null);
    }

    @Override
    public PortfolioPageTemplate loadById(Id id, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        // "id" is the property name registered in PortfolioPageTemplateDbMap for the pk1 column,
        // not a column name.
        SimpleSelectQuery query = new SimpleSelectQuery(
            PortfolioPageTemplateDbMap.MAP);
        query.addWhere("id", id);
        return this.loadObject(query, con);
    }

    @Override
    public List<PortfolioPageTemplate> loadAll() throws KeyNotFoundException,
        PersistenceException
    {
        return this.loadAll(null);
    }

    @Override
    public List<PortfolioPageTemplate> loadAll(Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        // There is no where clause, so every row of the mapped table is loaded.
        SimpleSelectQuery query = new SimpleSelectQuery(
            PortfolioPageTemplateDbMap.MAP);
        return this.loadList(query, con);
    }

    @Override
    public List<PortfolioPageTemplate> loadByPortfolioTemplateId(Id id)
        throws KeyNotFoundException, PersistenceException
    {
        return this.loadByPortfolioTemplateId(id, null);
    }

    @Override
    public List<PortfolioPageTemplate> loadByPortfolioTemplateId(Id id,
        Connection con) throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(
            PortfolioPageTemplateDbMap.MAP);
        query.addWhere("portfolioTemplateId",
            id);
        return this.loadList(query, con);
    }

    @Override
    public List<PortfolioPageTemplate> getListByPrtflTmpltIdOrderBydisplay(
        Id id) throws KeyNotFoundException, PersistenceException
    {
        return this.getListByPrtflTmpltIdOrderBydisplay(id, null);
    }

    @Override
    public List<PortfolioPageTemplate> getListByPrtflTmpltIdOrderBydisplay(
        Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        // Uses the same filter as loadByPortfolioTemplateId, and adds addOrderBy on displayOrder
        // with true, so ordering is done by the query rather than by the caller.
        SimpleSelectQuery query = new SimpleSelectQuery(
            PortfolioPageTemplateDbMap.MAP);
        query.addWhere("portfolioTemplateId",
            id);
        query.addOrderBy("displayOrder", true);
        return this.loadList(query, con);
    }

	public List<PortfolioPageContentTemplateLink> loadContent(
			Id id) throws PersistenceException {
		return loadContent(id, null);
	}

	public List<PortfolioPageContentTemplateLink> loadContent(
			  Id id, Connection con) throws PersistenceException {

		// The join query is rooted at the evidence-area template link map under alias "a".
		// transformRow keeps only the first object of each row as the link.
		SimpleJoinQuery sjq = new SimpleJoinQuery(PortfolioPageEvidenceAreaTemplateDbMap.MAP, "a") {
	          protected Object transformRow(List<Object> row)
	          {
	        	  PortfolioPageContentTemplateLink pca = (PortfolioPageContentTemplateLink) row.get(0);

	            return pca;
	          }
	        };
	        // The criteria compares each link's portfolioPageTemplateId property with id, so only
	        // the links of one page template are loaded.
	        Criteria c = sjq.getCriteria();
	        c.add(c.equal("portfolioPageTemplateId", id));
	        List<PortfolioPageContentTemplateLink> ppct = (new QueryLoader<PortfolioPageContentTemplateLink>())
            .loadList(this, sjq, con);
	        // Sorts by display order in memory by subtracting the two orders, which gives
	        // ascending order: orders 3, 1, 2 come back as 1, 2, 3.
	        Collections.sort(ppct, new Comparator<PortfolioPageContentTemplateLink>() {

		            public int compare(PortfolioPageContentTemplateLink o1, PortfolioPageContentTemplateLink o2) {
		                return (o1.getDisplayOrder() - o2.getDisplayOrder());
		            }
		        });
		        return ppct;
	}
}
