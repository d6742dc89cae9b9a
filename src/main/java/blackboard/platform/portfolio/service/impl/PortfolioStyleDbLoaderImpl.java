/*
 * Reads portfolio styles and portfolio layouts from the database. Styles are loaded through
 * PortfolioStyleQuery, which left-joins each style row to its background image attachment and
 * returns the style with that attachment already set. Layouts are read once, as the whole table,
 * into an unmodifiable map held in _layoutCache. The layout getters fill that map on first use and
 * then serve every later call from memory, so layout rows changed after that point are not seen by
 * this loader instance.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.service.impl.AttachmentDbMap;
import blackboard.platform.portfolio.PortfolioLayout;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.service.PortfolioStyleDbLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DbLoader implementation for the PortfolioStyle
 *
 */
public class PortfolioStyleDbLoaderImpl extends NewBaseDbLoader<PortfolioStyle> implements PortfolioStyleDbLoader
{
  /**
   * Layouts keyed by id: null until the first layout lookup, then set once to a read-only map that
   * no shown code clears.
   */
  private Map<Id, PortfolioLayout> _layoutCache;
  /**
   * Load and cache PortfolioLayouts.
   *
   * @param con
   * @throws PersistenceException
   */
  private synchronized void cachePortfolioLayouts(Connection con)
  throws PersistenceException
  {
    // Checked again inside the synchronized method so that two threads that both saw a null cache
    // run the layout query only once.
    if (_layoutCache == null)
    {
      // fill a local map first so readers never see a partially built cache
      Map<Id, PortfolioLayout> layouts = new HashMap<Id, PortfolioLayout>();
      SimpleSelectQuery query = new SimpleSelectQuery(PortfolioLayoutDbMap.MAP);
      QueryLoader<PortfolioLayout> loader = new QueryLoader<PortfolioLayout>();
      List<PortfolioLayout> results = loader.loadList(this, query, con);
      for (PortfolioLayout result : results)
      {
        layouts.put(result.getId(), result);
      }
      _layoutCache = Collections.unmodifiableMap(layouts);
    }
  }

  @Override
  public PortfolioLayout getPortfolioLayoutById(Id layoutId) throws KeyNotFoundException, PersistenceException
  {
    return getPortfolioLayoutById(layoutId, null);
  }

  @Override
  public PortfolioLayout getPortfolioLayoutById(Id layoutId, Connection con)
      throws KeyNotFoundException, PersistenceException
    {
      if (_layoutCache == null)
      {
        cachePortfolioLayouts(con);
      }
      // This is a plain map lookup, so an id with no layout yields null rather than an exception.
      return _layoutCache.get(layoutId);
    }

  @Override
  public List<PortfolioLayout> getAllPortfolioLayouts() throws KeyNotFoundException, PersistenceException
  {
    return getAllPortfolioLayouts(null);
  }

  @Override
  public List<PortfolioLayout> getAllPortfolioLayouts(Connection con)
      throws KeyNotFoundException, PersistenceException
    {
      if (_layoutCache == null)
      {
        cachePortfolioLayouts(con);
      }
      // Copies the values into a new list so callers can change the result without touching the
      // read-only cache; the order follows the HashMap and is not defined.
      return new ArrayList<PortfolioLayout>(_layoutCache.values());
    }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.NewBaseDbLoader#loadById(blackboard.persist.Id)
   */
  @Override
  public PortfolioStyle loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.NewBaseDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public PortfolioStyle loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    PortfolioStyleQuery query = new PortfolioStyleQuery();
    Criteria c = query.getCriteria();
    // The alias "s" must match PORTFOLIO_STYLE_ALIAS, and "id" is the property that
    // PortfolioStyleDbMap maps to pk1.
    c.add(c.createBuilder("s").equal("id", id));
    PortfolioStyle ret = (PortfolioStyle) loadObject(query, con);
    return ret;
  }

  @Override
  public List<PortfolioStyle> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  @Override
  public List<PortfolioStyle> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    // No criteria are added, so every style row is returned, each with its background image
    // attached by transformRow.
    return loadList(new PortfolioStyleQuery(), con);
  }

  /**
   * Helper class to join portfolio styles to attachments
   *
   */
  private static final class PortfolioStyleQuery extends SimpleJoinQuery
  {
    /** alias */
    private static final String PORTFOLIO_STYLE_ALIAS = "s";

    /** alias */
    private static final String FILES_ALIAS = "b";

    /**
     * Constructor
     */
    public PortfolioStyleQuery()
    {
      super(PortfolioStyleDbMap.MAP, PORTFOLIO_STYLE_ALIAS);

      // A left outer join keeps styles that have no background image; it pairs the attachment's
      // "id" with the style's backgroundImageId property.
      addJoin(SimpleJoinQuery.JoinType.LeftOuter, AttachmentDbMap.MAP, FILES_ALIAS, "id", "backgroundImageId", true);
    }

    @Override
    protected Object transformRow(List<Object> objects)
    {
      // Index 0 holds the style and index 1 holds the joined attachment, in the order the tables
      // were added; for a style without an image, the attachment slot is null and is set that way.
      PortfolioStyle ps = (PortfolioStyle)objects.get(0);

      ps.setBackgroundImage((Attachment)objects.get(1), true);

      return ps;
    }
  }
}
