## Address book queries (AddressBookDAO). The search field (lastName / email) and the operator
## (contains, notContains, startsWith, equals, notEquals) come in as variables, the owner and
## the search string as values.

load.addressbook =\
SELECT $map.getColumns("a")
FROM addressbook a
WHERE a.users_pk1 = ${param.userId}
#if($lastName)#set($col = "a.lastname")#elseif($email)#set($col = "a.email")#end
#if($col && $contains)
  AND $col LIKE ${param.searchStr}
#elseif($col && $notContains)
  AND ($col IS NULL OR $col NOT LIKE ${param.searchStr})
#elseif($col && $startsWith)
  AND $col LIKE ${param.searchStr}
#elseif($col && $equals)
  AND $col = ${param.searchStr}
#elseif($col && $notEquals)
  AND ($col IS NULL OR $col <> ${param.searchStr})
#end
ORDER BY a.lastname, a.firstname
