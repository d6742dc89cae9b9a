-- Communication: the functions that the code calls as dbo.name off Oracle
-- (CollabSessionDbMap's DateCheck, MessageDbLoaderImpl, ForumDbLoaderImpl). Loaded into the
-- database dbo; their bodies read the tables of bb_bb60. MariaDB; re-runnable.

DELIMITER //

-- 'Y' when now lies within [start, end]; a missing bound is open.
DROP FUNCTION IF EXISTS is_date_in_range //
CREATE FUNCTION is_date_in_range(p_start DATETIME, p_end DATETIME, p_now DATETIME) RETURNS CHAR(1)
READS SQL DATA
BEGIN
  IF (p_start IS NULL OR p_start <= p_now) AND (p_end IS NULL OR p_now <= p_end) THEN
    RETURN 'Y';
  END IF;
  RETURN 'N';
END //

-- Average of the ratings (above 0) that users gave the message; 0 when none.
DROP FUNCTION IF EXISTS msg_rating //
CREATE FUNCTION msg_rating(p_msg_pk1 INT) RETURNS FLOAT
READS SQL DATA
BEGIN
  DECLARE v_avg FLOAT;
  SELECT AVG(rating) INTO v_avg FROM bb_bb60.user_msg_state WHERE msgmain_pk1 = p_msg_pk1 AND rating > 0;
  RETURN IFNULL(v_avg, 0);
END //

-- The top message of the thread that holds the message (walks msgmain_pk1 up to the root).
DROP FUNCTION IF EXISTS msg_ancestor_pk1 //
CREATE FUNCTION msg_ancestor_pk1(p_msg_pk1 INT) RETURNS INT
READS SQL DATA
BEGIN
  DECLARE v_pk1 INT DEFAULT p_msg_pk1;
  DECLARE v_parent INT;
  LOOP
    SET v_parent = NULL;
    SELECT msgmain_pk1 INTO v_parent FROM bb_bb60.msg_main WHERE pk1 = v_pk1;
    IF v_parent IS NULL THEN
      RETURN v_pk1;
    END IF;
    SET v_pk1 = v_parent;
  END LOOP;
END //

-- 'Y' when the forum is available, within its dates, and the user is not blocked from it.
DROP FUNCTION IF EXISTS forum_is_enabled //
CREATE FUNCTION forum_is_enabled(p_forum_pk1 INT, p_users_pk1 INT) RETURNS CHAR(1)
READS SQL DATA
BEGIN
  DECLARE v_ok INT DEFAULT 0;
  SELECT COUNT(*) INTO v_ok FROM bb_bb60.forum_main f
   WHERE f.pk1 = p_forum_pk1 AND f.available_ind = 'Y'
     AND (f.start_date IS NULL OR f.start_date <= NOW()) AND (f.end_date IS NULL OR NOW() <= f.end_date)
     AND NOT EXISTS (SELECT 1 FROM bb_bb60.user_forum_settings s
                      WHERE s.forummain_pk1 = f.pk1 AND s.users_pk1 = p_users_pk1 AND s.forum_role = 'Forum.BLOCKED');
  IF v_ok > 0 THEN
    RETURN 'Y';
  END IF;
  RETURN 'N';
END //

DELIMITER ;
