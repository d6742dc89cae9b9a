## Read and total counts of published messages for one user (MessageDbLoaderImpl). The column
## names come in as the variables readCount and totalCount.

loadMessageCounts.byConferenceId =\
SELECT $map.getColumns("c")
FROM ( SELECT COALESCE(SUM(CASE WHEN ums.read_state_ind = 'Y' THEN 1 ELSE 0 END), 0) AS $readCount,
              COUNT(m.pk1) AS $totalCount
       FROM msg_main m
       JOIN forum_main f ON f.pk1 = m.forummain_pk1
       LEFT JOIN user_msg_state ums ON ums.msgmain_pk1 = m.pk1 AND ums.users_pk1 = ${param.users_pk1}
       WHERE f.confmain_pk1 = ${param.confmain_pk1} AND m.lifecycle = 'PUBLISHED' ) c

loadMessageCounts.byForumId =\
SELECT $map.getColumns("c")
FROM ( SELECT COALESCE(SUM(CASE WHEN ums.read_state_ind = 'Y' THEN 1 ELSE 0 END), 0) AS $readCount,
              COUNT(m.pk1) AS $totalCount
       FROM msg_main m
       LEFT JOIN user_msg_state ums ON ums.msgmain_pk1 = m.pk1 AND ums.users_pk1 = ${param.users_pk1}
       WHERE m.forummain_pk1 = ${param.forummain_pk1} AND m.lifecycle = 'PUBLISHED' ) c

loadMessageCounts.byMsgIds =\
SELECT $map.getColumns("c")
FROM ( SELECT COALESCE(SUM(CASE WHEN ums.read_state_ind = 'Y' THEN 1 ELSE 0 END), 0) AS $readCount,
              COUNT(m.pk1) AS $totalCount
       FROM msg_main m
       LEFT JOIN user_msg_state ums ON ums.msgmain_pk1 = m.pk1 AND ums.users_pk1 = ${param.users_pk1}
       WHERE m.pk1 IN ( $msg_ids ) AND m.lifecycle = 'PUBLISHED' ) c
