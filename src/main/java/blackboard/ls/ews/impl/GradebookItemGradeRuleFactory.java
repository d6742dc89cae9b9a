/*
 * Supplies the gradebook grade rule type: a grade status renderer for one rule and one course
 * membership, plus shared static formatters made at class load. The database formatter is typed
 * for Float while the page formatter accepts any Number, so the page side takes any numeric value,
 * not only a Float.
 */
package blackboard.ls.ews.impl;

import blackboard.data.course.CourseMembership;
import blackboard.ls.ews.GradebookItemGradeRuleStatusRender;
import blackboard.ls.ews.NotificationRuleFactory;
import blackboard.ls.ews.NotificationRuleStatusRender;
import blackboard.ls.ews.RuleDef;
import blackboard.ls.ews.text.FloatDbFormatter;
import blackboard.ls.ews.text.FloatPageFormatter;
import blackboard.text.Formatter;

public class GradebookItemGradeRuleFactory implements NotificationRuleFactory {

	@Override
	public NotificationRuleStatusRender newRenderer(RuleDef aRuleDef, CourseMembership cm) {
		return new GradebookItemGradeRuleStatusRender(aRuleDef, cm);
	}
	
	@Override
	public Formatter<Float> newDbFormatter() {
		return DB_FORMATTER;
	}
	
	@Override
	public Formatter<Number> newPageFormatter() {
		return PAGE_FORMATTER;
	}
	
	private static final Formatter<Float> DB_FORMATTER = new FloatDbFormatter();
	private static final Formatter<Number> PAGE_FORMATTER = new FloatPageFormatter();
}
