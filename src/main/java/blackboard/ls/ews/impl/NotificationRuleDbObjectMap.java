/*
 * Maps NotificationRule objects to rows of the ews_rule table, one mapping per persisted property,
 * all registered on the shared MAP when the class loads. The rule_item_pk1 column holds a key
 * whose data type depends on the rule, so a custom mapping reads the rule type from the same row
 * and builds the id with the data type for that rule type. The rule type mapping is kept as a
 * public constant so that custom mapping can reuse it.
 */
package blackboard.ls.ews.impl;

import blackboard.data.course.Course;
import blackboard.ls.ews.NotificationHelper;
import blackboard.ls.ews.NotificationRule;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NotificationRuleDbObjectMap extends ReflectionObjectMap {
    public static final DbObjectMap MAP = new NotificationRuleDbObjectMap(NotificationRule.class, "ews_rule");
    /**
     * Shared between MAP and the item id mapping; both read the same rule_type column, the latter
     * only to choose the data type of the item id.
     */
    public static final DbJavaEnumMapping RULE_TYPE_MAPPING = new DbJavaEnumMapping("ruleType", "rule_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, NotificationRule.RuleType.values());

    /**
     * Maps the rule item id, generating it with the data type that belongs to the row's rule type.
     */
    private static class NotificationRuleItemIdMapping extends DbIdMapping {
        private DbJavaEnumMapping _ruleTypeMapping = null;

        public NotificationRuleItemIdMapping (DbJavaEnumMapping ruleTypeMapping) {
            // The item id is first read with the null data type; unmarshall then rebuilds it with
            // the type for the row's rule.
            super("ruleItemId", DataType.NULL_DATA_TYPE, "rule_item_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
            this._ruleTypeMapping = ruleTypeMapping;
        }

        @Override
        public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException, PersistenceException {
            Id id = (Id) super.unmarshall(container, rst, strTableAlias);
            // When the base mapping returns null the result is UNSET_ID and the rule type column
            // is not read.
            if (null == id) {
                return Id.UNSET_ID;
            }
            NotificationRule.RuleType ruleType = (NotificationRule.RuleType) _ruleTypeMapping.unmarshall(container, rst, strTableAlias);
            // The id is rebuilt from its external string under the data type NotificationHelper
            // gives for the decoded rule type, so the same stored key gets a type chosen by the
            // row's rule type.
            return container.generateId(NotificationHelper.getRuleItemDataType(ruleType), id.toExternalString());
        }

        /**
         * Same steps as the result-set version, for values read back from a callable statement
         * starting at nStartPos.
         */
        @Override
        public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException {
            Id id = (Id) super.unmarshall(container, stmt, nStartPos);
            if (null == id) {
                return Id.UNSET_ID;
            }
            NotificationRule.RuleType ruleType = (NotificationRule.RuleType) _ruleTypeMapping.unmarshall(container, stmt, nStartPos);
            return container.generateId(NotificationHelper.getRuleItemDataType(ruleType), id.toExternalString());
        }
    }

    static {
        MAP.addMapping(new DbIdMapping("id", NotificationRule.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        MAP.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(RULE_TYPE_MAPPING);
        MAP.addMapping(new DbJavaEnumMapping("ruleComparatorType", "rule_cmp_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, NotificationRule.RuleComparatorType.values()));
        MAP.addMapping(new DbJavaEnumMapping("attemptSelection", "attempt_selection", DbMapping.Use.INPUT, DbMapping.Use.INPUT, NotificationRule.AttemptSelection.values()));
        MAP.addMapping(new DbStringMapping("ruleValue", "rule_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbBooleanMapping("available", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbCalendarMapping("lastRefreshDate", "last_refresh_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("courseId", Course.DATA_TYPE, "course_main_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        // Added last and given RULE_TYPE_MAPPING so its unmarshall can decode the rule type from
        // the current row.
        MAP.addMapping(new NotificationRuleItemIdMapping(RULE_TYPE_MAPPING));
    }

    public NotificationRuleDbObjectMap(Class<?> objectClass, String table) {
        super(objectClass, table);
    }

    public NotificationRuleDbObjectMap(Class<?> objectClass, String table, String alias) {
        super(objectClass, table, alias);
    }
}
