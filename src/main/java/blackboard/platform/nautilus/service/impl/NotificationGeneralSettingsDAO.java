package blackboard.platform.nautilus.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class NotificationGeneralSettingsDAO extends SimpleDAO<NotificationGeneralSetting>
{
    /**
     * Table alias used by the select queries below.
     */
    private static final String EUD_GENERAL_SETTINGS_ALIAS = "g";

    public NotificationGeneralSettingsDAO()
    {
        super(NotificationGeneralSetting.class, "EudGeneralSettings");
    }

    /**
     * Loads a list of NotificationGeneralSetting for a specific setting level.
     * @param settingLevel the setting level for which to load the notification general settings
     * @return List of NotificationGeneralSetting
     */
    public List<NotificationGeneralSetting> loadBySettingLevel(NotificationGeneralSetting.GeneralSettingLevel settingLevel,
                                                               Id userId,
                                                               NotificationMethodSetting.ContextType contextType)
    {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_GENERAL_SETTINGS_ALIAS);
        query.addWhere(NotificationGeneralSettingsDef.GENERAL_SETTING_LEVEL, settingLevel);

        // Admin-level settings are global, so owner and context type filter only user-level rows.
        if (!settingLevel.equals(NotificationGeneralSetting.GeneralSettingLevel.ADMIN)) {
            query.addWhere(NotificationGeneralSettingsDef.OWNER_PK1, userId);
            query.addWhere(NotificationGeneralSettingsDef.CONTEXT_TYPE, contextType);
        }

        return getDAOSupport().loadList(query);
    }

    /**
     * loads a general setting for a user (and context type) or admin level.
     *
     * @param attributeName - Name of the attribute.
     * @param settingLevel - Setting level.
     * @param userId - UserId
     * @param contextType  - Context type.
     * @return GeneralSetting value.
     * @throws KeyNotFoundException - If there are no values in the database
     */
    public NotificationGeneralSetting loadByAttributeAndSettingLevel(String attributeName,
                                                                     NotificationGeneralSetting.GeneralSettingLevel settingLevel,
                                                                     Id userId,
                                                                     NotificationMethodSetting.ContextType contextType)
           throws KeyNotFoundException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_GENERAL_SETTINGS_ALIAS);
        query.addWhere(NotificationGeneralSettingsDef.ATTRIBUTE_NAME, attributeName);
        query.addWhere(NotificationGeneralSettingsDef.GENERAL_SETTING_LEVEL, settingLevel);
        // A missing row surfaces as KeyNotFoundException from load.
        if (!settingLevel.equals(NotificationGeneralSetting.GeneralSettingLevel.ADMIN)) {
            query.addWhere(NotificationGeneralSettingsDef.OWNER_PK1, userId);
            query.addWhere(NotificationGeneralSettingsDef.CONTEXT_TYPE, contextType);
        }

        return getDAOSupport().load(query);
    }

    /**
     *  Remove NotificationGeneralSetting in the {@link blackboard.platform.nautilus.internal.NotificationGeneralSetting.GeneralSettingLevel} with special Name
     * @param settingLevel the level of NotificationGeneralSetting you want to remove.
     */
    public void removeByAttributeContextSettingLevel(String attributeName,
                                                     NotificationGeneralSetting.GeneralSettingLevel settingLevel,
                                                     Id userId,
                                                     NotificationMethodSetting.ContextType contextType)
    {
        SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());

        query.addWhere(NotificationGeneralSettingsDef.ATTRIBUTE_NAME, attributeName);
        query.addWhere(NotificationGeneralSettingsDef.GENERAL_SETTING_LEVEL, settingLevel);
        if (!settingLevel.equals(NotificationGeneralSetting.GeneralSettingLevel.ADMIN)) {
            query.addWhere(NotificationGeneralSettingsDef.OWNER_PK1, userId);
            // A null context type deletes the user's rows for every context type.
            if (contextType != null) {
                query.addWhere(NotificationGeneralSettingsDef.CONTEXT_TYPE, contextType);
            }
        }

        getDAOSupport().delete(query);
    }

    /**
     * Update can_user_change property and possibly the value too for all settings with the given setting's attribute name.
     * @param  setting     - NotificationGeneralSetting whose values need to be copied to all other settings of the same attribute.
     * @param  updateValue - Whether the value should be updated or not.
     * @throws PersistenceRuntimeException  - if a system error occurs
     * @throws PersistenceException         - if a persistence error occurs
     */
    public void updateValueAndCanUserChangeForAll(NotificationGeneralSetting setting, boolean updateValue)
           throws PersistenceRuntimeException, PersistenceException
    {
        // Runs a raw SQL update across all rows with the setting's attribute name, whatever their
        // level or owner.
        PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new UpdateValueAndCanUserChangeForAll(setting, updateValue));
    }

    /**
     *  A ModificationQuery that updates canUserChange of ALL general settings with the same attribute name
     */
    private static class UpdateValueAndCanUserChangeForAll extends ModificationQuery
    {
        private NotificationGeneralSetting _setting = null;
        private boolean                    _updateValue = false;

        public UpdateValueAndCanUserChangeForAll(NotificationGeneralSetting setting, boolean updateValue)
        {
            // An empty attribute name is rejected because the WHERE clause would then match no
            // intended rows.
            if (StringUtil.notEmpty(setting.getAttributeName())) {
                _setting = setting;
                _updateValue = updateValue;
            } else {
                throw new IllegalArgumentException("Invalid arguments passed to UpdateValueAndCanUserChangeForAll of NotificationGeneralSettingsDAO.");
            }
        }

        private String getSql()
        {
            StringBuilder sql = new StringBuilder();

            sql.append(" UPDATE eud_general_setting ");
            sql.append(" SET can_user_change_ind=? ");
            // The value column is included only on request, so callers can change just the
            // can-change flag.
            if (_updateValue) {
                sql.append(", attribute_value=? ");
            }
            sql.append(" WHERE attribute_name=? ");

            return sql.toString();
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {
            PreparedStatement stmt = con.prepareStatement(getSql());

            // Stored as a "Y"/"N" indicator.
            String canUserChange = _setting.getCanUserChange() ? "Y" : "N";

            // Parameter order must match getSql: flag, optional value, then attribute name.
            int index = 1;

            stmt.setString(index++, canUserChange);
            if(_updateValue) {
                stmt.setString(index++, _setting.getAttributeValue());
            }
            stmt.setString(index, _setting.getAttributeName());

            return stmt;
        }
    }

    public void removeGeneralSettings(NotificationGeneralSetting.GeneralSettingLevel settingLevel, Id userId,
            NotificationMethodSetting.ContextType contextType)
    {
        SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());

        query.addWhere(NotificationGeneralSettingsDef.GENERAL_SETTING_LEVEL, settingLevel);
        // As in the delete above, admin level ignores user and context, and a null context type
        // removes all of the user's contexts.
        if (!settingLevel.equals(NotificationGeneralSetting.GeneralSettingLevel.ADMIN)) {
            query.addWhere(NotificationGeneralSettingsDef.OWNER_PK1, userId);
            if (contextType != null) {
                query.addWhere(NotificationGeneralSettingsDef.CONTEXT_TYPE, contextType);
            }
        }

        getDAOSupport().delete(query);
    }
}
