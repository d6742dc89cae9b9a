## User <-> LMS integration links. $map: user_lms_integration.
## The integrations of a user ($map2: lms_integrations, $map3: users); integrations with a
## delegation priority below 0 (the AS integration) are left out unless $includeASIntegration.
load.user.lms.integrations.by.userid =\
SELECT $map.getColumns("uli")
FROM $map.getTable("uli")
INNER JOIN $map2.getTable("li") ON li.pk1 = uli.lms_integrations_pk1
WHERE uli.users_pk1 = ${param.userId}
#if (!$includeASIntegration)
  AND li.delegation_priority >= 0
#end

## The user ($map: users) known to an integration ($map2) by its LMS user name.
load.user.by.lms.username =\
SELECT $map.getColumns("u")
FROM $map.getTable("u")
INNER JOIN $map2.getTable("uli") ON uli.users_pk1 = u.pk1
WHERE uli.lms_integrations_pk1 = ${param.map2.lmsIntegrationId}
  AND uli.lms_username = ${param.map2.lmsUsername}

load.user.integrations.by.integration.id =\
SELECT $map.getColumns("uli")
FROM $map.getTable("uli")
WHERE uli.lms_integrations_pk1 = ${param.lmsIntegrationId}
