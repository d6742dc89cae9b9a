/*
 * Holds the column map for avl_rule, built once in a static initializer with the pk1 key, a title
 * string and the id of the content that owns the rule. Rule loaders select through MAP, and the
 * course query also uses it to list its select columns and table name under an alias.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.data.content.Content;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class AvailabilityRuleDbMap
{
	public static final DbObjectMap MAP;
	static
	{
		// create the base bb object map
		MAP = new DbBbObjectMap(AvailabilityRule.class, "avl_rule");
		MAP.addMapping(new DbIdMapping("id", AvailabilityRule.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
		MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		// ContentId is the property name the rule loader filters on when loading the rules of one
		// content item.
		MAP.addMapping(new DbIdMapping("ContentId", Content.DATA_TYPE, "course_contents_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	} 
}
