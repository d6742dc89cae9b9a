/*
 * Loads UserForumSettings rows from the database by primary key, by forum, by forum and user, or
 * as a forum's subscribers. Each overload without a connection delegates with a null connection.
 * The id and forum lookups share LoadUserForumSettingsQuery, which joins the users table through
 * hand-written SQL and nests the user's name fields onto each settings object. The subscriber
 * lookup uses SubscriberQuery, which attaches the joined User row by row. The forum-and-user
 * lookup is a plain select with no user data attached.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserForumSettingsDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * The DB loader for the UserForumSettings class.
 */
public class UserForumSettingsDbLoaderImpl
  extends NewBaseDbLoader<UserForumSettings>
  implements UserForumSettingsDbLoader
{
  /**
   * Retrieves the UserForumSettings with the given id.
   *
   * @param id
   * @return UserForumSettings
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public UserForumSettings loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Retrieves the UserForumSettings with the given id.
   *
   * @param id
   * @param c A Connection to use for the query.
   * @return UserForumSettings
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public UserForumSettings loadById(Id id, Connection c) throws KeyNotFoundException, PersistenceException
  {
    // Passing a null forum id and a real id makes prepareStatement choose the pk1 filter.
    LoadUserForumSettingsQuery query = new LoadUserForumSettingsQuery(null, id);
    return super.loadObject(query, c);
  }

  @Override
  public BbList<UserForumSettings> loadByForumId(Id forumId) throws KeyNotFoundException, PersistenceException
  {
    return loadByForumId(forumId, null);
  }

  @Override
  public BbList<UserForumSettings> loadByForumId(Id forumId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Passing a null id makes prepareStatement fall through to the forummain_pk1 filter.
    LoadUserForumSettingsQuery query = new LoadUserForumSettingsQuery(forumId, null);
    return super.loadList(query, con);
  }

  @Override
  public BbList<UserForumSettings> loadSubscribedByForumId(Id forumId) throws PersistenceException
  {
    return loadSubscribedByForumId(forumId, null);
  }

  @Override
  public BbList<UserForumSettings> loadSubscribedByForumId(Id forumId, Connection con) throws PersistenceException
  {
    // Unlike the id and forum lookups, this field list also includes Email.
    String[] usersFields = {"UserName", "FamilyName", "GivenName", "Email"};
    FilteredDbObjectMap usersMap = new FilteredDbObjectMap(UserDbMap.MAP, usersFields);

    SubscriberQuery query = new SubscriberQuery(UserForumSettingsDbMap.MAP, "uf");
    // The inner join drops any settings row whose users_pk1 has no matching user.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, usersMap, "u", "id", "users_pk1", true);

    CriterionBuilder cb = query.getCriteria().createBuilder();
    // "Y" is the stored subscribed value, the same as UserForumSettingsDbMap.DB_FORUM_SUBSCRIBED,
    // so unsubscribed "N" rows are excluded.
    query.getCriteria().add(cb.equal("subscribed_ind", "Y"));
    query.getCriteria().add(cb.equal("ForumId", forumId));

    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query, con);
    // Each result element is whatever SubscriberQuery.transformRow returned for its row.
    return (BbList) new QueryLoader<UserForumSettings>().getResults(query);
  }

  @Override
  public UserForumSettings loadByForumIdAndUserId(Id forumId, Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadByForumIdAndUserId(forumId, userId, null);
  }

  @Override
  public UserForumSettings loadByForumIdAndUserId(Id forumId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // This query joins nothing, so the returned settings carry no User object, unlike the other
    // loaders.
    SimpleSelectQuery query = new SimpleSelectQuery(UserForumSettingsDbMap.MAP);
    query.addWhere("users_pk1", userId);
    query.addWhere("ForumId", forumId);
    return super.loadObject(query, con);
  }

  /**
   * This inner class is used to build a query to retrieve the UserForumSettings
   * with the given id, or all those of the given forum.
   *
   */
  private static class LoadUserForumSettingsQuery extends UnmarshallSelectQuery
  {
    /**
     * These defaults are always overwritten by the constructor, which may store null in either
     * field.
     */
    Id _forumId = Id.UNSET_ID;
    Id _id = Id.UNSET_ID;
    DbObjectMap _ufsMap = UserForumSettingsDbMap.MAP;
    FilteredDbObjectMap _usersMap;
    /**
     * Only name columns are selected for the user. The primary key is switched off at
     * construction, and the link to the user is made through a.users_pk1.
     */
    String[] _usersFields = {"UserName", "FamilyName", "GivenName"};

    /**
     * Constructor.
     *
     * @param forumId
     * @param id
     */
    public LoadUserForumSettingsQuery(Id forumId, Id id)
    {
      // Callers set exactly one of the two, and prepareStatement tests only _id for null to pick
      // the filter.
      this._forumId = forumId;
      this._id = id;
      //filter out the primary key.
      this._usersMap = new FilteredDbObjectMap(UserDbMap.MAP, _usersFields);
      this._usersMap.setMarshallPrimaryKeys(false);
    }

    /**
     * Creates the unmarshaller which will construct the UserForumSettings objects
     * out of the JDBC results.
     *
     * @return DbUnmarshaller
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The aliases "a" and "b" must match those used in prepareStatement, or the unmarshaller
      // will not find its columns. The filtered user is set on each result under the "user"
      // property.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(UserForumSettingsDbMap.MAP, "a");
      um.addNestedMapping("user", _usersMap, "b");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection c) throws SQLException
    {
      StringBuilder sql = new StringBuilder();

      // The finished statement reads SELECT <settings columns> , <user columns> from
      // user_forum_settings a , <users table> b WHERE a.pk1 =? and a.users_pk1 = b.pk1, or filters
      // on a.forummain_pk1 instead.
      sql.append("SELECT " + _ufsMap.getSelectColumnListSql("a"));

      sql.append(" , " + _usersMap.getSelectColumnListSql("b"));

      sql.append("  from " + _ufsMap.getTableName() + " a ");


      // This is a comma join whose condition is added after the WHERE filter, so settings without
      // a matching user are not returned.
      sql.append(" , " + _usersMap.getTableName() + " b ");

      // If both ids were null, this branch would bind a null forum id.
      if (_id != null)
      {
        sql.append(" WHERE a.pk1 =?");
      }
      else
      {
        sql.append(" WHERE a.forummain_pk1 = ?");
      }
      sql.append(" and a.users_pk1 = b.pk1");

      // There is only one placeholder, so index 1 is bound in both branches, with the same id
      // chosen by the same test as above.
      PreparedStatement stmt = c.prepareStatement(sql.toString());
      if(_id != null)
      {
        Bb5Util.setId(stmt, 1, _id);
      }
      else
      {
        Bb5Util.setId(stmt, 1, _forumId);
      }

      return stmt;
    }
  }

  /**
   * Turns each joined row into a single UserForumSettings with its User attached.
   */
  private static class SubscriberQuery extends SimpleJoinQuery
  {
    public SubscriberQuery(DbObjectMap mainMap, String mainAlias)
    {
      super(mainMap, mainAlias);
    }

    @Override
    protected Object transformRow(List<Object> data)
    {
      UserForumSettings ufs = null;
      User user = null;

      // Row values are picked out by type, not by position, so the order of the main and joined
      // maps does not matter.
      for (Object d : data)
      {
        if (d instanceof UserForumSettings)
        {
          ufs = (UserForumSettings)d;
        }
        else if (d instanceof User)
        {
          user = (User)d;
        }
      }

      // If the user is missing, the settings are returned without one, and if no settings object
      // is in the row, null is returned.
      if(ufs != null && user != null)
      {
        ufs.setUser(user);
      }
      return ufs;
    }
  }//inner class
}
