/*
 * Loads PortfolioFolder rows by key, by owning user or all at once, and walks the folder hierarchy
 * through the table mapped by XPrtflFolderDbMap, whose rows pair an ancestorId and a descendantId
 * with a distance. Both hierarchy queries join that table to the folder table (alias f), filter on
 * one end of the pair and return the folders at the other end. Results are ordered by distance
 * from largest to smallest. Each method without a Connection delegates with null.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.portfolio.PortfolioFolder;
import blackboard.platform.portfolio.service.PortfolioFolderDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.OrderBy;

import java.sql.Connection;
import java.util.List;

public class PortfolioFolderDbLoaderImpl extends NewBaseDbLoader<PortfolioFolder> implements PortfolioFolderDbLoader
{

  /**
   * Alias f names the folder table in both hierarchy join queries.
   */
  private static final String PORTFOLIO_FOLDER_ALIAS      = "f";
  private static final String DESCENDANT_ALIAS            = "d";

  public PortfolioFolderDbLoaderImpl()
  {}


  @Override
  public PortfolioFolder loadById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public PortfolioFolder loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioFolderDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query, con);
  }

  @Override
  public List<PortfolioFolder> loadByUserId(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserId(id, null);
  }

  @Override
  public List<PortfolioFolder> loadByUserId(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioFolderDbMap.MAP);
    // userId maps to users_pk1, so this returns every folder the user owns at any depth.
    query.addWhere("userId", id);
    return loadList(query, con);
  }

  @Override
  public List<PortfolioFolder> loadAll()
      throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  @Override
  public List<PortfolioFolder> loadAll(Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioFolderDbMap.MAP);
    return loadList(query, con);
  }

  @Override
  public List<PortfolioFolder> loadDescendants(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    DbObjectMap folderMap = PortfolioFolderDbMap.MAP;
    SimpleJoinQuery query = new SimpleJoinQuery(folderMap, PORTFOLIO_FOLDER_ALIAS);
    query.setSingleObject(true);
    // The link row x joins on x.descendantId = f.id, so each returned folder sits on the
    // descendant side.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, XPrtflFolderDbMap.MAP, X_PORTFOLIO_FOLDER_ALIAS, "descendantId", "id", false);
    Criteria c = query.getCriteria();
    // Fixing x.ancestorId to the given id restricts the result to folders below that folder.
    c.add(c.createBuilder(X_PORTFOLIO_FOLDER_ALIAS).equal("ancestorId", id));
    OrderBy ob = query.getOrderBy();
    // Descending distance puts the deepest descendants first: rows with distance 2 and 1 return
    // the distance-2 folder first.
    ob.add(ob.createBuilder(X_PORTFOLIO_FOLDER_ALIAS).descending("distance"));
    return loadList(query, con);
  }

  @Override
  public List<PortfolioFolder> loadDescendants(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadDescendants(id, null);
  }

  @Override
  public List<PortfolioFolder> loadAncestors(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    DbObjectMap folderMap = PortfolioFolderDbMap.MAP;
    SimpleJoinQuery query = new SimpleJoinQuery(folderMap, PORTFOLIO_FOLDER_ALIAS);
    query.setSingleObject(true);
    // Here the join runs the other way, d.ancestorId = f.id, so each returned folder sits on the
    // ancestor side.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, XPrtflFolderDbMap.MAP, DESCENDANT_ALIAS, "ancestorId", "id", false);
    Criteria c = query.getCriteria();
    c.add(c.createBuilder(DESCENDANT_ALIAS).equal("descendantId", id));
    OrderBy ob = query.getOrderBy();
    // Descending distance lists the farthest ancestor first. If folder C sits under B under A, and
    // the link rows hold distance 2 for A and 1 for B, the list is A then B.
    ob.add(ob.createBuilder(DESCENDANT_ALIAS).descending("distance"));
    return loadList(query, con);
  }

  @Override
  public List<PortfolioFolder> loadAncestors(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadAncestors(id, null);
  }

  /**
   * Declared after the methods that use it; as a static constant, its position in the class does
   * not matter. Only loadDescendants uses alias x, while loadAncestors uses d for the same table.
   */
  private static final String X_PORTFOLIO_FOLDER_ALIAS    = "x";
}
