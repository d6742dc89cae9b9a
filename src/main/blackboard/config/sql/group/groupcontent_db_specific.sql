## Group enrollment (GroupMembershipDAO): the course memberships listed in $course_user_ids that are
## not yet in the group join it as participants.

enroll_all_in =\
INSERT INTO group_users (groups_pk1, course_users_pk1, group_role)
SELECT ${param.group_id}, cu.pk1, 'BB_PARTICIPANT'
FROM course_users cu
WHERE cu.pk1 IN ($course_user_ids)
  AND NOT EXISTS (SELECT 1 FROM group_users gu
                  WHERE gu.groups_pk1 = ${param.group_id} AND gu.course_users_pk1 = cu.pk1)
