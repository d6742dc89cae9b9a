## Course menu entries (CourseTocDbLoaderImpl.loadAvailableByCourseId). Off Oracle the loader asks
## for the "_mssql" query: this block is written in the SQL that MariaDB runs. Each entry comes with
## content_available ('Y' when the entry's content passes content_is_available for the user, or
## the entry has no content) and content_empty (the number of items under that content).

coursetoc.get_by_course_id_mssql =\
SELECT $map.getColumns("ct"),
  CASE WHEN ct.course_contents_pk1 IS NULL THEN 'Y'
       ELSE COALESCE((SELECT content_is_available(cc.pk1, ${param.user_id}, cc.available_ind, cc.start_date, cc.end_date, NOW())
                      FROM course_contents cc WHERE cc.pk1 = ct.course_contents_pk1), 'N')
  END content_available,
  (SELECT COUNT(*) FROM course_contents ch WHERE ch.parent_pk1 = ct.course_contents_pk1) content_empty
FROM course_toc ct
WHERE ct.crsmain_pk1 = ${param.course_id}
ORDER BY ct.position
