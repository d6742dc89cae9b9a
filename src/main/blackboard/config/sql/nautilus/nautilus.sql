## Notification settings (NotificationMethodSettingsDAO).

## The courses where the user has method settings of their own (course level).
load.course.ids.of.user.custom.method.setting =\
SELECT DISTINCT s.crsmain_pk1
FROM eud_method_setting s
WHERE s.owner_pk1 = ${param.userId} AND s.crsmain_pk1 IS NOT NULL

## Notification items (NotificationItemDAO).

## The first-level notifications of a course (items with no parent item: the source itself, not an
## attempt or other child of it), for the start-up ("blitz") of the course's notifications.
load.source.ids.of.first.level.notifications.by.courseid =\
SELECT i.parent_id, i.source_id, i.source_type, i.event_type, i.crs_contents_pk1
FROM eud_item i
WHERE i.crsmain_pk1 = ${param.courseId} AND i.parent_id IS NULL
ORDER BY i.pk1

## Statistics: items and their receivers by course, by source and event type, and the items each
## user receives.
load.notification_counts_by_course =\
SELECT i.crsmain_pk1, COUNT(DISTINCT i.pk1) AS item_count, COUNT(r.pk1) AS recipient_count
FROM eud_item i
LEFT JOIN eud_item_recipient r ON r.eud_item_pk1 = i.pk1 AND r.type = 'R'
WHERE i.crsmain_pk1 IS NOT NULL
GROUP BY i.crsmain_pk1
ORDER BY item_count DESC, i.crsmain_pk1

load.notification_counts_by_event =\
SELECT i.source_type, i.event_type, COUNT(DISTINCT i.pk1) AS item_count, COUNT(r.pk1) AS recipient_count
FROM eud_item i
LEFT JOIN eud_item_recipient r ON r.eud_item_pk1 = i.pk1 AND r.type = 'R'
GROUP BY i.source_type, i.event_type
ORDER BY i.source_type, i.event_type

load.notification_counts_by_user =\
SELECT u.pk1, u.user_id, COUNT(DISTINCT r.eud_item_pk1) AS item_count
FROM eud_item_recipient r
JOIN users u ON u.pk1 = r.user_pk1
WHERE r.type = 'R'
GROUP BY u.pk1, u.user_id
ORDER BY item_count DESC, u.pk1
