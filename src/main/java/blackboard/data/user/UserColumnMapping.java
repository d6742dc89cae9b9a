package blackboard.data.user;

/**
 * The columns of the "users" table, named as in the database; {@link blackboard.persist.user.impl.UserDbMap} and the
 * user searches take the column names from {@link #name()}.
 */
public enum UserColumnMapping
{
  /**
   * Each constant name is the exact column name, lower case with underscores, because name() is
   * read as the column. Renaming or re-casing a constant changes the column it refers to.
   */
  pk1, dtcreated, dtmodified, institution_roles_pk1, system_role, row_status, batch_uid, user_id, passwd, firstname,
  middlename, lastname, gender, educ_level, birthdate, last_login_date, title, student_id, email, job_title,
  department, company, street_1, street_2, city, state, zip_code, country, b_phone_1, b_phone_2, h_phone_1, h_phone_2,
  m_phone, b_fax, h_fax, webpage, settings, locale, cdromdrive_mac, cdromdrive_pc, public_ind, address_ind, phone_ind,
  work_ind, email_ind, available_ind, card_number
}
