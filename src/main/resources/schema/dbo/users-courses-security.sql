-- Users, courses, security: the functions that DomainDbMap.STATISTICS_MAP calls as
-- dbo.count_domain_admins off Oracle (DomainManager.getDomainStatistics) and that UserSearch calls
-- as dbo.count_course_enrollments / dbo.count_org_enrollments. Loaded into the database dbo; their
-- bodies read the tables of bb_bb60. MariaDB; re-runnable.

DELIMITER //

-- The number of administrators of the domain: the users that DomainManager.getDomainAdminViewList
-- lists for it, each counted once however many roles they hold there (domain_admin has a row per
-- user and role). In the default domain (default_ind 'Y') the users whose own system role is an
-- admin role count as well.
DROP FUNCTION IF EXISTS count_domain_admins //
CREATE FUNCTION count_domain_admins(p_domain_pk1 INT, p_default_ind CHAR(1)) RETURNS INT
READS SQL DATA
BEGIN
  DECLARE v_count INT DEFAULT 0;
  SELECT COUNT(*) INTO v_count FROM (
    SELECT u.pk1 FROM bb_bb60.users u, bb_bb60.domain_admin da, bb_bb60.system_roles sr
     WHERE u.pk1 = da.user_pk1 AND da.domain_pk1 = p_domain_pk1 AND da.system_role = sr.system_role
    UNION
    SELECT u.pk1 FROM bb_bb60.users u, bb_bb60.system_roles sr
     WHERE p_default_ind = 'Y' AND u.system_role = sr.system_role
       AND u.system_role NOT IN ('X', 'O', 'N', 'U')) admins;
  RETURN v_count;
END //

-- The number of courses (service_level 'F') and of organizations (service_level 'C') the user is
-- enrolled in (UserSearch's enrolment count criteria, called with the user's pk1).
DROP FUNCTION IF EXISTS count_course_enrollments //
CREATE FUNCTION count_course_enrollments(p_pk1 INT) RETURNS INT
READS SQL DATA
BEGIN
  DECLARE v_count INT DEFAULT 0;
  SELECT COUNT(*) INTO v_count FROM bb_bb60.course_users cu, bb_bb60.course_main cm
   WHERE cu.users_pk1 = p_pk1 AND cu.crsmain_pk1 = cm.pk1 AND cm.service_level = 'F';
  RETURN v_count;
END //

DROP FUNCTION IF EXISTS count_org_enrollments //
CREATE FUNCTION count_org_enrollments(p_pk1 INT) RETURNS INT
READS SQL DATA
BEGIN
  DECLARE v_count INT DEFAULT 0;
  SELECT COUNT(*) INTO v_count FROM bb_bb60.course_users cu, bb_bb60.course_main cm
   WHERE cu.users_pk1 = p_pk1 AND cu.crsmain_pk1 = cm.pk1 AND cm.service_level = 'C';
  RETURN v_count;
END //

DELIMITER ;
