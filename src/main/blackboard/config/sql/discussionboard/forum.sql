## Forum queries (ForumDbLoaderImpl).

## The forums of a conference in their order ($map: forum_main), each with its status for a user
## ($map2: ForumStatus; the column names come in as the variables isEnabled, totalCount,
## totalParticipant and readCount): whether the forum is enabled for the user (forum_is_enabled), its
## published messages, the number of users who posted them, and how many of them the user has read
## (the read state, or without one, a read count above 0).
loadForumsWithStatus =\
SELECT $map.getColumns("f"), $map2.getColumns("s")
FROM forum_main f
JOIN ( SELECT f2.pk1 AS forum_pk1,
              dbo.forum_is_enabled(f2.pk1, ${param.users_pk1}) AS $isEnabled,
              COUNT(m.pk1) AS $totalCount,
              COUNT(DISTINCT m.users_pk1) AS $totalParticipant,
              COALESCE(SUM(CASE WHEN COALESCE(ums.read_state_ind, CASE WHEN ums.msg_read_count > 0 THEN 'Y' ELSE 'N' END) = 'Y'
                                THEN 1 ELSE 0 END), 0) AS $readCount
       FROM forum_main f2
       LEFT JOIN msg_main m ON m.forummain_pk1 = f2.pk1 AND m.lifecycle = 'PUBLISHED'
       LEFT JOIN user_msg_state ums ON ums.msgmain_pk1 = m.pk1 AND ums.users_pk1 = ${param.users_pk1}
       WHERE f2.confmain_pk1 = ${param.confmain_pk1}
       GROUP BY f2.pk1 ) s ON s.forum_pk1 = f.pk1
ORDER BY f.order_num
