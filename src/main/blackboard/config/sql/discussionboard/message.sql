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

## One message with its status (MessageDbLoaderImpl.loadWithStatusByIdAndUserId): its average rating,
## the top message of its thread, its replies (all, and those that are not drafts), whether it has an
## attachment, its views by all users; for a user ($useUser) the user's flag, subscription, read count
## and read state (NULL when the user has no state row).
loadMessageWithStatus.byMsgId =\
SELECT $map.getColumns("m"),
       dbo.msg_rating(m.pk1) AS averageRating,
       dbo.msg_ancestor_pk1(m.pk1) AS ancestor,
       ( SELECT COUNT(*) FROM msg_main c WHERE c.msgmain_pk1 = m.pk1 ) AS numberOfChildren,
       ( SELECT COUNT(*) FROM msg_main c WHERE c.msgmain_pk1 = m.pk1 AND c.lifecycle <> 'DRAFT' ) AS numberOfChildrenNodraft,
       CASE WHEN EXISTS ( SELECT 1 FROM msg_attachment a WHERE a.msgmain_pk1 = m.pk1 ) THEN 'Y' ELSE 'N' END AS hasAttachment,
       ( SELECT COALESCE(SUM(s.msg_read_count), 0) FROM user_msg_state s WHERE s.msgmain_pk1 = m.pk1 ) AS totalViews
#if($useUser)
       , ums.important_ind AS hasFlag, ums.subscribed_ind AS hasSubscription,
       ums.msg_read_count AS readCount, ums.read_state_ind AS isRead
#end
FROM msg_main m
#if($useUser)
LEFT JOIN user_msg_state ums ON ums.msgmain_pk1 = m.pk1 AND ums.users_pk1 = ${param.users_pk1}
#end
WHERE m.pk1 = ${param.msgmain_pk1}
