## Announcement lists (AnnouncementManagerExImpl, AnnouncementDbLoaderImpl). Each list row holds
## the announcement columns plus firstname, lastname (of the poster) and course_name.
## announcement_type is 'C' for a course announcement and 'S' for a system one. A list that is
## not "with_unavailable" keeps the announcements whose dates admit them now (or permanent ones).
## The user lists count the courses the user is enrolled in; with the "observer" variable set (an
## observer) also the courses, open to observers, of the users the observer observes (observer_user).

## Shared parts, included with #parse: the list row's columns and joins, and the courses of a user list.
announcement.list_columns =\
SELECT $map.getColumns("a"), COALESCE(u.firstname, '') AS firstname, COALESCE(u.lastname, '') AS lastname,
       COALESCE(cm.course_name, '') AS course_name
FROM announcements a
LEFT JOIN users u ON u.pk1 = a.users_pk1
LEFT JOIN course_main cm ON cm.pk1 = a.crsmain_pk1

announcement.user_courses =\
( a.announcement_type = 'S'
  OR a.crsmain_pk1 IN ( SELECT cu.crsmain_pk1 FROM course_users cu
                        WHERE cu.users_pk1 = ${param.user_id} AND cu.available_ind = 'Y' )
#if($observer)
  OR a.crsmain_pk1 IN ( SELECT cu.crsmain_pk1 FROM course_users cu
                        JOIN observer_user ou ON ou.users_pk1 = cu.users_pk1
                        JOIN course_main ocm ON ocm.pk1 = cu.crsmain_pk1
                        WHERE ou.observer_pk1 = ${param.user_id} AND cu.available_ind = 'Y'
                          AND ocm.allow_observer_ind = 'Y' )
#end
  )

announcement.get_announcement_list_for_course =\
#parse("announcement.list_columns") WHERE a.crsmain_pk1 = ${param.course_id} AND a.announcement_type = 'C'
  AND ( a.permanent_ind = 'Y' OR ( (a.start_date IS NULL OR a.start_date <= NOW()) AND (a.end_date IS NULL OR a.end_date >= NOW()) ) )
ORDER BY a.order_num

announcement.get_announcement_list_for_course_all =\
#parse("announcement.list_columns") WHERE ( ( a.crsmain_pk1 = ${param.course_id} AND a.announcement_type = 'C' )
        OR ( a.announcement_type = 'S' AND a.show_on_courses = 'Y' ) )
  AND ( a.permanent_ind = 'Y' OR ( (a.start_date IS NULL OR a.start_date <= NOW()) AND (a.end_date IS NULL OR a.end_date >= NOW()) ) )
ORDER BY a.announcement_type DESC, a.order_num

announcement.get_announcement_list_for_course_all_with_unavailable =\
#parse("announcement.list_columns") WHERE a.crsmain_pk1 = ${param.course_id} AND a.announcement_type = 'C'
ORDER BY a.order_num

announcement.get_announcement_list_for_course_since =\
#parse("announcement.list_columns") WHERE a.crsmain_pk1 = ${param.course_id} AND a.announcement_type = 'C'
  AND COALESCE(a.start_date, a.dtmodified) >= ${param.since_date}
  AND ( a.permanent_ind = 'Y' OR ( (a.start_date IS NULL OR a.start_date <= NOW()) AND (a.end_date IS NULL OR a.end_date >= NOW()) ) )
ORDER BY a.order_num

announcement.get_announcement_list_all =\
#parse("announcement.list_columns") WHERE #parse("announcement.user_courses")
  AND ( a.permanent_ind = 'Y' OR ( (a.start_date IS NULL OR a.start_date <= NOW()) AND (a.end_date IS NULL OR a.end_date >= NOW()) ) )
ORDER BY a.announcement_type DESC, a.order_num

announcement.get_announcement_list_since =\
#parse("announcement.list_columns") WHERE #parse("announcement.user_courses")
  AND COALESCE(a.start_date, a.dtmodified) >= ${param.since_date}
  AND ( a.permanent_ind = 'Y' OR ( (a.start_date IS NULL OR a.start_date <= NOW()) AND (a.end_date IS NULL OR a.end_date >= NOW()) ) )
ORDER BY a.announcement_type DESC, a.order_num

announcement.get_announcement_list_for_announce_type =\
#parse("announcement.list_columns") WHERE a.announcement_type = ${param.announce_type}
  AND #parse("announcement.user_courses")
  AND ( a.permanent_ind = 'Y' OR ( (a.start_date IS NULL OR a.start_date <= NOW()) AND (a.end_date IS NULL OR a.end_date >= NOW()) ) )
ORDER BY a.order_num

announcement.get_announcement_list_for_announce_type_since =\
#parse("announcement.list_columns") WHERE a.announcement_type = ${param.announce_type}
  AND #parse("announcement.user_courses")
  AND COALESCE(a.start_date, a.dtmodified) >= ${param.since_date}
  AND ( a.permanent_ind = 'Y' OR ( (a.start_date IS NULL OR a.start_date <= NOW()) AND (a.end_date IS NULL OR a.end_date >= NOW()) ) )
ORDER BY a.order_num

announcement.load_system_announcements_on_login_page =\
SELECT $map.getColumns("a")
FROM announcements a
WHERE a.announcement_type = 'S' AND a.show_on_login = 'Y'
  AND ( a.permanent_ind = 'Y' OR ( (a.start_date IS NULL OR a.start_date <= NOW()) AND (a.end_date IS NULL OR a.end_date >= NOW()) ) )
ORDER BY a.order_num
#if($numOfAnnouncements) LIMIT $numOfAnnouncements #end
