/*
 * Maps avl_crit columns to availability criteria properties and builds the single shared map that
 * the criteria loader and persister use. The static block registers the id, date, score and
 * foreign key columns, then the crit_type enum mapping, and then a table from rule type to
 * concrete class. When a row is read, newObjectInstance decodes the type column first and
 * instantiates the matching subclass, so the remaining columns fill an ACLCriteria,
 * DateRangeCriteria and so on rather than the base type.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.Content;
import blackboard.data.content.avlrule.ACLCriteria;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.data.content.avlrule.ContentReviewedCriteria;
import blackboard.data.content.avlrule.DateRangeCriteria;
import blackboard.data.content.avlrule.GradeCompletedCriteria;
import blackboard.data.content.avlrule.GradeRangeCriteria;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * AvailabilityCriteria Database Map..
 */
public class AvailabilityCriteriaDbMap extends DbBbObjectMap
{
	public AvailabilityCriteriaDbMap(String strTableName)
	{
		super(AvailabilityCriteria.class, strTableName);
	}

	/**
	 * Returns an availability criteria object whose class is based on the
	 * rule type.
	 */
	public Object newObjectInstance(ResultSet rst, String strTableAlias) throws SQLException, PersistenceException
	{
		// The type is decoded before any other column so the right subclass can be built;
		// unmarshall is given no target object here.
		DbMapping map = getMapping("RuleType");
		AvailabilityCriteria.RuleType ruleType = (AvailabilityCriteria.RuleType)map.unmarshall(null, rst, strTableAlias);
		// A type missing from _ruleTypeMap, including DEFAULT, which is never put there, gives
		// null and falls through to the exception below.
		Class<?> objectClass = _ruleTypeMap.get(ruleType);

		if(objectClass != null) {
			try {
				// newInstance needs an accessible no-argument constructor on each mapped class;
				// any reflection failure is rethrown as a PersistenceException carrying the
				// original cause.
				return objectClass.newInstance();
			}
			catch(Exception err) {
				throw new PersistenceException(err.getMessage(), err);
			}
		}

		throw new PersistenceException("Unable to determine rule type.");
	}

	public static final DbObjectMap MAP;
	/**
	 * Maps RuleType to the database.
	 */
	public static final DbBbEnumMapping RULE_TYPE_MAPPING;
	/**
	 * Maps each rule type to the corresponding Java class.
	 */
	public static final Map<AvailabilityCriteria.RuleType, Class<?>> _ruleTypeMap;

	static {
		// setup base mappings
		MAP = new AvailabilityCriteriaDbMap("avl_crit");
		// pk1 is mapped with OUTPUT and NONE, unlike the INPUT columns below, and carries true as
		// its last flag; the loaders and the persister address it by the property name "id".
		MAP.addMapping(new DbIdMapping("id", AvailabilityCriteria.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
		MAP.addMapping(new DbCalendarMapping("StartDate", "start_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbCalendarMapping("EndDate", "end_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbFloatMapping("MaxScore", "max_score", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbFloatMapping("MinScore", "min_score", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		// RuleId links each criteria to its avl_rule row; loadByRuleId filters on this property
		// name.
		MAP.addMapping(new DbIdMapping("RuleId", AvailabilityRule.DATA_TYPE, "avl_rule_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		// reviewed_content_pk1 is also read directly by the loader's hand-written reviewed-content
		// count query.
		MAP.addMapping(new DbIdMapping("ReviewedContentId", Content.DATA_TYPE, "reviewed_content_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbIdMapping("OutcomeDefinitionId", OutcomeDefinition.DATA_TYPE, "gradebook_main_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		// rule type
		RULE_TYPE_MAPPING = new DbBbEnumMapping("RuleType", "crit_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
		RULE_TYPE_MAPPING.bind(AvailabilityCriteria.RuleType.ACL, "ACL");
		// The reviewed-content count query hard-codes 'CONTENT_REVIEWED', so this bound string and
		// that SQL must stay equal.
		RULE_TYPE_MAPPING.bind(AvailabilityCriteria.RuleType.CONTENT_REVIEWED, "CONTENT_REVIEWED");
		RULE_TYPE_MAPPING.bind(AvailabilityCriteria.RuleType.DATE_RANGE, "DATE_RANGE");
		RULE_TYPE_MAPPING.bind(AvailabilityCriteria.RuleType.GRADE_COMPLETED, "GRADE_COMPLETED");
		RULE_TYPE_MAPPING.bind(AvailabilityCriteria.RuleType.GRADE_RANGE, "GRADE_RANGE");
		// DEFAULT is the mapping's fallback value but has no class in _ruleTypeMap, so a row that
		// decodes to it cannot be instantiated.
		RULE_TYPE_MAPPING.setDefault(AvailabilityCriteria.RuleType.DEFAULT);
		MAP.addMapping(RULE_TYPE_MAPPING);

		// Initialize class map
		_ruleTypeMap = new HashMap<AvailabilityCriteria.RuleType, Class<?>>();
		_ruleTypeMap.put(AvailabilityCriteria.RuleType.ACL, ACLCriteria.class);
		_ruleTypeMap.put(AvailabilityCriteria.RuleType.CONTENT_REVIEWED, ContentReviewedCriteria.class);
		_ruleTypeMap.put(AvailabilityCriteria.RuleType.GRADE_COMPLETED, GradeCompletedCriteria.class);
		_ruleTypeMap.put(AvailabilityCriteria.RuleType.GRADE_RANGE, GradeRangeCriteria.class);
		_ruleTypeMap.put(AvailabilityCriteria.RuleType.DATE_RANGE, DateRangeCriteria.class);
	}

}
