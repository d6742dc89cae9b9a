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

## Messages with their status for a user ($map: msg_main, $map2: the poster in users, $map3 with
## $includeAttachment: the message's attachment), read by LoadMessagesWithStatusRowHandler: the average
## rating, whether the message has an attachment, the user's flag, subscription, read count and read
## state (NULL when the user has no state row), and with $includeTopic the subject of the thread's
## top message. A message is shown when it is published, hidden or unavailable, or when it is the
## user's own draft or rejected message. Unread ($unreadOnly): the read state, or without one, no read.

## Shared parts of the queries with status (#parse): the status columns after the message's and the
## poster's, and the joins of the poster, the attachment and the user's state (message alias m).
messageWithStatus.columns =\
$map.getColumns("m"), $map2.getColumns("u"),
#if($includeAttachment)
       $map3.getColumns("a"),
#end
       dbo.msg_rating(m.pk1) AS averageRating,
       CASE WHEN EXISTS ( SELECT 1 FROM msg_attachment x WHERE x.msgmain_pk1 = m.pk1 ) THEN 'Y' ELSE 'N' END AS hasAttachment,
       ums.important_ind AS hasFlag, ums.subscribed_ind AS hasSubscription,
       ums.msg_read_count AS readCount, ums.read_state_ind AS isRead

## The messages a user is shown (message alias m): published, hidden or unavailable, or the user's
## own draft or rejected message.
messageWithStatus.shown =\
( m.lifecycle IN ('PUBLISHED', 'HIDDEN', 'UNAVAILABLE')
  OR ( m.lifecycle IN ('DRAFT', 'REJECTED') AND m.users_pk1 = ${param.users_pk1} ) )

messageWithStatus.joins =\
LEFT JOIN $map2.getTable("u") ON u.pk1 = m.users_pk1
#if($includeAttachment)
LEFT JOIN $map3.getTable("a") ON a.pk1 = ( SELECT MAX(x.pk1) FROM msg_attachment x WHERE x.msgmain_pk1 = m.pk1 )
#end
LEFT JOIN user_msg_state ums ON ums.msgmain_pk1 = m.pk1 AND ums.users_pk1 = ${param.users_pk1}

## The messages of a forum, optionally only the unread ones, those of one author ($authorOnly) or
## those with one tag ($tagOnly).
loadMessagesWithStatus.byForumId =\
SELECT
#if($includeTopic)
       t.subject AS threadTopic,
#end
       #parse("discussionboard/message/messageWithStatus.columns") FROM msg_main m
#if($includeTopic)
JOIN msg_main t ON t.pk1 = dbo.msg_ancestor_pk1(m.pk1)
#end
#parse("discussionboard/message/messageWithStatus.joins") WHERE m.forummain_pk1 = ${param.forummain_pk1}
  AND #parse("discussionboard/message/messageWithStatus.shown")
#if($unreadOnly)
  AND COALESCE(ums.read_state_ind, CASE WHEN ums.msg_read_count > 0 THEN 'Y' ELSE 'N' END) <> 'Y'
#end
#if($authorOnly)
  AND m.users_pk1 = ${param.author_pk1}
#end
#if($tagOnly)
  AND EXISTS ( SELECT 1 FROM msg_tag mt WHERE mt.msgmain_pk1 = m.pk1 AND mt.tag_pk1 = ${param.tag_pk1} )
#end
ORDER BY m.pk1

## The messages with the ids in $msg_ids (a list of numbers).
loadMessagesWithStatus.byMsgIds =\
SELECT
#if($includeTopic)
       t.subject AS threadTopic,
#end
       #parse("discussionboard/message/messageWithStatus.columns") FROM msg_main m
#if($includeTopic)
JOIN msg_main t ON t.pk1 = dbo.msg_ancestor_pk1(m.pk1)
#end
#parse("discussionboard/message/messageWithStatus.joins") WHERE m.pk1 IN ( $msg_ids )
ORDER BY m.pk1

## The messages a search finds, newest first, within the scope $scope_type ("thread": the thread of
## top message scope_pk1, "forum", "conference" or "course") whose body, poster name or subject holds
## the keyword (lower case, wildcards added, ! escapes), posted from startDate up to endDate
## ("yyyy-MM-dd HH:mm:ss"), each given only when its $has... is set.
loadMessagesWithStatus.bySearch =\
SELECT
#if($includeTopic)
       t.subject AS threadTopic,
#end
       #parse("discussionboard/message/messageWithStatus.columns") FROM msg_main m
#if($includeTopic)
JOIN msg_main t ON t.pk1 = dbo.msg_ancestor_pk1(m.pk1)
#end
#parse("discussionboard/message/messageWithStatus.joins") WHERE #parse("discussionboard/message/messageWithStatus.shown")
#if($scope_type == "thread")
  AND dbo.msg_ancestor_pk1(m.pk1) = ${param.scope_pk1}
#elseif($scope_type == "forum")
  AND m.forummain_pk1 = ${param.scope_pk1}
#elseif($scope_type == "conference")
  AND m.forummain_pk1 IN ( SELECT pk1 FROM forum_main WHERE confmain_pk1 = ${param.scope_pk1} )
#elseif($scope_type == "course")
  AND m.forummain_pk1 IN ( SELECT f.pk1 FROM forum_main f JOIN conference_by_course cc ON cc.conference_pk1 = f.confmain_pk1
                           WHERE cc.course_pk1 = ${param.scope_pk1} )
#else
  AND 1 = 0
#end
#if($hasKeyword)
  AND ( LOWER(m.msg_text) LIKE ${param.keyword} ESCAPE '!'
        OR LOWER(m.posted_name) LIKE ${param.keyword} ESCAPE '!'
        OR LOWER(m.subject) LIKE ${param.keyword} ESCAPE '!' )
#end
#if($hasStartDate)
  AND m.posted_date >= ${param.startDate}
#end
#if($hasEndDate)
  AND m.posted_date <= ${param.endDate}
#end
ORDER BY m.pk1 DESC

## The message half of loadTopThreadsWithStatusAndCountsByForumId, loadMessagesWithStatusAndCountsByForumId
## and loadImmediateChildrenWithStatusAndCountsByMessageId: the forum's top messages
## ($onlyTopLevelMessages), the replies to message msgmain_pk1 ($onlyImmediateChildren) or all its
## messages, with the user's status and, with $includeAttachment, the attachment flag. The code joins
## each row by message id to the row of the count half (message_db_specific) for the counts.
loadMessagesWithStatusAndCounts.byForumId.messagePart =\
SELECT $map.getColumns("m"), $map2.getColumns("u"),
#if($includeAttachment)
       CASE WHEN EXISTS ( SELECT 1 FROM msg_attachment x WHERE x.msgmain_pk1 = m.pk1 ) THEN 'Y' ELSE 'N' END AS hasAttachment,
#end
       ums.important_ind AS hasFlag, ums.subscribed_ind AS hasSubscription,
       ums.msg_read_count AS readCount, ums.read_state_ind AS isRead
FROM msg_main m
LEFT JOIN $map2.getTable("u") ON u.pk1 = m.users_pk1
LEFT JOIN user_msg_state ums ON ums.msgmain_pk1 = m.pk1 AND ums.users_pk1 = ${param.users_pk1}
WHERE m.forummain_pk1 = ${param.forummain_pk1}
#if($onlyTopLevelMessages)
  AND m.msgmain_pk1 IS NULL
#elseif($onlyImmediateChildren)
  AND m.msgmain_pk1 = ${param.msgmain_pk1}
#end
  AND #parse("discussionboard/message/messageWithStatus.shown")
ORDER BY m.pk1
