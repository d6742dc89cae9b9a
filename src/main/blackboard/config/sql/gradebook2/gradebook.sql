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
