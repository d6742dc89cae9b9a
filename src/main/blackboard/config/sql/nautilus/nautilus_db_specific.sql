## Notification delivery (NotificationItemRecipientDAO, NotificationBatchHelper). A recipient row
## (eud_item_recipient) of type 'R' (receiver) and status 'U' (unprocessed) is ready when its item
## is no longer pending data and has started. The rows carry the item columns plus
## recipient_user_pk1, course_name, service_level, group_pk1 and group_name.

load.ready.notifications =\
SELECT $map.getColumns("i"), r.user_pk1 AS recipient_user_pk1, cm.course_name, cm.service_level,
       r.group_pk1, g.group_name
FROM eud_item_recipient r
JOIN eud_item i ON i.pk1 = r.eud_item_pk1
LEFT JOIN course_main cm ON cm.pk1 = i.crsmain_pk1
LEFT JOIN groups g ON g.pk1 = r.group_pk1
WHERE r.type = 'R' AND r.status = 'U'
  AND ( i.data_pending_ind IS NULL OR i.data_pending_ind <> 'Y' )
  AND ( i.start_date IS NULL OR i.start_date <= NOW() )
ORDER BY i.pk1, r.user_pk1
LIMIT ${param.notificationsPerDistribution}

load.ready.notifications.for.digest.email =\
SELECT $map.getColumns("i"), r.user_pk1 AS recipient_user_pk1, cm.course_name, cm.service_level,
       r.group_pk1, g.group_name
FROM eud_item_recipient r
JOIN eud_item i ON i.pk1 = r.eud_item_pk1
LEFT JOIN course_main cm ON cm.pk1 = i.crsmain_pk1
LEFT JOIN groups g ON g.pk1 = r.group_pk1
WHERE r.type = 'R' AND r.status = 'U'
  AND ( i.data_pending_ind IS NULL OR i.data_pending_ind <> 'Y' )
  AND ( i.start_date IS NULL OR i.start_date <= NOW() )
ORDER BY r.user_pk1, i.crsmain_pk1, i.pk1

load.notifications.by.notification.id =\
SELECT i.pk1, i.parent_id, i.start_date, i.end_date, i.type, i.title, i.owner_pk1, i.crs_contents_pk1,
       i.crsmain_pk1, i.source_id, i.source_type, i.event_type, i.due_date, i.override_setting_ind,
       i.default_receiver_status, i.default_sender_status,
       r.user_pk1 AS recipient_user_pk1, cm.course_name, cm.service_level, r.group_pk1, g.group_name
FROM eud_item_recipient r
JOIN eud_item i ON i.pk1 = r.eud_item_pk1
LEFT JOIN course_main cm ON cm.pk1 = i.crsmain_pk1
LEFT JOIN groups g ON g.pk1 = r.group_pk1
WHERE i.pk1 = ${param.notificationId} AND r.type = 'R'
ORDER BY r.user_pk1

## One row a user and course of the queued mass send (the recipients marked with the uuid): how
## many items wait for the user in the course.
load.notifications.for.blitz.email =\
SELECT r.user_pk1, i.crsmain_pk1 AS course_pk1, cm.course_name, COUNT(DISTINCT i.pk1) AS item_count
FROM eud_item_recipient r
JOIN eud_item i ON i.pk1 = r.eud_item_pk1
JOIN course_main cm ON cm.pk1 = i.crsmain_pk1
WHERE r.uuid = ${param.uuid}
GROUP BY r.user_pk1, i.crsmain_pk1, cm.course_name
ORDER BY r.user_pk1, i.crsmain_pk1

## The notifications shown to a user (the dashboard): items the user receives, not deleted, that
## have started and not ended, in one course (or all courses when courseId is 0), with the
## recipient row's pk1, group_pk1 and type, and how many receive the item.
load.available.notifications =\
SELECT $map1.getColumns("n"), r.pk1, r.group_pk1, r.type,
       ( SELECT COUNT(*) FROM eud_item_recipient rc WHERE rc.eud_item_pk1 = n.pk1 AND rc.type = 'R' ) AS receiver_count
FROM eud_item n
JOIN eud_item_recipient r ON r.eud_item_pk1 = n.pk1
WHERE r.user_pk1 = ${param.userId} AND r.status <> 'D'
  AND ( ${param.courseId} = 0 OR n.crsmain_pk1 = ${param.courseId} )
  AND ( n.start_date IS NULL OR n.start_date <= NOW() )
  AND ( n.end_date IS NULL OR n.end_date >= NOW() )
ORDER BY n.start_date DESC, n.pk1

load.available.notifications.for.group =\
SELECT $map1.getColumns("n"), r.pk1, r.group_pk1, r.type,
       ( SELECT COUNT(*) FROM eud_item_recipient rc WHERE rc.eud_item_pk1 = n.pk1 AND rc.type = 'R' ) AS receiver_count
FROM eud_item n
JOIN eud_item_recipient r ON r.eud_item_pk1 = n.pk1
WHERE r.user_pk1 = ${param.userId} AND r.status <> 'D'
  AND n.crsmain_pk1 = ${param.courseId} AND r.group_pk1 = ${param.groupId}
  AND ( n.start_date IS NULL OR n.start_date <= NOW() )
  AND ( n.end_date IS NULL OR n.end_date >= NOW() )
ORDER BY n.start_date DESC, n.pk1

## Statistics for the whole system, one row: the courses with items, the items, the receiver rows
## and the users who receive items.
load.notification_system_counts =\
SELECT ( SELECT COUNT(DISTINCT i.crsmain_pk1) FROM eud_item i ) AS course_count,
       ( SELECT COUNT(*) FROM eud_item i ) AS item_count,
       ( SELECT COUNT(*) FROM eud_item_recipient r WHERE r.type = 'R' ) AS recipient_count,
       ( SELECT COUNT(DISTINCT r.user_pk1) FROM eud_item_recipient r WHERE r.type = 'R' ) AS user_count
