/*
 * Reads portfolio pages through the PortfolioPageDbMap mapping: one page by id, every page, or the
 * pages of one portfolio. It also gathers a page's content links from two join queries into one
 * list sorted by display order. Each overload without a connection passes null to its counterpart,
 * leaving the base loader to supply one. loadContent runs the content-area query first, appends
 * the evidence-area results, then sorts, so the returned list mixes both link kinds.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.contentarea.service.impl.ContentAreaDbMap;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaDbMap;
import blackboard.platform.portfolio.PortfolioContentArea;
import blackboard.platform.portfolio.PortfolioEvidenceArea;
import blackboard.platform.portfolio.PortfolioPage;
import blackboard.platform.portfolio.PortfolioPageContentLink;
import blackboard.platform.portfolio.service.PortfolioPageDbLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PortfolioPageDbLoaderImpl extends NewBaseDbLoader<PortfolioPage> implements PortfolioPageDbLoader
{
  @Override
  public PortfolioPage loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public PortfolioPage loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPageDbMap.MAP);
    query.addWhere("id", id);
    // The id property maps to the pk1 column in PortfolioPageDbMap, so this where clause narrows
    // the query to the row with that key.
    return loadObject(query, con);
  }

  @Override
  public List<PortfolioPage> loadAll() throws KeyNotFoundException, PersistenceException {
    return loadAll(null);
  }

  @Override
  public List<PortfolioPage> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPageDbMap.MAP);
    // With no where clause, every row of the page table comes back, and no order is set.
    return loadList(query, con);
  }

  @Override
  public List<PortfolioPage> getListByPortfolioIdOrderByDisplay(Id id) throws KeyNotFoundException, PersistenceException
  {
    return getListByPortfolioIdOrderByDisplay(id, null);
  }

  @Override
  public List<PortfolioPage> getListByPortfolioIdOrderByDisplay(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPageDbMap.MAP);
    query.addWhere("portfolioId", id);
    // This order by on the display_order column is the only difference from loadListByPortfolioId,
    // which builds the same filtered query without it.
    query.addOrderBy("displayOrder", true);
    return loadList(query, con);
  }

  @Override
  public List<PortfolioPage> loadListByPortfolioId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadListByPortfolioId(id, null);
  }

  @Override
  public List<PortfolioPage> loadListByPortfolioId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPageDbMap.MAP);
    query.addWhere("portfolioId", id);
    return loadList(query, con);
  }


  @Override
  public List<PortfolioPageContentLink> loadContent(Id id, Connection con) throws PersistenceException
  {
    // Load content areas
    SimpleJoinQuery sjq = new SimpleJoinQuery(PortfolioContentAreaDbMap.MAP, "a")
    {
      @Override
      protected Object transformRow(List<Object> objects)
      {
        // Element 0 is the object for the query's main map and element 1 the joined row's object,
        // matching the order in which the map and join were added. The content area is attached so
        // callers get it without a second load.
        PortfolioContentArea pca = (PortfolioContentArea)objects.get(0);
        pca.setContentArea((ContentArea)objects.get(1));
        return pca;
      }
    };
    // The content area's id is joined to the link's contentAreaId, and the inner join drops links
    // whose content area row has no match.
    sjq.addJoin(SimpleJoinQuery.JoinType.Inner, ContentAreaDbMap.MAP, "c", "id", "contentAreaId", true);
    Criteria c = sjq.getCriteria();
    c.add(c.equal("portfolioPageId", id));
    // Evidence-area links are appended to this list below, and the combined list is then sorted in
    // place.
    List<PortfolioPageContentLink> ppcl = new QueryLoader<PortfolioPageContentLink>().loadList(this, sjq, con);


    // Load evidence areas
    sjq = new SimpleJoinQuery(PortfolioEvidenceAreaDbMap.MAP, "b")
    {
      @Override
      protected Object transformRow(List<Object> objects)
      {
        // Same row layout as above: the link first, then the joined evidence area, which is
        // attached to the link.
        PortfolioEvidenceArea pea = (PortfolioEvidenceArea)objects.get(0);
        pea.setEvidenceArea((EvidenceArea)objects.get(1));
        return pea;
      }
    };
    sjq.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaDbMap.MAP, "e", "id", "evidenceAreaId", true);
    c = sjq.getCriteria();
    c.add(c.equal("portfolioPageId", id));
    ppcl.addAll(new QueryLoader<PortfolioPageContentLink>().loadList(this, sjq, con));

    // sort
    Collections.sort(ppcl, new Comparator<PortfolioPageContentLink>(){
      @Override
      public int compare(PortfolioPageContentLink o1, PortfolioPageContentLink o2)
      {
        // Sorts by ascending display order: for orders 3 and 1 this returns 2, so the order-1 link
        // comes first. Collections.sort is stable, so links with equal orders keep content areas
        // ahead of evidence areas.
        return o1.getDisplayOrder() - o2.getDisplayOrder();
      }});

    return ppcl;
  }

  @Override
  public List<PortfolioPageContentLink> loadContent(Id id) throws PersistenceException
  {
    return loadContent(id, null);
  }

}
