/*
 * Loads community categories from the community_categories table through the base loader. Plain
 * lookups use SimpleSelectQuery, and private UnmarshallSelectQuery subclasses supply SQL that the
 * mapping cannot express. The id lookup and the load-all lookup first check the persistence
 * manager's cache under keys built from the loader TYPE and the method name, and refreshCache
 * clears entries filtered by that TYPE. Heavy variants run a second query that joins
 * community_categories_roles to institution_roles, and joinRoleList attaches each returned portal
 * role to its category by matching ids. Front-page and allowed-children queries keep only rows
 * whose pk1 is among the ids returned by the database function allowed_org_categories for a user.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.BbOrganizationCategory;
import blackboard.data.category.CategoryRoleAssociation;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.category.OrganizationCategoryDbLoader;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrganizationCategoryDbLoaderImpl extends NewBaseDbLoader<BbOrganizationCategory> implements OrganizationCategoryDbLoader
{

  /**
   * Loads the organization category with the given id
   *
   * @param id The id of the category to load
   *
   * @return The BbOrganizationCategory
   */
  @Override
  public BbOrganizationCategory loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Delegates with a null connection, so this lookup also goes through the cached path of the
    // two-argument overload.
    return loadById(id, null);
  }

  /**
   * Loads the organization category with the given id
   *
   * @param id The id of the category to load
   *
   * @return The BbOrganizationCategory
   */
  @Override
  public BbOrganizationCategory loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The key holds TYPE, the method name and the id, so each id has its own entry; the heavy
    // overload below never reads or writes this cache.
    CacheKey ck = new CacheKey(TYPE, "loadById");
    ck.addParameter(id);

    CacheEh cache = _pm.getCache();
    Object value = null;

    // Cache failures are rethrown as the unchecked PersistenceRuntimeException, not as the
    // declared PersistenceException.
    try
    {
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException("Error retrieving entry from cache.", e);
    }

    // A null value counts as a miss, so the database query runs.
    if (value != null)
    {
      return (BbOrganizationCategory) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(OrganizationCategoryDbMap.MAP);
    query.addWhere("id", id);

    // If loadObject throws, for example KeyNotFoundException for an unknown id, the method exits
    // before addEntry and nothing is cached.
    value = super.loadObject(query, con);

    try
    {
      // Later calls with the same id return this entry without a query until refreshCache clears
      // the TYPE entries.
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException("Error putting entry into cache.", e);
    }

    return (BbOrganizationCategory) value;
  }

  /**
   * Loads the organization category with the given id
   *
   * @param id The id of the category to load
   * @param heavy Eager or light loading?
   *
   * @return The BbOrganizationCategory
   */
  @Override
  public BbOrganizationCategory loadById(Id id, Connection con, boolean heavy) throws KeyNotFoundException, PersistenceException
  {
    // This overload reads the database on every call, even when heavy is false, and never stores
    // its result in the cache.
    SimpleSelectQuery query = new SimpleSelectQuery(OrganizationCategoryDbMap.MAP);
    query.addWhere("id", id);
    BbOrganizationCategory value = (BbOrganizationCategory)super.loadObject(query, con);

    if(heavy) {
      // One row comes back per role linked to this id; each row's portal role is appended to the
      // category's role list, and a category with no rows keeps its list unchanged.
      LoadRoleAssociations roleQuery = new LoadRoleAssociations(id);
      List<CategoryRoleAssociation> roles = new QueryLoader<CategoryRoleAssociation>().loadList(this, roleQuery, null);
      for(Iterator<CategoryRoleAssociation> i = roles.iterator(); i.hasNext();) {
        CategoryRoleAssociation roleAssoc = i.next();
        value.getPortalRoles().add(roleAssoc.getPortalRole());
      }
    }
    
    return value;
  }

  /**
   * Loads a list of all organization categories
   *
   * @return A list of all BbOrganizationCategory objects
   */
  @Override
  public List<BbOrganizationCategory> loadAll() throws PersistenceException
  {
    return loadAll(null);
  }

  /**
   * Loads a list of all organization categories
   *
   * @return A list of all BbOrganizationCategory objects
   */
  @Override
  public List<BbOrganizationCategory> loadAll(Connection con) throws PersistenceException
  {
    // The key has no parameters, so a single entry under TYPE and loadAll stands for the whole
    // list.
    CacheKey ck = new CacheKey(TYPE, "loadAll");
    CacheEh cache = _pm.getCache();
    Object value = null;

    try
    {
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException("Error retrieving entry from cache.", e);
    }

    if (value != null)
    {
      return (List<BbOrganizationCategory>) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(OrganizationCategoryDbMap.MAP);
    // Title is the mapped property for the title column, so the list comes back sorted
    // alphabetically by title.
    query.addOrderBy("Title");

    return super.loadList(query, con);
  }

  /**
   * Loads a list of categories that should appear on the community front page for the given user
   *
   * @param userId The id of the current user
   *
   * @return     A list of BbOrganizationCategory objects
   */
  @Override
  public List<BbOrganizationCategory> loadFrontPageDisplayCategories(Id userId) throws PersistenceException
  {
    return loadFrontPageDisplayCategories(userId, null);
  }

  /**
   * Loads a list of categories that should appear on the community front page for the given user
   *
   * @param userId The id of the current user
   *
   * @return     A list of BbOrganizationCategory objects
   */
  @Override
  public List<BbOrganizationCategory> loadFrontPageDisplayCategories(Id userId, Connection con) throws PersistenceException
  {
    // The query keeps root categories and categories flagged for the front page, but only those
    // the user's allowed_org_categories result contains.
    FrontPageCategoriesSelectQuery query = new FrontPageCategoriesSelectQuery(userId);
    
    return super.loadList(query, con);
  }

  @Override
  public List<BbOrganizationCategory> loadChildren(Id parentId, boolean heavy) throws PersistenceException
  {
    List<BbOrganizationCategory> children;
    // Both null and Id.UNSET_ID mean top level; that case is handed to the light
    // loadRootCategories, which matches a null commcat_pk1.
    if(null == parentId || Id.UNSET_ID.equals(parentId)) {
      children = loadRootCategories();
    } else {
      SimpleSelectQuery query = new SimpleSelectQuery(OrganizationCategoryDbMap.MAP);
      // ParentId maps to commcat_pk1, so only direct children are returned, not deeper
      // descendants.
      query.addWhere("ParentId", parentId);
      children = super.loadList(query, null);
    }

    if(heavy) {
      // An unset parentId is passed as null, so the role query uses the same null-parent form
      // that loadRootCategories uses.
      LoadChildrenRoleAssociations query = new LoadChildrenRoleAssociations(Id.UNSET_ID.equals(parentId) ? null : parentId);
      // The role query returns the associations of every child of this parent, which are exactly
      // the categories in children, so each row finds its category in joinRoleList.
      joinRoleList(children, query);  
    }
    
    return children;
  }

  @Override
  public List<BbOrganizationCategory> loadChildren(Id parentId) throws PersistenceException
  {
    return loadChildren(parentId, false);
  }
  
  /**
   * Loads a list of categories that should appear on the community front page for the given user and parent category
   *
   * @param parentId Id of the category in question
   * @param userId   Id of the current user
   *
   * @return         A list of BbOrganizationCategory's
   */
  @Override
  public List<BbOrganizationCategory> loadAllowedChildren(Id parentId, Id userId) throws PersistenceException
  {
    return loadAllowedChildren(parentId, userId, null);
  }

  /**
   * Loads a list of categories that should appear on the community front page for the given user and parent category
   *
   * @param parentId Id of the category in question
   * @param userId   Id of the current user
   *
   * @return         A list of BbOrganizationCategory's
   */
  @Override
  public List<BbOrganizationCategory> loadAllowedChildren(Id parentId, Id userId, Connection con) throws PersistenceException
  {
    // The parent id is bound with = in this query, so it must be a set id; root categories cannot
    // be requested here.
    LoadAllowedChildrenQuery query = new LoadAllowedChildrenQuery(parentId, userId);
    
    return super.loadList(query, null);
  }

  @Override
  public List<BbOrganizationCategory> loadPath(Id targetId) throws PersistenceException
  {
    return loadPath(targetId, null);
  }

  @Override
  public List<BbOrganizationCategory> loadPath(Id targetId, Connection con) throws PersistenceException
  {
    return loadPath(targetId, con, false);
  }

  @Override
  public List<BbOrganizationCategory> loadPath(Id targetId, Connection con, boolean bHeavy) throws PersistenceException
  {
    // The path list is built by LoadPathQuery from the category map under the alias oc, starting
    // from targetId.
    LoadPathQuery query = new LoadPathQuery(OrganizationCategoryDbMap.MAP, "oc", targetId);
    List<BbOrganizationCategory> list = super.loadList(query, null);
    // The empty check matters: LoadRoleAssociationsForList omits its IN clause for an empty list
    // and would then select the associations of every category.
    if(bHeavy && !list.isEmpty()) {
      LoadRoleAssociationsForList roleQuery = new LoadRoleAssociationsForList(list);
      joinRoleList(list, roleQuery);
    }

    return list;
  }

  @Override
  public List<BbOrganizationCategory> loadRootCategories() throws PersistenceException
  {
    return loadRootCategories(false);
  }

  @Override
  public List<BbOrganizationCategory> loadRootCategories(boolean heavy) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(OrganizationCategoryDbMap.MAP);
    // Root categories are those whose commcat_pk1 is null.
    query.addNullWhere("ParentId");
    List<BbOrganizationCategory> children = super.loadList(query, null);

    if(heavy) {
      // A null parent makes the role query use its "is null" form, matching the associations of
      // all root categories loaded above.
      LoadChildrenRoleAssociations roleQuery = new LoadChildrenRoleAssociations(null);
      joinRoleList(children, roleQuery);
    }

    return children;    
  }

  @Override
  public void refreshCache() {
    // The filter matches the entries keyed by OrganizationCategoryDbLoader.TYPE, which include the
    // loadById and loadAll entries.
    FilterCacheByLoader filter = new FilterCacheByLoader(OrganizationCategoryDbLoader.TYPE);
    _pm.getCache().clear(filter);
  }

  @Override
  public String getCacheFileName()
  {
    return "community_categories.db";
  }

  /**
   * Indexes the categories by id, then adds each association's portal role to the category with
   * the matching category id. The query must return only rows for categories in the list, because
   * each row's lookup result is used directly. If two categories share an id, the later one in the
   * list receives the roles.
   */
  private void joinRoleList(List<BbOrganizationCategory> categories, UnmarshallSelectQuery query)
    throws PersistenceException
  {
    // Join up
    Map<Id, BbOrganizationCategory> map = new HashMap<Id, BbOrganizationCategory>();
    for(BbOrganizationCategory cat : categories) {
      map.put(cat.getId(), cat);
    }

    // The associations are loaded without an explicit connection, whatever connection loaded the
    // categories.
    List<CategoryRoleAssociation> associations = new QueryLoader<CategoryRoleAssociation>().loadList(this, query, null);
    for(CategoryRoleAssociation roleAssoc : associations) {
      BbOrganizationCategory cat = map.get(roleAssoc.getCategoryId());
      cat.getPortalRoles().add(roleAssoc.getPortalRole());
    }
  }

 /**
   * Used for loading the list of categories that should display on the community home page based on the role and user
   * of the current user.
   *
   */
  private static class FrontPageCategoriesSelectQuery extends UnmarshallSelectQuery
  {

    private Id _userId = null;
    private DbObjectMap _map = null;
    /**
     * The select list covers only these five properties, so front-page categories come back with
     * just these fields filled.
     */
    private final String[] _fields = new String[] { "id", "Title", "BatchUid", "FrontPageInd", "ParentId" };

    FrontPageCategoriesSelectQuery(Id userId)
    {
      _userId = userId;
      // Wrapping the full map restricts both the column list and the unmarshalled properties to
      // _fields.
      _map = new FilteredDbObjectMap(OrganizationCategoryDbMap.MAP, _fields);
    }

    // This is basically SimpleSelect... 
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The alias cc must match the alias used in the SQL built in prepareStatement.
      return new DbBbObjectMapUnmarshaller(_map, "cc");
    }

    @Override
    @SuppressWarnings("nls")
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();

      sql.append("SELECT " + _map.getSelectColumnListSql("cc"));
      sql.append("  FROM " + _map.getTableName("cc"));
      // A row qualifies if it is a root category (null parent) or if its front page flag is stored
      // as 'Y'.
      sql.append(" WHERE ( cc.commcat_pk1 IS NULL OR cc.frontpage_ind = 'Y' )");
      sql.append("       AND cc.pk1 IN ( ");

      // On SQL Server the user id value is written into the SQL text, so the statement has no
      // placeholder. Other databases get one placeholder, which is bound below only when the
      // database is Oracle.
      if (getBbDatabase().isSqlServer())
      {
        sql.append("SELECT aoc.pk1 FROM allowed_org_categories( ");
        sql.append(Bb5Util.getIdValue(_userId));
        sql.append(" ) aoc");
      }
      else
      {
        sql.append("SELECT aoc.pk1 FROM TABLE( allowed_org_categories( ? ) ) aoc");
      }

      sql.append(" ) ORDER BY cc.title");

      // Rejects an unset user id before the statement is prepared.
      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // In the Oracle form the user id is the only placeholder, so it is bound at position 1.
      if (getBbDatabase().isOracle())
        Bb5Util.setId(stmt, 1, _userId);

      return stmt;
    }
  }

  private static class LoadAllowedChildrenQuery extends UnmarshallSelectQuery
  {
    private Id _parentId = null;
    private Id _userId = null;
    DbObjectMap _map = null;
    /**
     * Only id and Title are selected, so the children come back without other fields such as
     * ParentId or FrontPageInd.
     */
    private final String[] _fields = new String[] { "id", "Title" };

    LoadAllowedChildrenQuery(Id parentId, Id userId)
    {
      _parentId = parentId;
      _userId = userId;
      _map = new FilteredDbObjectMap(OrganizationCategoryDbMap.MAP, _fields);
    }

    // This is basically SimpleSelect...
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_map, "cc");
    }

    @Override
    @SuppressWarnings("nls")
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();

      sql.append("SELECT " + _map.getSelectColumnListSql("cc"));
      sql.append("  FROM " + _map.getTableName("cc"));
      // The parent id is always placeholder 1. The user id is either written into the SQL text on
      // SQL Server or is placeholder 2 in the TABLE form.
      sql.append(" WHERE cc.commcat_pk1 = ?");
      sql.append("       AND cc.pk1 IN ( ");

      if (getBbDatabase().isSqlServer())
      {
        sql.append("SELECT aoc.pk1 FROM allowed_org_categories( ");
        sql.append(Bb5Util.getIdValue(_userId));
        sql.append(" ) aoc");
      }
      else
      {
        sql.append("SELECT aoc.pk1 FROM TABLE( allowed_org_categories( ? ) ) aoc");
      }

      sql.append(" ) ORDER BY cc.title");

      // Both ids are asserted set before preparing, so an unset parent id stops the query here.
      _parentId.assertIsSet();
      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // Bound on every database, because the commcat_pk1 placeholder comes before the subquery in
      // all forms.
      Bb5Util.setId(stmt, 1, _parentId);

      // Position 2 exists only in the TABLE( ... ? ) form, which is bound here only on Oracle.
      if (getBbDatabase().isOracle())
        Bb5Util.setId(stmt, 2, _userId);

      return stmt;
    }
  }

  private static final class LoadRoleAssociations extends UnmarshallSelectQuery
  {
    Id _id;
    /**
     * Only the role id, RoleID and RoleName are read for the nested portal role.
     */
    String[] _roleFields = new String[] {"id", "RoleID", "RoleName"};
    private final FilteredDbObjectMap _roleMap = new FilteredDbObjectMap(PortalRoleDbMap.MAP, _roleFields);

    LoadRoleAssociations(Id id) {
      _id = id;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // Association columns are read under the alias ccr, and the nested portalRole is read from
      // columns under the alias ir; both aliases must match those in the SQL.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CategoryRoleAssociationDbMap.CC_MAP, "ccr");
      um.addNestedMapping("portalRole", _roleMap, "ir"); //$NON-NLS-1$

      return um;
    }

    @Override
    @SuppressWarnings("nls")
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();

      // Returns one row per role linked to the category, joining the link table to the roles on
      // institution_roles_pk1.
      sql.append("select ").append(CategoryRoleAssociationDbMap.CC_MAP.getSelectColumnListSql("ccr"))
         .append(", ").append(_roleMap.getSelectColumnListSql("ir"))
         .append(" from community_categories_roles ccr, institution_roles ir ")
         .append(" where ccr.community_categories_pk1 = ? and ccr.institution_roles_pk1 = ir.pk1");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);

      return stmt;
    }
  }

  private static final class LoadChildrenRoleAssociations extends UnmarshallSelectQuery
  {
    /**
     * A null value selects the associations of root categories; any other value selects those of
     * that parent's direct children.
     */
    Id _parentId;
    String[] _roleFields = new String[] {"id", "RoleID", "RoleName"};
    private final FilteredDbObjectMap _roleMap = new FilteredDbObjectMap(PortalRoleDbMap.MAP, _roleFields);

    LoadChildrenRoleAssociations(Id id) {
      _parentId = id;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CategoryRoleAssociationDbMap.CC_MAP, "ccr");
      um.addNestedMapping("portalRole", _roleMap, "ir"); //$NON-NLS-1$

      return um;
    }

    @Override
    @SuppressWarnings("nls")
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();

      sql.append("select ").append(_roleMap.getSelectColumnListSql("ir")).append(", ")
         .append(CategoryRoleAssociationDbMap.CC_MAP.getSelectColumnListSql("ccr"))
         .append(" from community_categories cc, community_categories_roles ccr, institution_roles ir ");
      // A comparison with = never matches NULL in SQL, so root categories need the "is null" form,
      // which has no placeholder.
      if(_parentId != null) {
        sql.append("where cc.commcat_pk1 = ? ");
      } else {
        sql.append("where cc.commcat_pk1 is null ");
      }
      sql.append("and cc.pk1 = ccr.community_categories_pk1 ")
         .append("and ccr.institution_roles_pk1 = ir.pk1");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // A placeholder exists only in the non-null form, so the parent id is bound only then.
      if(_parentId != null) {
        Bb5Util.setId(stmt, 1, _parentId);
      }

      return stmt;
    }
  }

  private static final class LoadRoleAssociationsForList extends UnmarshallSelectQuery
  {

    List<BbOrganizationCategory> _list = null;
    FilteredDbObjectMap _roleMap = null;
    String[] _roleFields = new String[] {"id", "RoleID", "RoleName"};

    LoadRoleAssociationsForList(List<BbOrganizationCategory> list) {
      _list = list;
      _roleMap = new FilteredDbObjectMap(PortalRoleDbMap.MAP, _roleFields);
    }


    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CategoryRoleAssociationDbMap.CC_MAP, "ccr");
      um.addNestedMapping("portalRole", _roleMap, "ir"); //$NON-NLS-1$

      return um;
    }

    /**
     *
     * Prepares the statement for this query
     */
    @Override
    @SuppressWarnings("nls")
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();

      sql.append("SELECT " + CategoryRoleAssociationDbMap.CC_MAP.getSelectColumnListSql("ccr") + ",");
      sql.append("       " + _roleMap.getSelectColumnListSql("ir"));
      sql.append("  FROM " + OrganizationCategoryDbMap.MAP.getTableName("cc") + ",");
      sql.append("       " + CategoryRoleAssociationDbMap.CC_MAP.getTableName("ccr") + ",");
      sql.append("       " + PortalRoleDbMap.MAP.getTableName("ir"));
      sql.append(" WHERE cc.pk1 = ccr.community_categories_pk1");
      sql.append("       AND ccr.institution_roles_pk1 = ir.pk1");

      // With an empty list no IN clause is added and every category's associations match; loadPath
      // avoids this by skipping the query for an empty list.
      if (_list.size() > 0)
      {
        sql.append(" AND cc.pk1 IN ( ");

        // One placeholder is added per category, so three categories give "cc.pk1 IN ( ?, ?, ? )".
        for (int i = 0; i < _list.size(); i++)
        {
          sql.append((i > 0 ? ", ?" : "?"));
        }

        sql.append(" )");
      }

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // Ids are bound in list order at positions 1 to size, matching the placeholders built above.
      for (int i = 0; i < _list.size(); i++)
      {
        Bb5Util.setId(stmt, i + 1, _list.get(i).getId());
      }

      return stmt;
    }

  }
}
