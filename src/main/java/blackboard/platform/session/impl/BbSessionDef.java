/*
 * Names a session record's attributes as string constants; most values equal the literal keys
 * BbSessionImpl sets in its constructor, so changing a value here without changing those literals
 * makes lookups by constant miss.
 */
package blackboard.platform.session.impl;

import blackboard.data.BbObjectDef;

public interface BbSessionDef extends BbObjectDef
{
  //Data attributes
  public static final String ID_HASH = "IdHash";
  public static final String ID_SECUREHASH = "IdSecureHash";
  public static final String USER_ID = "UserId";
  public static final String USER_NAME = "UserName";
  public static final String BATCH_UID = "BatchUid";
  public static final String TIMESTAMP = "Timestamp";
  public static final String ONE_TIME_TOKEN = "OneTimeToken";

  /**
   * BbSessionImpl's constructor sets none of these three keys.
   */
  public static final String SESSION_IND = "SessionInd";
  public static final String SESSION_VAL = "SessionVal";
  public static final String SESSION_REF = "SessionRef";

  // Relationships
  public static final String USER = "User";

  public static final String FINGERPRINT = "Fingerprint";

  /**
   * BbSessionImpl stores this key as an integer, starting at 1.
   */
  public static final String USER_ID_SOS_PK2 = "UserIdPk2";

}
