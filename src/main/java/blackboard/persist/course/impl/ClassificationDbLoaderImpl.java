/*
 * Loads Classification rows with row_status 0 in four ways: as a list, by batch uid, as root
 * entries, or by id through an in-memory cache. The cache is filled on the first loadById call and
 * never reloaded. Because of this, loadById on one instance does not see later database changes.
 * Root entries come from hand-written SQL in the nested LoadAllParent class.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Classification;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ClassificationDbLoader;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClassificationDbLoaderImpl extends NewBaseDbLoader<Classification>
  implements ClassificationDbLoader
{
  /**
   * Id-keyed cache for this instance. Its monitor also guards _loadFlag, which turns true once
   * retrieveFromCache has filled the cache.
   */
  private final Map<Id, Classification> _htClassifByIdCache = new Hashtable();
  private boolean _loadFlag = false;

  public List<Classification> loadAll()
    throws PersistenceException
  {
    return loadAll(null);
  }

  public List<Classification> loadAll(Connection con)
    throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ClassificationDbMap.MAP);
    query.addWhere("RowStatus", 0);
    query.addOrderBy("id");

    return super.loadList(query, con);
  }

  public final Classification loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Always answered from the cache, never by a direct query for this id. An id that is absent, or
   * whose row_status is not 0, raises KeyNotFoundException.
   */
  public final Classification loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    return retrieveFromCache(id, con);
  }

  public Classification loadByBatchUid(String strBatchUid)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByBatchUid(strBatchUid, null);
  }

  public Classification loadByBatchUid(String strBatchUid, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ClassificationDbMap.MAP);
    query.addWhere("BatchUid", strBatchUid);
    query.addWhere("RowStatus", 0);

    return (Classification)super.loadObject(query, con);
  }

  public List<Classification> loadParents()
    throws KeyNotFoundException, PersistenceException
  {
    // Returns only root entries, those with parent_pk1 of -1, sorted by title. No Connection is
    // accepted, so the base loader receives null.
    LoadAllParent query = new LoadAllParent();
    List classList = super.loadList(query, null);

    return classList;
  }

  /**
   * Custom select used by loadParents. It writes the SQL itself and turns each row into a
   * Classification through an unmarshaller built over ClassificationDbMap.MAP with table alias C,
   * matching the alias in the generated column list.
   */
  private static class LoadAllParent extends SelectQuery
  {
    DbBbObjectMapUnmarshaller _classUnmarshaller;
    Classification classObj = null;
    List<Classification> classList = null;

    public LoadAllParent()
    {
      this.classList = new ArrayList();
    }

    protected Statement prepareStatement(Connection con)
      throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select " + ClassificationDbMap.MAP.getSelectColumnListSql("C"));
      sql.append(" from " + ClassificationDbMap.MAP.getTableName() + " C");
      sql.append(" where C.parent_pk1 = -1 and");
      sql.append("       C.row_status=0 ");
      sql.append(" order by C.title");
      PreparedStatement stmt = con.prepareStatement(sql.toString());

      return stmt;
    }

    protected void processRow(ResultSet rst)
      throws SQLException, PersistenceException
    {
      // Walks the whole result set itself, creating a fresh unmarshaller for each row and handing
      // each object to addResult.
      while (rst.next()) {
        this._classUnmarshaller = new DbBbObjectMapUnmarshaller(ClassificationDbMap.MAP, "C");
        this._classUnmarshaller.init(getContainer(), rst);
        this.classObj = ((Classification)this._classUnmarshaller.unmarshall());
        addResult(this.classObj);
        this.classList.add(this.classObj);
      }
    }
  }

  private final Classification retrieveFromCache(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // Filling happens under the cache lock, so concurrent first calls load the table only once.
    // The lookup after the block relies on the Hashtable's own synchronization.
    synchronized (this._htClassifByIdCache)
    {
      if (!this._loadFlag)
      {
        Classification classif = null;
        SimpleSelectQuery query = new SimpleSelectQuery(ClassificationDbMap.MAP);
        query.addWhere("RowStatus", 0);
        // Ordering by id matters, because a parent is found only if this loop already cached it.
        // If a parent has a higher id than its child, or is not active, get returns null and the
        // child's parent is set to null.
        query.addOrderBy("id");
        List list = super.loadList(query, con);
        Iterator i = list.iterator();
        while (i.hasNext())
        {
          classif = (Classification)i.next();
          if (classif.getParentId().isSet())
            classif.setParent((Classification)this._htClassifByIdCache.get(classif.getParentId()));
          classif.setComplete();
          this._htClassifByIdCache.put(classif.getId(), classif);
        }
        this._loadFlag = true;
      }
    }
    Classification classif = (Classification)this._htClassifByIdCache.get(id);
    if (classif != null) {
      return classif;
    }
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
    throw new KeyNotFoundException(bundle.getString("common.error.load.object"));
  }
}
