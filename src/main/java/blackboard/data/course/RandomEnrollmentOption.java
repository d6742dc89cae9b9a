/*
 * Decides how many groups to create for random enrollment, either as a fixed count or from a
 * target group size. Factory methods pick the subclass. The base class derives members per group
 * from that count and stores a ReminderOption set by the caller.
 */
package blackboard.data.course;

public abstract class RandomEnrollmentOption
{
  public ReminderOption reminderOption;

  public static RandomEnrollmentOption getByNumberOfGroupsRandomization(int numberOfGroups)
  {
    return new ByGroupRandomization(numberOfGroups);
  }

  public static RandomEnrollmentOption getByMembersPerGroupRandomization(int membersPerGroup) {
    return new ByMemberRandomization(membersPerGroup);
  }

  public abstract int getNumOfGroupsToCreate(int numOfMembers);

  /**
   * Uses integer division, which rounds down. For example, 23 members in 5 groups gives 4 each,
   * and this method leaves the 3 left over unplaced. The zero guard avoids dividing by zero when
   * no groups are created.
   */
  public int getNumOfMembersPerGroup(int numOfMembers)
  {
    int numOfGroups = getNumOfGroupsToCreate(numOfMembers);
    if ((numOfGroups == 0) || (numOfMembers == 0)) {
      return 0;
    }
    return numOfMembers / numOfGroups;
  }

  public ReminderOption getReminderOption() {
    return this.reminderOption;
  }

  public void setReminderOption(ReminderOption reminderOption) {
    this.reminderOption = reminderOption;
  }

  public static enum ReminderOption {
    DISTRIBUTE, EXTRA_GROUP, MANUAL;

    private ReminderOption()
    {
    }
  }

  static class ByGroupRandomization extends RandomEnrollmentOption
  {
    private final int numberOfGroups;

    ByGroupRandomization(int numberOfGroups)
    {
      // Only the upper bound is checked, so zero or negative counts pass here.
      if (numberOfGroups > 99) {
        throw new IllegalArgumentException("Maximum number of groups that can initially be created for a set is 99");
      }

      this.numberOfGroups = numberOfGroups;
    }

    public int getNumOfGroupsToCreate(int numOfMembers) {
      return this.numberOfGroups;
    }
  }

  static class ByMemberRandomization extends RandomEnrollmentOption
  {
    private final int membersPerGroup;

    public ByMemberRandomization(int membersPerGroup)
    {
      this.membersPerGroup = membersPerGroup;
    }

    /**
     * For example, 23 members at 5 per group gives 4 groups. A size of 0 gives 0 groups, which
     * makes getNumOfMembersPerGroup return 0.
     */
    public int getNumOfGroupsToCreate(int numOfMembers) {
      if (this.membersPerGroup == 0) {
        return 0;
      }
      return numOfMembers / this.membersPerGroup;
    }
  }
}
