## Content assigned to a group (GroupAssignmentManagerImpl.getLiteContentByGroupAndUser): the
## items of the group's assignments that are available to the user.

load.availgroupcontent.module =\
SELECT $map.getColumns("cc")
FROM course_contents cc
  JOIN course_content_group ga ON ga.course_contents_pk1 = cc.pk1
WHERE ga.groups_pk1 = ${param.groupId}
  AND ga.assigned_ind = 'Y'
  AND content_is_available(cc.pk1, ${param.userId}, cc.available_ind, cc.start_date, cc.end_date, NOW()) = 'Y'
ORDER BY cc.position
