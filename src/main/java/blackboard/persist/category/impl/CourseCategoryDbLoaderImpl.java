/*
 * Loads course categories, either through SimpleSelectQuery against CourseCategoryDbMap.MAP or
 * through private UnmarshallSelectQuery subclasses that build their own SQL. The light loadById,
 * loadByTitle and loadAll variants first look in the persistence manager cache, under a CacheKey
 * of the loader TYPE plus method name and parameters; refreshCache clears every entry for that
 * TYPE. Heavy variants run a second query over gateway_categories_roles joined to
 * institution_roles. They add each association's portal role to its category, either directly or
 * through joinRoleList, which matches associations to categories by id. The front-page and
 * allowed-children queries keep only ids returned by the allowed_course_categories database
 * function for a user, called with different syntax on SQL Server than elsewhere.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.BbCourseCategory;
import blackboard.data.category.CategoryRoleAssociation;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.CourseCategoryDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.LoadPathQuery;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.role.impl.PortalRoleDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads CourseCategories.
 *
 */
public class CourseCategoryDbLoaderImpl extends NewBaseDbLoader<BbCourseCategory> implements CourseCategoryDbLoader {

  /**
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadById(blackboard.persist.Id)
   */
  @Override
  public BbCourseCategory loadById(Id id) throws KeyNotFoundException, PersistenceException {
    return loadById(id, null);
  }

  /**
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public BbCourseCategory loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    // Each id gets its own cache entry because the id is added as a key parameter; refreshCache
    // removes these entries through the shared TYPE.
    CacheKey ck = new CacheKey(CourseCategoryDbLoader.TYPE, "loadById");
    ck.addParameter(id);

    CacheEh cache = _pm.getCache();
    Object value = null;
    try {
      // Any cache failure is wrapped as a PersistenceException rather than falling through to the
      // database.
      value = cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving entry from cache.", e);
    }

    if (value != null)
      return (BbCourseCategory) value;

    SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryDbMap.MAP);
    query.addWhere("id", id);

    // On a cache miss the row is loaded by id and then stored under the same key, so the next call
    // with this id returns without querying.
    value = super.loadObject(query, con);

    try {
      cache.addEntry(ck, value);
    } catch (Exception e) {
      throw new PersistenceException("Error adding entry to cache.", e);
    }
    return (BbCourseCategory) value;
  }

  /**
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadById(blackboard.persist.Id, java.sql.Connection, boolean)
   */
  @Override
  public BbCourseCategory loadById(Id id, Connection con, boolean heavy) throws KeyNotFoundException, PersistenceException {
    // The heavy form never reads or writes the cache; each call queries the database.
    SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryDbMap.MAP);
    query.addWhere("id", id);

    BbCourseCategory value = super.loadObject(query, con);

    if (heavy) {
      // The association query selects every gateway_categories_roles row for this id, each
      // carrying a nested portal role, and each role is appended to the category's portal role
      // list.
      LoadRoleAssociations roleQuery = new LoadRoleAssociations(id);

      QueryLoader<CategoryRoleAssociation> qLoader = new QueryLoader<CategoryRoleAssociation>();
      List<CategoryRoleAssociation> roles = qLoader.loadList(this, roleQuery, null);

      for (CategoryRoleAssociation roleAssoc : roles) {
        value.getPortalRoles().add(roleAssoc.getPortalRole());
      }
    }
    return value;
  }

  /**
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadByTitle(java.lang.String)
   */
  @Override
  public BbCourseCategory loadByTitle(String title) throws KeyNotFoundException, PersistenceException {
    return loadByTitle(title, null);
  }

  public BbCourseCategory loadByTitle(String title, Connection con) throws KeyNotFoundException, PersistenceException {
    // The title is the key parameter here, so lookups by title and by id are cached separately
    // even for the same category.
    CacheKey ck = new CacheKey(CourseCategoryDbLoader.TYPE, "loadByTitle");
    ck.addParameter(title);

    CacheEh cache = _pm.getCache();
    Object value = null;
    try {
      value = cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving entry from cache.", e);
    }

    if (value != null)
      return (BbCourseCategory) value;

    SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryDbMap.MAP);
    query.addWhere("Title", title);

    value = super.loadObject(query, con);

    try {
      cache.addEntry(ck, value);
    } catch (Exception e) {
      throw new PersistenceException("Error adding entry to cache.", e);
    }
    return (BbCourseCategory) value;
  }

  public BbCourseCategory loadByTitle(String title, Connection con, boolean heavy) throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryDbMap.MAP);
    query.addWhere("Title", title);

    BbCourseCategory value = super.loadObject(query, con);

    if (heavy) {
      // Unlike the heavy loadById, the role query is keyed by the id of the loaded category,
      // because only the title is known beforehand.
      LoadRoleAssociations roleQuery = new LoadRoleAssociations(value.getId());

      QueryLoader<CategoryRoleAssociation> qLoader = new QueryLoader<CategoryRoleAssociation>();
      List<CategoryRoleAssociation> roles = qLoader.loadList(this, roleQuery, null);

      for (CategoryRoleAssociation roleAssoc : roles) {
        value.getPortalRoles().add(roleAssoc.getPortalRole());
      }
    }
    return value;
  }

  /**
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadAll()
   */
  @Override
  public List<BbCourseCategory> loadAll() throws PersistenceException {
    return loadAll(null);
  }

  /**
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadAll(java.sql.Connection)
   */
  @SuppressWarnings("unchecked")
  @Override
  public List<BbCourseCategory> loadAll(Connection con) throws PersistenceException {
    // No parameters are added, so every loadAll call shares one cache key; on a miss the list is
    // loaded ordered by title and returned directly.
    CacheKey ck = new CacheKey(CourseCategoryDbLoader.TYPE, "loadAll");

    CacheEh cache = _pm.getCache();
    Object value = null;
    try {
      value = cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving entry from cache.", e);
    }

    if (value != null)
      return (List<BbCourseCategory>) value;

    SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryDbMap.MAP);
    query.addOrderBy("Title");
    return super.loadList(query, con);
  }

  /**
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadFrontPageDisplayCategories(blackboard.persist.Id)
   */
  @Override
  public List<BbCourseCategory> loadFrontPageDisplayCategories(Id userId) throws PersistenceException {
    return loadFrontPageDisplayCategories(userId, null);
  }

  /**
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadFrontPageDisplayCategories(blackboard.persist.Id,
   *      java.sql.Connection)
   */
  @Override
  public List<BbCourseCategory> loadFrontPageDisplayCategories(Id userId, Connection con) throws PersistenceException {
    // The query reads through a filtered map, so only the five fields listed in
    // FrontPageCategoriesSelectQuery are populated on the returned categories.
    FrontPageCategoriesSelectQuery query = new FrontPageCategoriesSelectQuery(userId);
    return (List<BbCourseCategory>) super.loadList(query, con);
  }

  /**
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadRootCategories()
   */
  @Override
  public List<BbCourseCategory> loadRootCategories() throws PersistenceException {
    return loadRootCategories(false);
  }

  /**
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadRootCategories(boolean)
   */
  @Override
  public List<BbCourseCategory> loadRootCategories(boolean heavy) throws PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryDbMap.MAP);
    // Root categories are the rows whose ParentId is null; no ordering is added here, unlike
    // loadChildren with a parent.
    query.addNullWhere("ParentId");

    List<BbCourseCategory> children = super.loadList(query, null);

    if (heavy) {
      // A null parent makes the role query select associations of all categories whose parent
      // column is null, matching the list just loaded.
      LoadChildrenRoleAssociations assocQuery = new LoadChildrenRoleAssociations(null);
      joinRoleList(children, assocQuery);
    }
    return children;
  }

  /**
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadChildren(blackboard.persist.Id)
   */
  @Override
  public List<BbCourseCategory> loadChildren(Id parentId) throws PersistenceException {
    return loadChildren(parentId, false);
  }

  @Override
  public List<BbCourseCategory> loadChildren(Id parentId, boolean heavy) throws PersistenceException {
    List<BbCourseCategory> children;
    // Both a null parent and Id.UNSET_ID fall back to the root categories, loaded light; roles are
    // joined below in a separate step when heavy is true.
    if (null != parentId && !Id.UNSET_ID.equals(parentId)) {
      SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryDbMap.MAP);
      query.addWhere("ParentId", parentId);
      query.addOrderBy("Title");
      children = super.loadList(query, null);
    } else {
      children = loadRootCategories();
    }

    if (heavy) {
      // an unset parent means the root categories were loaded
      LoadChildrenRoleAssociations query = new LoadChildrenRoleAssociations(Id.UNSET_ID.equals(parentId) ? null : parentId);
      joinRoleList(children, query);

    }
    return children;
  }

  /**
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadAllowedChildren(blackboard.persist.Id, blackboard.persist.Id)
   */
  @Override
  public List<BbCourseCategory> loadAllowedChildren(Id parentId, Id userId) throws PersistenceException {
    return loadAllowedChildren(parentId, userId, null);
  }

  /**
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadAllowedChildren(blackboard.persist.Id, blackboard.persist.Id,
   *      java.sql.Connection)
   */
  @Override
  public List<BbCourseCategory> loadAllowedChildren(Id parentId, Id userId, Connection con) throws PersistenceException {
    // The query object takes both ids; their set state is asserted when the statement is prepared.
    LoadAllowedChildrenQuery query = new LoadAllowedChildrenQuery(parentId, userId);
    return (List<BbCourseCategory>) super.loadList(query, null);
  }

  /**
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadPath(blackboard.persist.Id)
   */
  @Override
  public List<BbCourseCategory> loadPath(Id targetId) throws PersistenceException {
    return loadPath(targetId, (Connection) null);
  }

  /**
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadPath(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public List<BbCourseCategory> loadPath(Id targetId, Connection con) throws PersistenceException {
    return loadPath(targetId, con, false);
  }

  @Override
  public List<BbCourseCategory> loadPath(Id targetId, Connection con, boolean bHeavy) throws PersistenceException {
    // The path categories are loaded with the shared LoadPathQuery under the alias gc; heavy
    // loading fetches the roles for the whole list in one query.
    LoadPathQuery query = new LoadPathQuery(CourseCategoryDbMap.MAP, "gc", targetId);
    List<BbCourseCategory> list = super.loadList(query, null);

    if (bHeavy) {
      LoadRoleAssociationsForList roleQuery = new LoadRoleAssociationsForList(list);
      joinRoleList(list, roleQuery);
    }
    return list;
  }

  /**
   * @see blackboard.persist.category.CourseCategoryDbLoader#refreshCache()
   */
  @Override
  public void refreshCache() {
    // The filter is built from the same TYPE used in every CacheKey here, so it clears loadById,
    // loadByTitle and loadAll entries together.
    FilterCacheByLoader filter = new FilterCacheByLoader(CourseCategoryDbLoader.TYPE);
    _pm.getCache().clear(filter);
  }

  /**
   * Name of the cache file used by this loader.
   */
  @Override
  public String getCacheFileName() {
    return "gateway_categories.db";
  }


  private static class FrontPageCategoriesSelectQuery extends UnmarshallSelectQuery {
    private Id _userId = null;

    private DbObjectMap _map = null;

    /**
     * Only these columns are selected and unmarshalled; other properties of the loaded categories
     * are left unset.
     */
    private final String[] _fields = { "id", "Title", "BatchUid", "FrontPageInd", "ParentId" };

    FrontPageCategoriesSelectQuery(Id userId) {
      super();

      _userId = userId;
      _map = new FilteredDbObjectMap(CourseCategoryDbMap.MAP, _fields);
    }

    @Override
    protected DbUnmarshaller createUnmarshaller() {
      return new DbBbObjectMapUnmarshaller(_map, "gc");
    }

    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + _map.getSelectColumnListSql("gc"));
      sql.append("  FROM " + _map.getTableName("gc"));
      // Keeps root categories and categories flagged for the front page, then narrows the result
      // to the ids the user may see.
      sql.append(" WHERE ( gc.gatewaycat_pk1 IS NULL OR gc.frontpage_ind = 'Y' )");
      sql.append("       AND gc.pk1 IN ( ");

      // SQL Server calls the table function directly with the user id written into the SQL text;
      // the other branch wraps it in TABLE() with a bind placeholder.
      if (getBbDatabase().isSqlServer()) {
        sql.append("SELECT acc.pk1 FROM allowed_course_categories( ");
        sql.append(Bb5Util.getIdValue(_userId));
        sql.append(" ) acc");
      } else {
        sql.append("SELECT acc.pk1 FROM TABLE( allowed_course_categories( ? ) ) acc");
      }

      sql.append(" ) ORDER BY gc.title");

      // Asserts the user id is set before the statement is prepared.
      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // Only Oracle binds the user id as parameter 1; on SQL Server the value is already in the
      // SQL text.
      if (getBbDatabase().isOracle())
        Bb5Util.setId(stmt, 1, _userId);

      return stmt;
    }
  }

  private static class LoadAllowedChildrenQuery extends UnmarshallSelectQuery {
    private Id _parentId = null;

    private Id _userId = null;

    DbObjectMap _map = null;

    /**
     * Only id and Title are selected, so allowed children carry just those two properties.
     */
    private final String[] _fields = { "id", "Title" };

    LoadAllowedChildrenQuery(Id parentId, Id userId) {
      super();

      _parentId = parentId;
      _userId = userId;
      _map = new FilteredDbObjectMap(CourseCategoryDbMap.MAP, _fields);
    }

    @Override
    protected DbUnmarshaller createUnmarshaller() {
      return new DbBbObjectMapUnmarshaller(_map, "gc");
    }

    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + _map.getSelectColumnListSql("gc"));
      sql.append("  FROM " + _map.getTableName("gc"));
      // The parent id is always the first placeholder, because it comes before the function call
      // in the SQL.
      sql.append(" WHERE gc.gatewaycat_pk1 = ?");
      sql.append("       AND gc.pk1 IN ( ");

      if (getBbDatabase().isSqlServer()) {
        sql.append("SELECT acc.pk1 FROM allowed_course_categories( ");
        sql.append(Bb5Util.getIdValue(_userId));
        sql.append(" ) acc");
      } else {
        sql.append("SELECT acc.pk1 FROM TABLE( allowed_course_categories( ? ) ) acc");
      }

      sql.append(" ) ORDER BY gc.title");

      _parentId.assertIsSet();
      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // Parameter 1 is the parent; on Oracle the user id follows as parameter 2, while on SQL
      // Server it is inlined, so there is only one placeholder.
      Bb5Util.setId(stmt, 1, _parentId);

      if (getBbDatabase().isOracle())
        Bb5Util.setId(stmt, 2, _userId);

      return stmt;
    }
  }


  /**
   * Selects every role association of one course category, with each portal role built from the
   * joined institution_roles row.
   */
  private static final class LoadRoleAssociations extends UnmarshallSelectQuery {
    Id _id;

    String[] _roleFields = { "id", "RoleID", "RoleName" };

    LoadRoleAssociations(Id id) {
      _id = id;
    }

    private final FilteredDbObjectMap _roleMap = new FilteredDbObjectMap(PortalRoleDbMap.MAP, _roleFields);

    @Override
    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CategoryRoleAssociationDbMap.GC_MAP, "gcr");
      // The nested mapping fills each association's portalRole from the ir columns, limited to id,
      // RoleID and RoleName.
      um.addNestedMapping("portalRole", _roleMap, "ir");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException {
      StringBuilder sql = new StringBuilder();
      sql.append("select ").append(CategoryRoleAssociationDbMap.GC_MAP.getSelectColumnListSql("gcr")).append(", ").append(
          _roleMap.getSelectColumnListSql("ir")).append(" from gateway_categories_roles gcr, institution_roles ir ").append(
          " where gcr.gateway_categories_pk1 = ? and gcr.institution_roles_pk1 = ir.pk1");

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // The single placeholder is the category id given to the constructor.
      Bb5Util.setId(stmt, 1, _id);
      return stmt;
    }
  }

  /**
   * Heavy Load all roles attached to the direct children of the specified parent. If parentId is null, heavy load root categories.
   * 
   */
  private static final class LoadChildrenRoleAssociations extends UnmarshallSelectQuery {
    /**
     * A null parent switches the SQL to an IS NULL test on the parent column, selecting the
     * associations of root categories.
     */
    Id _parentId;

    String[] _roleFields = { "id", "RoleID", "RoleName" };

    private final FilteredDbObjectMap _roleMap = new FilteredDbObjectMap(PortalRoleDbMap.MAP, _roleFields);

    LoadChildrenRoleAssociations(Id parentId) {
      _parentId = parentId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CategoryRoleAssociationDbMap.GC_MAP, "gcr");
      um.addNestedMapping("portalRole", _roleMap, "ir");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException {
      StringBuilder sql = new StringBuilder();
      sql.append("select ").append(_roleMap.getSelectColumnListSql("ir")).append(", ").append(
          CategoryRoleAssociationDbMap.GC_MAP.getSelectColumnListSql("gcr")).append(
          " from gateway_categories gc, gateway_categories_roles gcr, institution_roles ir ");

      // The placeholder exists only when a parent is given, so the matching bind below is guarded
      // by the same check.
      if (_parentId != null) {
        sql.append("where gc.gatewaycat_pk1 = ? ");
      } else {
        sql.append("where gc.gatewaycat_pk1 is null ");
      }

      // Joins category to association to role, so only categories that have at least one role
      // produce rows.
      sql.append("and gc.pk1 = gcr.gateway_categories_pk1 ").append("and gcr.institution_roles_pk1 = ir.pk1");

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      if (_parentId != null)
        Bb5Util.setId(stmt, 1, _parentId);

      return stmt;
    }
  }

  /**
   * Load all roles of all the path categories
   * 
   */
  private static final class LoadRoleAssociationsForList extends UnmarshallSelectQuery {
    List<BbCourseCategory> _list = null;

    FilteredDbObjectMap _roleMap = null;

    String[] _roleFields = { "id", "RoleID", "RoleName" };

    LoadRoleAssociationsForList(List<BbCourseCategory> list) {
      _list = list;
      _roleMap = new FilteredDbObjectMap(PortalRoleDbMap.MAP, _roleFields);
    }

    @Override
    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CategoryRoleAssociationDbMap.GC_MAP, "gcr");
      um.addNestedMapping("portalRole", _roleMap, "ir");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CategoryRoleAssociationDbMap.GC_MAP.getSelectColumnListSql("gcr") + ",");
      sql.append("       " + _roleMap.getSelectColumnListSql("ir"));
      sql.append("  FROM " + CourseCategoryDbMap.MAP.getTableName("gc") + ",");
      sql.append("       " + CategoryRoleAssociationDbMap.GC_MAP.getTableName("gcr") + ",");
      sql.append("       " + PortalRoleDbMap.MAP.getTableName("ir"));
      sql.append(" WHERE gc.pk1 = gcr.gateway_categories_pk1");
      sql.append("       AND gcr.institution_roles_pk1 = ir.pk1");

      // One placeholder is written per category; for a list of three the clause is AND gc.pk1 IN (
      // ?, ?, ? ). With an empty list there is no IN clause, so the query returns every course
      // category role association.
      if (_list.size() > 0) {
        sql.append(" AND gc.pk1 IN ( ");
        for (int i = 0; i < _list.size(); i++) {
          sql.append((i > 0) ? ", ?" : "?");
        }
        sql.append(" )");
      }

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // Ids are bound in list order, starting at 1, to match the placeholders above.
      for (int i = 0; i < _list.size(); i++) {
        Bb5Util.setId(stmt, i + 1, _list.get(i).getId());
      }

      return stmt;
    }
  }

  /**
   * Builds an id-to-category map, runs the association query once and adds each association's
   * portal role to the category with its categoryId. Associations whose category is not in the
   * list are skipped. If two categories share an id, the later one in the list receives the roles.
   */
  private void joinRoleList(List<BbCourseCategory> categories, UnmarshallSelectQuery query) throws PersistenceException {
    // create map
    Map<Id, BbCourseCategory> map = new HashMap<Id, BbCourseCategory>();
    for (BbCourseCategory cat : categories) {
      map.put(cat.getId(), cat);
    }

    QueryLoader<CategoryRoleAssociation> qLoader = new QueryLoader<CategoryRoleAssociation>();
    List<CategoryRoleAssociation> associations = qLoader.loadList(this, query, null);

    for (CategoryRoleAssociation roleAssoc : associations) {
      // for each association find its category in the map
      BbCourseCategory cat = map.get(roleAssoc.getCategoryId());
      // For example, an association with categoryId _5_1 adds its role only if a category with id
      // _5_1 was passed in; otherwise it is dropped.
      if (cat != null) {
        cat.getPortalRoles().add(roleAssoc.getPortalRole());
      }
    }
  }

}
