-- Content: the function that ContentDbLoaderImpl calls as dbo.content_is_available off
-- Oracle (the available-children, tree and status loads). Loaded into the database dbo; it hands
-- its values to the function of the same name in bb_bb60 (schema/content-navigation-metadata.sql).
-- MariaDB; re-runnable.

DELIMITER //

DROP FUNCTION IF EXISTS content_is_available //
CREATE FUNCTION content_is_available(p_content_pk1 INT, p_user_pk1 INT, p_available_ind CHAR(1), p_start_date DATETIME, p_end_date DATETIME, p_now DATETIME)
RETURNS CHAR(1)
READS SQL DATA
RETURN bb_bb60.content_is_available(p_content_pk1, p_user_pk1, p_available_ind, p_start_date, p_end_date, p_now) //

DELIMITER ;
