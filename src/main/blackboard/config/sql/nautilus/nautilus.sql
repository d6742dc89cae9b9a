## Notification settings (NotificationMethodSettingsDAO).

## The courses where the user has method settings of their own (course level).
load.course.ids.of.user.custom.method.setting =\
SELECT DISTINCT s.crsmain_pk1
FROM eud_method_setting s
WHERE s.owner_pk1 = ${param.userId} AND s.crsmain_pk1 IS NOT NULL
