## Named queries of the early warning system (resource names ews/ews/<name>).

## The notification log row (ews_notif_log) of a rule and a user: the user's course_users row
## that the row was logged for (NotificationNotifLogDAO).
load.notif.log.by.ruleid.userid =\
SELECT n.pk1, n.course_users_pk1, n.ews_rule_pk1
FROM ews_notif_log n
INNER JOIN course_users cu ON cu.pk1 = n.course_users_pk1
WHERE n.ews_rule_pk1 = ${param.ruleid}
  AND cu.users_pk1 = ${param.userid}
