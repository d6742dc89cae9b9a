## Progress of a course's tasks (TaskProgressDbLoaderImpl.loadSummaryByCourseId): per task, the number
## of users not started, completed and in progress (tasks_users.status N, C, I).

load_status_summary =\
SELECT t.pk1,
       SUM(CASE WHEN tu.status = 'N' THEN 1 ELSE 0 END) AS not_started,
       SUM(CASE WHEN tu.status = 'C' THEN 1 ELSE 0 END) AS completed,
       SUM(CASE WHEN tu.status = 'I' THEN 1 ELSE 0 END) AS in_progress
FROM tasks t
LEFT JOIN tasks_users tu ON tu.tasks_pk1 = t.pk1
WHERE t.crsmain_pk1 = ${param.course_id}
GROUP BY t.pk1
