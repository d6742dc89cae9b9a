## Per-course navigation items (CourseNavigationItemDbLoaderImpl.loadByCourseIdAndFamily): the
## course's settings of the navigation items of one family.

load.by.course.and.family =\
SELECT $map.getColumns("cni")
FROM course_navigation_item cni
  JOIN navigation_item ni ON ni.internal_handle = cni.internal_handle
WHERE cni.crsmain_pk1 = ${param.crsmain_pk1}
  AND ni.family = ${param.family}
