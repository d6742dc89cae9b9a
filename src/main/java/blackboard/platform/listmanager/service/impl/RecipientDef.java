package blackboard.platform.listmanager.service.impl;

import blackboard.data.BbObjectDef;

/**
 * <p>
 * The Interface RecipientDef.
 * </p>
 *
 * @see blackboard.platform.listmanager.Recipient
 */
public interface RecipientDef
extends BbObjectDef
{
  /** The recipient list attribute name */
  public static final String RECIPIENT_LIST_PK1 = "parentListId";

  /** The user pk1 attribute name */
  public static final String USER_PK1 = "userId";

  /** The course id attribute name */
  public static final String COURSE_PK1 = "courseId";

  /** The email address pk1 */
  public static final String EMAIL_ADDRESS_PK1 = "emailAddress";

}
