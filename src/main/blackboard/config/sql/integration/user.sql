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

## Owned users ($map: user_lms_integration, $map2: lms_integrations) are those linked to an
## integration and not (yet) to the hidden integration (delegation priority -1) that conversion
## links them to. The link of an owned user to its highest-priority integration (lowest number):
load.ownedbyintegrationusers.by.integrated.userid_mssql =\
SELECT $map.getColumns("uli")
FROM $map.getTable("uli")
INNER JOIN $map2.getTable("li") ON li.pk1 = uli.lms_integrations_pk1
WHERE uli.users_pk1 = ${param.userId}
  AND li.delegation_priority >= 0
  AND NOT EXISTS (SELECT 1 FROM user_lms_integration h INNER JOIN lms_integrations hl ON hl.pk1 = h.lms_integrations_pk1
                  WHERE h.users_pk1 = uli.users_pk1 AND hl.delegation_priority = -1)
ORDER BY li.delegation_priority

## The ids of the users an integration owns.
load.all.users.owned.by.integration.id =\
SELECT uli.users_pk1
FROM $map.getTable("uli")
WHERE uli.lms_integrations_pk1 = ${param.id}
  AND NOT EXISTS (SELECT 1 FROM user_lms_integration h INNER JOIN lms_integrations hl ON hl.pk1 = h.lms_integrations_pk1
                  WHERE h.users_pk1 = uli.users_pk1 AND hl.delegation_priority = -1)

## Whether an integration owns any user: the number of its owned users.
load.are.users.owned.by.integration.mssql =\
SELECT COUNT(*)
FROM $map.getTable("uli")
WHERE uli.lms_integrations_pk1 = ${param.id}
  AND NOT EXISTS (SELECT 1 FROM user_lms_integration h INNER JOIN lms_integrations hl ON hl.pk1 = h.lms_integrations_pk1
                  WHERE h.users_pk1 = uli.users_pk1 AND hl.delegation_priority = -1)

## The number of users ($map2: users) linked to an integration.
load.lms.integration.user.count =\
SELECT COUNT(*)
FROM $map.getTable("uli")
INNER JOIN $map2.getTable("u") ON u.pk1 = uli.users_pk1
WHERE uli.lms_integrations_pk1 = ${param.lmsIntegrationId}

## For each user linked to an integration: the user's id and the number of integrations the user
## is linked to.
load.integration.count.for.users =\
SELECT uli.users_pk1, COUNT(*)
FROM $map.getTable("uli")
WHERE uli.users_pk1 IN (SELECT o.users_pk1 FROM user_lms_integration o WHERE o.lms_integrations_pk1 = ${param.lmsIntegrationId})
GROUP BY uli.users_pk1
