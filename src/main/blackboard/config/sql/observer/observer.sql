## Courses of an observee where a tool may be shown to observers (ObserverUtil): the courses the user
## is enrolled in that allow observers and do not hide the tool from them, with the tool's observer
## mask and the course's service level.

observer.courses_for_tool_and_user =\
SELECT cm.pk1, a.allow_observer_mask, cm.service_level
FROM course_users cu
JOIN course_main cm ON cm.pk1 = cu.crsmain_pk1
JOIN application a ON a.application = ${param.application}
LEFT JOIN course_application ca ON ca.crsmain_pk1 = cm.pk1 AND ca.application = a.application
WHERE cu.users_pk1 = ${param.observee_id}
  AND cu.row_status = 0 AND cm.row_status = 0
  AND cm.allow_observer_ind = 'Y'
  AND (ca.pk1 IS NULL OR ca.allow_observer_ind = 'Y')
