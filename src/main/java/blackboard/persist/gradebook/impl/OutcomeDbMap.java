/*
 * Builds one static mapping between Outcome properties and columns of the gradebook_grade table.
 * The mapping is filled once in the static initializer and shared through MAP.
 * OutcomeDbPersisterImpl passes MAP to doPersist to write grade rows.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * DB map for the <code>Outcome</code> object
 */

public class OutcomeDbMap {
	public static final DbObjectMap MAP;

	static {
		MAP = new DbBbObjectMap(Outcome.class, "gradebook_grade");
		// id is the only mapping flagged true and the only one marked OUTPUT and NONE; every other
		// column here uses INPUT on both sides.
		MAP.addMapping(new DbIdMapping("id", Outcome.DATA_TYPE, "pk1",
				DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
		MAP
				.addMapping(new DbIdMapping("courseMembershipId",
						CourseMembership.DATA_TYPE, "course_users_pk1",
						DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbIdMapping("outcomeDefinitionId",
				OutcomeDefinition.DATA_TYPE, "gradebook_main_pk1",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		// The status is stored as a code string rather than an enum name. Only GRADED ("1") and
		// NEEDSGRADING ("2") get codes, and DEFAULT is registered as the enum's default value.
		DbBbEnumMapping GRADEBOOK_STATUS = new DbBbEnumMapping(
				"gradebookStatus", "status", DbMapping.Use.INPUT,
				DbMapping.Use.INPUT, false);
		GRADEBOOK_STATUS.bind(Outcome.GradebookStatus.GRADED, "1");
		GRADEBOOK_STATUS.bind(Outcome.GradebookStatus.NEEDSGRADING, "2");
		GRADEBOOK_STATUS.setDefault(Outcome.GradebookStatus.DEFAULT);
		MAP.addMapping(GRADEBOOK_STATUS);

		// These four Attempt references are aggregate columns. The update_gradebook_grade
		// procedure that OutcomeDbPersisterImpl runs after saving attempts refreshes them, for
		// example first_attempt_pk1.
		MAP.addMapping(new DbIdMapping("highestAttemptId",
				Attempt.DATA_TYPE, "highest_attempt_pk1", DbMapping.Use.INPUT,
				DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbIdMapping("lowestAttemptId", Attempt.DATA_TYPE,
				"lowest_attempt_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
				false));
		MAP.addMapping(new DbIdMapping("lastAttemptId", Attempt.DATA_TYPE,
				"last_attempt_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
				false));
		MAP.addMapping(new DbIdMapping("firstAttemptId", Attempt.DATA_TYPE,
				"first_attempt_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
				false));

		MAP.addMapping(new DbFloatMapping("averageScore", "average_score",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		// manualGrade is the only string column here. Like the category title mapping, it passes
		// an extra true flag.
		MAP.addMapping(new DbStringMapping("manualGrade", "manual_grade",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
		MAP.addMapping(new DbFloatMapping("manualScore", "manual_score",
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	}
}
