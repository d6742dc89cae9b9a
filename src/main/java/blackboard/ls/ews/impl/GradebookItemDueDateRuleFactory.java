/*
 * Supplies the gradebook due-date rule type: a due-date status renderer for one rule and one
 * course membership, and Calendar formatters for the stored and displayed rule value. The
 * formatters are static instances created at class load, so every caller shares the same two
 * objects.
 */
package blackboard.ls.ews.impl;

import blackboard.data.course.CourseMembership;
import blackboard.ls.ews.GradebookItemDueDateRuleStatusRender;
import blackboard.ls.ews.NotificationRuleFactory;
import blackboard.ls.ews.NotificationRuleStatusRender;
import blackboard.ls.ews.RuleDef;
import blackboard.ls.ews.text.CalendarDbFormatter;
import blackboard.ls.ews.text.CalendarPageFormatter;
import blackboard.text.Formatter;

import java.util.Calendar;

public class GradebookItemDueDateRuleFactory implements NotificationRuleFactory {

	@Override
	public NotificationRuleStatusRender newRenderer(RuleDef aRuleDef, CourseMembership cm) {
		return new GradebookItemDueDateRuleStatusRender(aRuleDef, cm);
	}
	
	@Override
	public Formatter<Calendar> newDbFormatter() {
		return DB_FORMATTER;
	}
	
	@Override
	public Formatter<Calendar> newPageFormatter() {
		return PAGE_FORMATTER;
	}
	
	private static final Formatter<Calendar> DB_FORMATTER = new CalendarDbFormatter();
	private static final Formatter<Calendar> PAGE_FORMATTER = new CalendarPageFormatter();
}
