package blackboard.ls.ews;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.CourseMembership;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;

/**
 * A warning: a student (course membership) who meets an early warning rule, as the set-based
 * refresh writes it into ews_status.
 */
@Table("ews_status")
public class NotificationWarning extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(NotificationWarning.class);

  /**
   * Each field maps to its ews_status column, and RefersTo ties each id to the course membership
   * or rule it points to.
   */
  @Column("course_users_pk1")
  @RefersTo(CourseMembership.class)
  private Id courseUsersId = Id.UNSET_ID;

  @Column("ews_rule_pk1")
  @RefersTo(NotificationRule.class)
  private Id ewsRuleId = Id.UNSET_ID;

  /**
   * The student's value the rule was checked against, kept as text.
   */
  @Column("rule_status_value")
  private String ruleValue;

  @Column("last_notified_date")
  private Calendar lastNotifiedDate;
}
