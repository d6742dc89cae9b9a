/*
 * Reads PortfolioFolderAssociation rows, which tie a portfolio to a portfolio folder, through
 * PortfolioFolderAssociationDbMap. Each lookup has a form without a Connection that delegates to
 * the form taking one, passing null. Simple lookups build a SimpleSelectQuery on the association
 * map. The two user-based lookups build a SimpleJoinQuery with the association aliased as a and
 * the folder table as f, so that the folder's owner can be matched.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.portfolio.PortfolioFolderAssociation;
import blackboard.platform.portfolio.service.PortfolioFolderAssociationDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.Reference;

import java.sql.Connection;
import java.util.List;

public class PortfolioFolderAssociationDbLoaderImpl extends NewBaseDbLoader<PortfolioFolderAssociation> implements PortfolioFolderAssociationDbLoader
{
  @Override
  public PortfolioFolderAssociation loadById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    // Delegates with a null Connection, which reaches the base loader's loadObject unchanged.
    return loadById(id, null);
  }

  @Override
  public PortfolioFolderAssociation loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioFolderAssociationDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query, con);
  }

  @Override
  public List<PortfolioFolderAssociation> loadByPortfolioFolderId(Id folderId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByPortfolioFolderId(folderId, null);
  }

  @Override
  public List<PortfolioFolderAssociation> loadByPortfolioFolderId(Id folderId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioFolderAssociationDbMap.MAP);
    // Filters on the folder column, so a folder linked to several portfolios yields one list
    // element per link.
    query.addWhere("portfolioFolderId", folderId);
    return loadList(query, con);
  }

  @Override
  public List<PortfolioFolderAssociation> loadAll()
      throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  @Override
  public List<PortfolioFolderAssociation> loadAll(Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // There is no where clause, so every row of the association table is returned.
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioFolderAssociationDbMap.MAP);
    return loadList(query, con);
  }

  @Override
  public PortfolioFolderAssociation loadByPortfolioUserId(Id puId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery sjq = new SimpleJoinQuery(PortfolioFolderAssociationDbMap.MAP, "a");
    sjq.setSingleObject(true);
    // Joins f so that f.id equals a.portfolioFolderId, which reaches the owner of the associated
    // folder.
    sjq.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioFolderDbMap.MAP,  "f", "id", "portfolioFolderId", false);
    // This second join matches u.userId to f.userId, pairing each association with the portfolio
    // users of the folder's owner. The criteria of this join carry the remaining filters.
    Criteria c = sjq.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioUserDbMap.MAP, "u", "userId", "f", "userId", false).getCriteria();
    CriterionBuilder cb = c.createBuilder("u");
    // u.portfolioId must equal a.portfolioId. Reference makes this a column-to-column comparison,
    // so the portfolio user with id puId selects only the association for that same portfolio, not
    // every association in the owner's folders.
    c.add(cb.equal("portfolioId", new Reference("a", "portfolioId")));
    c.add(cb.equal("id", puId));
    return loadObject(sjq, con);
  }

  @Override
  public PortfolioFolderAssociation loadByPortfolioUserId(Id puId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByPortfolioUserId(puId, null);
  }

  @Override
  public PortfolioFolderAssociation loadByUserIdAndPortfolioId(Id userId, Id portfolioId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery sjq = new SimpleJoinQuery(PortfolioFolderAssociationDbMap.MAP, "a");
    sjq.setSingleObject(true);
    Criteria c = sjq.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioFolderDbMap.MAP, "f", "id", "portfolioFolderId", false).getCriteria();
    // The owner filter f.userId = userId is added to the criteria of the join.
    c.add(c.createBuilder("f").equal("userId", userId));
    // c is switched to the query's own criteria, so the portfolio filter applies to alias a
    // instead of f.
    c = sjq.getCriteria();
    c.add(c.createBuilder("a").equal("portfolioId", portfolioId));
    return loadObject(sjq, con);
  }

  @Override
  public PortfolioFolderAssociation loadByUserIdAndPortfolioId(Id userId, Id portfolioId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserIdAndPortfolioId(userId, portfolioId, null);
  }
}
