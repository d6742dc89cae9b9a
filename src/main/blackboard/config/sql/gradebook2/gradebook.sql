## Named queries of the gradebook (resource names gradebook2/gradebook/<name>).

## The grade (gradebook_grade row) of a student (course membership) in a grade column (GradeDAO.getGradeId).
gradebook.get_grade_id =\
SELECT g.pk1
FROM gradebook_grade g
WHERE g.gradebook_main_pk1 = ${param.item_id}
  AND g.course_users_pk1 = ${param.course_user_id}

## The highest column position of a course, 0 for none (GradableItemDAO.getMaxPosition).
gradebook.get_max_item_position =\
SELECT COALESCE(MAX(gm.position), 0)
FROM gradebook_main gm
WHERE gm.crsmain_pk1 = ${param.course_id}

## The highest grading period position of a course, 0 for none (GradingPeriodDAO).
gradebook.get_max_period_position =\
SELECT COALESCE(MAX(gp.position), 0)
FROM gradebook_grading_period gp
WHERE gp.crsmain_pk1 = ${param.course_id}

## Titles of the course's grading schemas that begin with a title (GradingSchemaDAO.getGradingSchemeForCourseByName).
gradebook.get_schemas_names_in_course =\
SELECT t.title
FROM gradebook_translator t
WHERE t.crsmain_pk1 = ${param.crsmain_pk1}
  AND t.title LIKE CONCAT(${param.title}, '%')

## The ids of the course's smart views (GradebookCustomViewDAO.getIdsForCourse).
gradebook.get_custom_view_ids =\
SELECT cv.pk1
FROM gradebook_custom_view cv
WHERE cv.crsmain_pk1 = ${param.course_id}

## The course's grading schemas, each with the number of columns that use it as primary or
## secondary schema (GradingSchemaDAO.getGradingSchemeForCourse). MariaDB keeps no row versions,
## so every schema of the course is returned whatever ${param.version} asks.
gradebook.get_schemas_with_inuse =\
SELECT $map.getColumns("t"),
       (SELECT COUNT(*) FROM gradebook_main gm
         WHERE gm.gradebook_translator_pk1 = t.pk1 OR gm.secondary_translator_pk1 = t.pk1) inuse
FROM $map.getTable("t")
WHERE t.crsmain_pk1 = ${param.crsmain_pk1}

## The grades of a course changed after a row version, over the grade view
## (GradeDAO.getAllGradesForGradeBook with a version; the only grade-book text MariaDB is given).
gradebook.get_modified_grades_mssql =\
SELECT $map.getColumns("v")
FROM $map.getTable("v")
WHERE v.book_pk1 = ${param.course_id}
  AND v.version > ${param.version}

## The attempt status of each grade of a course, one row an attempt, last attempt last
## (GradeDAO.getAttemptStatus: a grade with an attempt needing grading keeps that status).
gradebook.get_attempt_status_by_course =\
SELECT g.pk1, a.status
FROM gradebook_grade g
JOIN gradebook_main gm ON gm.pk1 = g.gradebook_main_pk1
JOIN attempt a ON a.gradebook_grade_pk1 = g.pk1
WHERE gm.crsmain_pk1 = ${param.course_id}
ORDER BY g.pk1, a.attempt_date, a.pk1

## The same for the grades changed after a row version.
gradebook.get_attempt_status_by_course_ver =\
SELECT g.pk1, a.status
FROM gradebook_grade g
JOIN gradebook_main gm ON gm.pk1 = g.gradebook_main_pk1
JOIN attempt a ON a.gradebook_grade_pk1 = g.pk1
WHERE gm.crsmain_pk1 = ${param.course_id}
  AND g.version > ${param.version}
ORDER BY g.pk1, a.attempt_date, a.pk1

## The attempt status of each grade of a student (course membership): attempts needing grading,
## then the attempt that counts by the column's aggregation model (4 first; 1 or none last;
## 2 highest, 3 lowest, 5 average: the last) (GradeDAO.getStudentAttemptStatus).
gradebook.get_student_attempt_status =\
SELECT g.pk1, a.status
FROM gradebook_grade g
JOIN attempt a ON a.gradebook_grade_pk1 = g.pk1
WHERE g.course_users_pk1 = ${param.ng_student_pk1}
  AND a.status = '6'
UNION ALL
SELECT g.pk1, a.status
FROM gradebook_grade g
JOIN gradebook_main gm ON gm.pk1 = g.gradebook_main_pk1
JOIN attempt a ON a.pk1 = g.first_attempt_pk1
WHERE g.course_users_pk1 = ${param.first_student_pk1}
  AND gm.aggregation_model = '4'
UNION ALL
SELECT g.pk1, a.status
FROM gradebook_grade g
JOIN gradebook_main gm ON gm.pk1 = g.gradebook_main_pk1
JOIN attempt a ON a.pk1 = g.last_attempt_pk1
WHERE g.course_users_pk1 = ${param.last_student_pk1}
  AND COALESCE(gm.aggregation_model, '1') = '1'
UNION ALL
SELECT g.pk1, a.status
FROM gradebook_grade g
JOIN gradebook_main gm ON gm.pk1 = g.gradebook_main_pk1
JOIN attempt a ON a.pk1 = CASE gm.aggregation_model WHEN '2' THEN g.highest_attempt_pk1
                                                   WHEN '3' THEN g.lowest_attempt_pk1
                                                   ELSE g.last_attempt_pk1 END
WHERE g.course_users_pk1 = ${param.others_student_pk1}
  AND gm.aggregation_model IN ('2', '3', '5')

## All attempt ids of a grade column (AttemptDAO.getAttemptIds, ALLATTEMPTS).
gradebook.get_item_attempt_ids =\
SELECT a.pk1
FROM attempt a
JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
WHERE g.gradebook_main_pk1 = ${param.item_id}

## The attempt ids of a grade column made between two dates (AttemptDAO.getAttemptIds, BYDATE).
gradebook.get_item_attempt_ids_between_dates =\
SELECT a.pk1
FROM attempt a
JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
WHERE g.gradebook_main_pk1 = ${param.item_id}
  AND a.attempt_date BETWEEN ${param.start_date} AND ${param.end_date}

## The grades of a grade column that have attempts, with their last, first, highest and lowest
## attempt ids (AttemptDAO.getAttemptIds, the other types read one of these columns).
gradebook.get_grade_attempt_ids =\
SELECT g.last_attempt_pk1, g.first_attempt_pk1, g.highest_attempt_pk1, g.lowest_attempt_pk1
FROM gradebook_grade g
WHERE g.gradebook_main_pk1 = ${param.item_id}
  AND g.last_attempt_pk1 IS NOT NULL

## The attempts of a grade column by the members of a group that are not part of a group
## attempt (AttemptDAO.loadNonGroupAttemptsForGroup).
gradebook.load_non_group_attempts_for_group =\
SELECT $map.getColumns("a")
FROM $map.getTable("a")
JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
JOIN group_users gu ON gu.course_users_pk1 = g.course_users_pk1
WHERE g.gradebook_main_pk1 = ${param.item_id}
  AND gu.groups_pk1 = ${param.group_id}
  AND a.group_attempt_pk1 IS NULL

## The grade history of a course logged since a date, newest first, each entry with its column's
## titles (GradeHistoryDAO.getCourseGradeHistorySince). The code names the list form "capped"
## and the streamed form "no_cap"; no row cap is given anywhere in the code, so both read all
## the rows.
gradebook.get_log_history_with_item_title =\
SELECT $map.getColumns("l"), gm.title item_title, gm.display_title item_display_title
FROM $map.getTable("l")
JOIN gradebook_main gm ON gm.pk1 = l.gradebook_main_pk1
WHERE gm.crsmain_pk1 = ${param.course_id}
  AND l.date_logged >= ${param.since_date}
ORDER BY l.date_logged DESC, l.pk1 DESC

gradebook.get_log_history_with_item_title_no_cap =\
SELECT $map.getColumns("l"), gm.title item_title, gm.display_title item_display_title
FROM $map.getTable("l")
JOIN gradebook_main gm ON gm.pk1 = l.gradebook_main_pk1
WHERE gm.crsmain_pk1 = ${param.course_id}
  AND l.date_logged >= ${param.since_date}
ORDER BY l.date_logged DESC, l.pk1 DESC

## The number of grade history entries of a course (GradeHistoryDAO.getNumCourseGradeHistory).
gradebook.get_num_log_history_by_course =\
SELECT COUNT(*)
FROM gradebook_log l
JOIN gradebook_main gm ON gm.pk1 = l.gradebook_main_pk1
WHERE gm.crsmain_pk1 = ${param.course_id}

## The Grade Center's information on course members (CourseUserInformationDAO, read by
## CourseUserInformationResultHandler): the membership (pk1), its user, names, availability of
## both, the course role's course and organization names and the role's identifier. course_users
## keeps no modification time, so memberdtmodified is null and the user's dtmodified counts.
gradebook.courseuser.information =\
SELECT cu.pk1, cu.users_pk1, u.firstname, u.lastname, u.user_id, u.student_id, cu.last_access_date,
       NULL memberdtmodified, u.dtmodified userdtmodified, cu.available_ind, u.available_ind u_available_ind,
       cr.name course_rolesname, cr.org_name org_rolesname, cu.role memberrole
FROM course_users cu
JOIN users u ON u.pk1 = cu.users_pk1
LEFT JOIN course_roles cr ON cr.course_role = cu.role

## The students of a course, enabled members and users only (getStudentList).
gradebook.student.information =\
#parse("gradebook.courseuser.information") WHERE cu.crsmain_pk1 = ${param.course_id}
  AND cu.role = 'S'
  AND cu.row_status = 0
  AND u.row_status = 0

## One course member by the membership's id, whatever the role (getStudent).
gradebook.one.student.information =\
#parse("gradebook.courseuser.information") WHERE cu.pk1 = ${param.course_user_id}

## The members of a course in a teaching role: instructor, teaching assistant, course builder,
## grader, or a role that acts as instructor (getTeachingRoleList, the grade report's names).
gradebook.teachingrole.information =\
#parse("gradebook.courseuser.information") WHERE cu.crsmain_pk1 = ${param.course_id}
  AND (cu.role IN ('P', 'T', 'B', 'G') OR cr.act_as_instructor_ind = 'Y')
  AND cu.row_status = 0
  AND u.row_status = 0

## Attendance of a limited-attendance column (GradeAttendanceDAO): a member attends when the
## column holds a grade row of the member that is not excluded (excluded_ind 'Y').
## The group's members' grade rows of the column are no longer excluded (removeExclusion).
gradebook.removeExclusion =\
UPDATE gradebook_grade
SET excluded_ind = 'N'
WHERE gradebook_main_pk1 = ${param.item_id}
  AND excluded_ind = 'Y'
  AND course_users_pk1 IN (SELECT gu.course_users_pk1 FROM group_users gu WHERE gu.groups_pk1 = ${param.group_id})

## Each member of the group without a grade row of the column gets one, ungraded (addAllAsAttendee).
gradebook.addAllAsAttendee =\
INSERT INTO gradebook_grade (gradebook_main_pk1, course_users_pk1, status)
SELECT DISTINCT ${param.item_id}, gu.course_users_pk1, '1'
FROM group_users gu
WHERE gu.groups_pk1 = ${param.group_id}
  AND gu.course_users_pk1 IS NOT NULL
  AND NOT EXISTS (SELECT 1 FROM gradebook_grade g
                   WHERE g.gradebook_main_pk1 = ${param.item_id} AND g.course_users_pk1 = gu.course_users_pk1)

## The column's grade rows without a grade (no manual grade, no attempt) of members outside the
## group are excluded (syncAttendanceWithGroup).
gradebook.excludeNullGradeNotFromGroup =\
UPDATE gradebook_grade
SET excluded_ind = 'Y'
WHERE gradebook_main_pk1 = ${param.item_id}
  AND manual_grade IS NULL
  AND last_attempt_pk1 IS NULL
  AND NOT EXISTS (SELECT 1 FROM group_users gu
                   WHERE gu.groups_pk1 = ${param.group_id} AND gu.course_users_pk1 = gradebook_grade.course_users_pk1)
