/*
 * Supplies the course-last-access rule type: a status renderer for one rule and one course
 * membership, and integer formatters for the stored and displayed rule value. Both formatters are
 * static instances made at class load, so every call returns the same object despite the "new"
 * prefix.
 */
package blackboard.ls.ews.impl;

import blackboard.data.course.CourseMembership;
import blackboard.ls.ews.CourseLastAccessRuleStatusRender;
import blackboard.ls.ews.NotificationRuleFactory;
import blackboard.ls.ews.NotificationRuleStatusRender;
import blackboard.ls.ews.RuleDef;
import blackboard.ls.ews.text.IntegerDbFormatter;
import blackboard.ls.ews.text.IntegerPageFormatter;
import blackboard.text.Formatter;

public class CourseLastAccessRuleFactory implements NotificationRuleFactory {

	@Override
	public NotificationRuleStatusRender newRenderer(RuleDef aRuleDef, CourseMembership cm) {
		return new CourseLastAccessRuleStatusRender(aRuleDef, cm);
	}

	@Override
	public Formatter<Integer> newDbFormatter() {
		return DB_FORMATTER;
	}

	@Override
	public Formatter<Integer> newPageFormatter() {
		return PAGE_FORMATTER;
	}
	
	private static final Formatter<Integer> DB_FORMATTER = new IntegerDbFormatter();
	private static final Formatter<Integer> PAGE_FORMATTER = new IntegerPageFormatter();

}
