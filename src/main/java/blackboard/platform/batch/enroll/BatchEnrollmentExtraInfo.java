package blackboard.platform.batch.enroll;

import blackboard.data.user.User;

/**
 * Extra information for a batch enrollment.
 *
 */
public class BatchEnrollmentExtraInfo
{
  private final boolean isOrg;
  /**
   * Holds one user at a time; each row for a different user name replaces it, so rows grouped by
   * user gain the most.
   */
  private User cachedUser;

  /**
   * Constructor.
   * @param isOrg
   *            Whether to load orgs or courses.
   */
  public BatchEnrollmentExtraInfo(boolean isOrg)
  {
    this.isOrg = isOrg;
    cachedUser = null;
  }

  /**
   * @return
   *            Whether to load orgs or courses.
   */
  public boolean isOrg()
  {
    return isOrg;
  }

  /**
   * @return a cached user to avoid DB queries.
   */
  public User getCachedUser()
  {
    return cachedUser;
  }

  /**
   * set the cached user.
   *
   * @param cachedUser cached user
   */
  public void setCachedUser(User cachedUser)
  {
    this.cachedUser = cachedUser;
  }

}
