## Course roster (RosterDAO). Columns by position: last name, first name, user name, email, course
## role, whether the email is shown ('Y'/'N'), user pk1. Members that are deleted, disabled or left
## out of the roster are not listed.

roster.load.all =\
SELECT u.lastname, u.firstname, u.user_id, u.email, cu.role, COALESCE(u.email_ind, 'N'), u.pk1
FROM course_users cu
JOIN users u ON u.pk1 = cu.users_pk1
WHERE cu.crsmain_pk1 = ${param.course_id}
  AND cu.row_status = 0 AND cu.available_ind = 'Y' AND cu.roster_ind = 'Y'
  AND u.row_status = 0 AND u.available_ind = 'Y'
ORDER BY u.lastname, u.firstname, u.user_id
