## A module, if one of its module groups is offered to everyone (type 'E') or to one of the given
## institution roles ($role_ids: their pk1s, comma separated) (ModuleDbLoaderImpl).
loadModuleByIdAndRoles =\
SELECT $map.getColumns("m")
FROM $map.getTable("m")
WHERE m.pk1 = ${param.module_pk1}
  AND m.pk1 IN (SELECT mmg.module_pk1
                  FROM module_module_group mmg
                  INNER JOIN module_group mg ON mg.pk1 = mmg.module_group_pk1
                 WHERE mg.module_group_type = 'E'
                    OR mg.institution_roles_pk1 IN ($role_ids))

## A module, if one of its module groups is offered to everyone or to an institution role of the
## user (primary or secondary).
loadModuleByIdAndUser =\
SELECT $map.getColumns("m")
FROM $map.getTable("m")
WHERE m.pk1 = ${param.module_pk1}
  AND m.pk1 IN (SELECT mmg.module_pk1
                  FROM module_module_group mmg
                  INNER JOIN module_group mg ON mg.pk1 = mmg.module_group_pk1
                 WHERE mg.module_group_type = 'E'
                    OR mg.institution_roles_pk1 IN (SELECT u.institution_roles_pk1 FROM users u WHERE u.pk1 = ${param.users_pk1}
                                                    UNION
                                                    SELECT ur.institution_roles_pk1 FROM user_roles ur WHERE ur.users_pk1 = ${param.users_pk1}))
