-- Part 3 (users, courses, security): the function that DomainDbMap.STATISTICS_MAP calls as
-- dbo.count_domain_admins off Oracle (DomainManager.getDomainStatistics). Loaded into the database
-- dbo; its body reads the tables of bb_bb60. MariaDB; re-runnable.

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

DELIMITER ;
