/*
 * Loads, deletes and updates stored notification method settings through a persistence mapping
 * named "EudMethodSettings". The three loaders build a select query with the same owner and course
 * scoping: a valid Id filters on that column, and an invalid one matches rows where that column is
 * null. Bulk updates of the indicator flags bypass the mapping with hand-built SQL, run as a
 * modification query through the database persistence manager. The course lookup runs a named
 * external query whose result handler packs every course id into a single set.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationMethodSettingsDAO extends SimpleDAO<NotificationMethodSetting>
{
  /**
   * Table alias shared by every select query built here.
   */
  private static final String EUD_METHOD_SETTINGS_ALIAS = "m";

  public NotificationMethodSettingsDAO()
  {
    // Binds this DAO to NotificationMethodSetting and to the mapping whose property keys are
    // listed in NotificationMethodSettingsDef.
    super(NotificationMethodSetting.class, "EudMethodSettings");
  }

  /**
   * Returns every setting at this context type and level for one scope. For example, a valid
   * userId with a null courseId selects that user's rows whose course column is null, not the
   * user's rows across all courses.
   */
  public List<NotificationMethodSetting> loadByContextAndSettingLevel(NotificationMethodSetting.ContextType contextType,
                                                                      NotificationMethodSetting.SettingLevel settingLevel,
                                                                      Id userId, Id courseId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(this.getDAOSupport().getMap(), EUD_METHOD_SETTINGS_ALIAS);
    query.addWhere(NotificationMethodSettingsDef.CONTEXT_TYPE, contextType);
    query.addWhere(NotificationMethodSettingsDef.SETTING_LEVEL, settingLevel);

    if (Id.isValid(courseId))
    {
      query.addWhere(NotificationMethodSettingsDef.CRSMAIN_PK1, courseId);
    }
    else
    {
      query.addNullWhere(NotificationMethodSettingsDef.CRSMAIN_PK1);
    }

    if (Id.isValid(userId))
    {
      query.addWhere(NotificationMethodSettingsDef.OWNER_PK1, userId);
    }
    else
    {
      query.addNullWhere(NotificationMethodSettingsDef.OWNER_PK1);
    }

    return this.getDAOSupport().loadList(query);
  }

  /**
   * Same scoping as the context-type loader, but without the context filter, so rows of every
   * context type at this level are returned.
   */
  public List<NotificationMethodSetting> loadBySettingLevel(NotificationMethodSetting.SettingLevel settingLevel,
                                                            Id userId, Id courseId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(this.getDAOSupport().getMap(), EUD_METHOD_SETTINGS_ALIAS);
    query.addWhere(NotificationMethodSettingsDef.SETTING_LEVEL, settingLevel);

    if (Id.isValid(courseId))
    {
      query.addWhere(NotificationMethodSettingsDef.CRSMAIN_PK1, courseId);
    }
    else
    {
      query.addNullWhere(NotificationMethodSettingsDef.CRSMAIN_PK1);
    }

    if (Id.isValid(userId))
    {
      query.addWhere(NotificationMethodSettingsDef.OWNER_PK1, userId);
    }
    else
    {
      query.addNullWhere(NotificationMethodSettingsDef.OWNER_PK1);
    }

    return this.getDAOSupport().loadList(query);
  }

  /**
   * Narrows by source, event and method type as well as context, level and scope, and returns a
   * single setting through load rather than a list.
   */
  public NotificationMethodSetting loadBySourceEventContextSettingLevel(String sourceType, String eventType,
                                  String methodType, NotificationMethodSetting.ContextType contextType,
                                  NotificationMethodSetting.SettingLevel settingLevel, Id userId, Id courseId)
                                  throws KeyNotFoundException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(this.getDAOSupport().getMap(), EUD_METHOD_SETTINGS_ALIAS);
    query.addWhere(NotificationMethodSettingsDef.SOURCE_TYPE, sourceType);
    query.addWhere(NotificationMethodSettingsDef.EVENT_TYPE, eventType);
    query.addWhere(NotificationMethodSettingsDef.METHOD_TYPE, methodType);
    query.addWhere(NotificationMethodSettingsDef.CONTEXT_TYPE, contextType);
    query.addWhere(NotificationMethodSettingsDef.SETTING_LEVEL, settingLevel);

    if (Id.isValid(courseId))
    {
      query.addWhere(NotificationMethodSettingsDef.CRSMAIN_PK1, courseId);
    }
    else
    {
      query.addNullWhere(NotificationMethodSettingsDef.CRSMAIN_PK1);
    }

    if (Id.isValid(userId))
    {
      query.addWhere(NotificationMethodSettingsDef.OWNER_PK1, userId);
    }
    else
    {
      query.addNullWhere(NotificationMethodSettingsDef.OWNER_PK1);
    }

    return this.getDAOSupport().load(query);
  }

  /**
   * Updates enabled and canUserChange by notification type and context type
   *
   * @param setting          notification method
   * @param forOneUser       whether the user enablement should be overridden.
   *                         true - where owner_pk1 matches.
   *                         false - no constraint
   * @param updateEnabled    Updates the enabled indicator and overrides the user value. Useful for
   *                         overrides at any level besides USER level.
   * @throws blackboard.persist.PersistenceException
   */
  public void updateCanUserChangeByNotificationTypeAndContext(NotificationMethodSetting setting,
                                                              boolean updateEnabled, boolean forOneUser)
          throws PersistenceRuntimeException, PersistenceException
  {
    // The query's constructor validates the setting, so bad input throws IllegalArgumentException
    // before any database work starts.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager()
            .runDbQuery(new UpdateEnabledAndCanUserChangeByNotificationTypeAndContext(setting, updateEnabled, forOneUser));
  }

  /**
   * getSql and prepareStatement must agree on placeholder order, since both branch on the same two
   * flags.
   */
  private static class UpdateEnabledAndCanUserChangeByNotificationTypeAndContext extends ModificationQuery
  {

    private NotificationMethodSetting _setting = null;
    private boolean _updateEnabled = false;
    private boolean _forOneUser = false;

    public UpdateEnabledAndCanUserChangeByNotificationTypeAndContext(NotificationMethodSetting setting,
                                                                     boolean updateEnabled, boolean forOneUser)
    {
      // Requires non-empty event and source types and a non-null context type; otherwise
      // construction fails.
      if (StringUtil.notEmpty(setting.getEventType()) && StringUtil.notEmpty(setting.getSourceType())
              && setting.getContextType() != null)
      {
        _setting = setting;
        _updateEnabled = updateEnabled;
        _forOneUser = forOneUser;
      }
      else
      {
        throw new IllegalArgumentException("Invalid arguments passed to "
                + "UpdateCanUserChangeByNotificationTypeAndContext of "
                + "NotificationMethodSettingsDAO.");
      }
    }

    /**
     * Example: with updateEnabled true and forOneUser false, this yields SET
     * can_user_change_ind=?, enabled_ind=? followed by four WHERE placeholders, six in all.
     */
    private String getSql()
    {
      final StringBuilder sql = new StringBuilder();
      sql.append(" UPDATE eud_method_setting ");
      sql.append(" SET can_user_change_ind=? ");

      // Adding enabled_ind shifts every WHERE placeholder one position to the right.
      if (_updateEnabled)
      {
        sql.append(", enabled_ind=? ");
      }

      sql.append(" WHERE source_type=? ");
      sql.append(" AND event_type=?");
      sql.append(" AND context_type=?");
      sql.append(" AND method_type=?");

      // Without this clause, the update reaches every owner's row that matches the type and
      // context.
      if (_forOneUser)
      {
        sql.append(" AND owner_pk1=? ");
      }

      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      final PreparedStatement stmt = con.prepareStatement(getSql());
      // Indicator columns are written as 'Y' or 'N' strings

      final String canUserChange = _setting.getCanUserChange() ? "Y" : "N";
      stmt.setString(1, canUserChange);

      // Position 1 is always can_user_change_ind, so binding continues at 2. With updateEnabled
      // true, source type lands at 3, method type at 6, and the owner at 7.
      int index = 2;

      if (_updateEnabled)
      {
        final String enabled = _setting.getIsEnabled() ? "Y" : "N";
        stmt.setString(index++, enabled);
      }

      stmt.setString(index++, _setting.getSourceType());

      stmt.setString(index++, _setting.getEventType());

      // Context type is stored by its mapping key string, not by its enum name.
      final String strContextType = _setting.getContextType().getMappingKey();
      stmt.setString(index++, strContextType);

      final String strMethodType = _setting.getMethodType();
      stmt.setString(index++, strMethodType);

      if (_forOneUser)
      {
        // The owner is the last placeholder, so index is not incremented again.
        Bb5Util.setId(stmt, index, _setting.getOwnerUserId());
      }

      return stmt;
    }

  }

  /**
   * Deletes settings at one level and context. ADMIN level deletes all such rows regardless of
   * owner or course. Other levels always filter on userId as given, and filter on course only when
   * courseId is valid, so an invalid course removes the user's rows for every course.
   */
  public void removeMethodSettings(NotificationMethodSetting.SettingLevel settingLevel,
                                   NotificationMethodSetting.ContextType contextType, Id userId, Id courseId)
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(this.getDAOSupport().getMap());
    query.addWhere(NotificationMethodSettingsDef.SETTING_LEVEL, settingLevel);
    query.addWhere(NotificationMethodSettingsDef.CONTEXT_TYPE, contextType);

    if (!settingLevel.equals(NotificationMethodSetting.SettingLevel.ADMIN))
    {
      query.addWhere(NotificationMethodSettingsDef.OWNER_PK1, userId);

      if (Id.isValid(courseId))
      {
        query.addWhere(NotificationMethodSettingsDef.CRSMAIN_PK1, courseId);
      }
    }
    this.getDAOSupport().delete(query);
  }

  public Set<Id> loadCourseIdsWithCustomSettings(Id userId)
  {
    Set<Id> courseIdsSet = null;

    // Named external query; the userId value is bound by name rather than by position.
    ExternalSelectQuery query =
            ExternalQueryFactory.getInstance().loadSelect("nautilus/nautilus/load.course.ids.of.user.custom.method.setting");

    query.setResultHandler(new CourseIdQueryResultHandler());
    query.setValue("userId", userId);

    try
    {
      query.run();
    }
    catch (Exception e)
    {
      // KeyNotFoundException is dropped, so the method falls through to reading results. Any other
      // failure is wrapped as PersistenceRuntimeException, and the method declares no checked
      // exceptions.
      if (e instanceof KeyNotFoundException)
      {
        // Intentionally ignore KeyNotFoundException, don't throw it to client.
      }
      else
      {
        // Other persistence exceptions are thrown as runtime exceptions
        throw new PersistenceRuntimeException(e);
      }
    }
    // The handler returns one set as the first list element, so index 0 holds every course id.
    final List<Set<Id>> results = query.getResults();

    // Returns null rather than an empty set when the query produces no result list, so callers
    // must handle null.
    if (results != null && !results.isEmpty())
    {
      courseIdsSet = results.get(0);
    }

    return courseIdsSet;
  }

  /**
   * Collapses the whole result set into one HashSet inside a one-element list. Duplicate course
   * ids merge, and no rows gives an empty set.
   */
  private static class CourseIdQueryResultHandler implements ResultHandler
  {

    @Override
    public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException,
                                                                                PersistenceException
    {
      final List<Object> results = new ArrayList<Object>();

      final Set<Id> courseIdsSet = new HashSet<Id>();
      while (rst.next())
      {
        // Builds a Course-typed Id from the integer crsmain_pk1 column.
        Id courseId = Id.generateId(Course.DATA_TYPE, rst.getInt("crsmain_pk1"));
        courseIdsSet.add(courseId);
      }

      results.add(courseIdsSet);

      return results;
    }

  }
}
