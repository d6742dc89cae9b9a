/*
 * Static helpers for notification rules. They load outcome definitions, outcomes, student
 * memberships and users through the platform DbLoaders, wrapping each load failure in
 * NotificationSystemException with a message key. They also work out due date thresholds, default
 * comparators, rule item ids and gradebook item names. adjustDueDateThreshold(Id) chains rule
 * loading, type and item checks, loadDueDate and the offset overload, which rounds the due date to
 * 23:59:59 before adding days; getOffsetDateLabel formats that result. Item names come from a
 * static map that is reloaded from the notification manager on each name lookup.
 */
package blackboard.ls.ews;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.user.User;
import blackboard.ls.ews.service.NotificationManagerFactory;
import blackboard.ls.ews.service.NotificationRuleDbLoader;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds only static members; the private constructor blocks instances.
 */
public final class NotificationHelper {

  /**
   * @param rule
   * @return
   */
  public static NotificationRule.RuleComparatorType
         getDefaultRuleComparatorType(NotificationRule rule) {

    // Only GradebookItemGrade gets LE. CourseLastAccess, GradebookItemDueDate and any other type
    // all get GT, as does a null rule or a null rule type.
    if ( (rule != null) && (rule.getRuleType() != null)) {
      if (rule.getRuleType() == NotificationRule.RuleType.CourseLastAccess) {
        return NotificationRule.RuleComparatorType.GT;
      } else if (rule.getRuleType() == NotificationRule.RuleType.GradebookItemDueDate) {
        return NotificationRule.RuleComparatorType.GT;
      } else if (rule.getRuleType() == NotificationRule.RuleType.GradebookItemGrade) {
        return NotificationRule.RuleComparatorType.LE;
      } else {
        return NotificationRule.RuleComparatorType.GT;
      }
    }

    return NotificationRule.RuleComparatorType.GT;
  }

  /**
   * @param anOutcomeDefinitionId
   * @return
   */
  public static OutcomeDefinition getOutcomeDefinitionById(
      Id anOutcomeDefinitionId) {
    try {
      return OutcomeDefinitionDbLoader.Default.getInstance().loadById(
          anOutcomeDefinitionId);
    } catch (Exception e) {
      throw new NotificationSystemException(
          "error.outcomedefinition.notfound", e);
    }
  }

  /**
   * @param anOutcome
   * @return List
   */
  public static List<Attempt> getAttempts(Outcome anOutcome) {
    // Delegates to Outcome, so anOutcome must not be null.
    return anOutcome.getAttemptList();
  }

  /**
   * @param anOutcome
   * @param whichOne
   * @return Attempt
   */
  public static Attempt getAttempt(Outcome anOutcome,
                                   int whichOne) {
    return anOutcome.getAttempt(whichOne);
  }

  /**
   * @param aCourseId
   * @return List
   */
  public static List<Id> getOutcomeDefinitionIds(Id aCourseId) {
    // Built fresh from getOutcomeDefinitionsBy in the loader's DEFAULT order; load errors surface
    // as NotificationSystemException.
    List<Id> outcomeDefinitionIds = new ArrayList<Id>();
    List<OutcomeDefinition> outcomeDefinitions =
        getOutcomeDefinitionsBy(aCourseId);
    for ( OutcomeDefinition anOutcomeDefinition : outcomeDefinitions) {
      outcomeDefinitionIds.add(anOutcomeDefinition.getId());
    }
    return outcomeDefinitionIds;
  }

  /**
   * @param aCourseId
   * @return List
   */
  public static List<OutcomeDefinition> getOutcomeDefinitionsBy(Id aCourseId) {
    try {
      return OutcomeDefinitionDbLoader.Default.getInstance().loadByCourseId(
          aCourseId, OutcomeDefinitionDbLoader.Order.DEFAULT);
    } catch (Exception e) {
      throw new NotificationSystemException(
          "error.outcomedefinition.notfound", e);
    }
  }

  /**
   * Returns the threshold date for notification
   *
   * @param ruleId is the Id of the rule to be loaded
   * @return date label
   */
  public static String getOffsetDateLabel(Id ruleId) {
    Calendar dueDate = null;

    // Any NotificationSystemException yields "-", such as a missing rule, wrong rule type, missing
    // item id or missing due date. An IllegalArgumentException from a non-numeric offset is not
    // caught here.
    try {
      dueDate = adjustDueDateThreshold(ruleId);
    } catch (NotificationSystemException nse) {
      return "-"; // due date not specified.
    }

    // Formatted with the current locale's MEDIUM date style.
    return LocaleManagerFactory.getInstance().getLocale().
        formatDate(dueDate.getTime(), BbLocale.Date.MEDIUM);
  }

  /**
   * Calculates the due date threshold for notification. Loads the Rule with the
   * given Id
   *
   * @param ruleId is the Id of the rule to load
   * @return
   */
  public static Calendar adjustDueDateThreshold(Id ruleId) {

    NotificationRule rule = null;

    try {
      rule = NotificationRuleDbLoader.Default.getInstance().loadById(ruleId);
    } catch (PersistenceException pe) {
      throw new NotificationSystemException("error.rule.notfound", pe);
    }

    // Only due-date rules have an item whose due date can be offset.
    if (rule.getRuleType() != NotificationRule.RuleType.GradebookItemDueDate) {
      throw new NotificationSystemException("error.incorrect.ruletype");
    }

    // Checks run in order: rule type, item id, then due date. Each fails with its own message key.
    if (null == rule.getRuleItemId()) {
      throw new NotificationSystemException(
          "error.outcomedefinition.notfound");
    }

    // A gradebook item without a due date stops here, before the offset arithmetic.
    Calendar dueDate = loadDueDate(rule.getRuleItemId());
    if (null == dueDate) {
      throw new NotificationSystemException(
          "error.outcomedefinition.notfound");
    }

    // The rule value carries the offset in days as a string.
    return adjustDueDateThreshold(rule.getRuleValue(), dueDate);
  }

  /**
   * @param offset
   * @param dueDate
   * @return
   */
  public static Calendar adjustDueDateThreshold(String offset, Calendar dueDate) {

    Integer offsetDays = null;

    try {
      // The offset may be negative; for example "-2" puts the threshold two days before the due
      // date.
      offsetDays = Integer.valueOf(offset);
    } catch (NumberFormatException nfe) {
      throw new IllegalArgumentException(offset + "is not an Integer", nfe);
    }

    // round the date up to the last second of the day.
    roundUpDueDate(dueDate);

    // Rounding happens before adding days, and it changes the caller's Calendar. A due date at
    // 14:00 with offset "3" becomes 23:59:59 three days later, and the same object is returned.
    dueDate.add(Calendar.DAY_OF_MONTH, offsetDays);

    return dueDate;
  }

  /**
   * @param aDueDate
   */
  public static void roundUpDueDate(Calendar aDueDate) {
    // round the date up to the last second of the day.
    aDueDate.set(Calendar.HOUR_OF_DAY, 23);
    // Only hour, minute and second change, on the Calendar passed in; milliseconds are left as
    // they were.
    aDueDate.set(Calendar.MINUTE, 59);
    aDueDate.set(Calendar.SECOND, 59);
  }

  /**
   * @param itemId
   * @return Calendar
   */
  public static Calendar loadDueDate(Id itemId) {
    try {
      // Any exception from the load or from getDueDate is wrapped with the not-found key. A loaded
      // definition without a due date returns null, which adjustDueDateThreshold rejects.
      return OutcomeDefinitionDbLoader.Default.getInstance().loadById(itemId).
          getDueDate();
    } catch (Exception e) {
      throw new NotificationSystemException(
          "error.outcomedefinition.notfound", e);
    }
  }

  /**
   * @param anOutcomeDefId
   * @param aCourseMembershipId
   * @return
   */
  public static Outcome getOutcome(Id anOutcomeDefId,
                                   Id aCourseMembershipId) {
    try {
      return OutcomeDbLoader.Default.getInstance().loadByOutcomeDefinitionIdAndCourseUserId(
          anOutcomeDefId, aCourseMembershipId, null);
    } catch (Exception e) {
      throw new NotificationSystemException("error.outcome.notfound", e);
    }
  }

  /**
   * @param outcomeDefIds
   * @param courseMembershipIds
   * @return List
   */
  public static List<Outcome> getOutcomes(List<Id> outcomeDefIds,
                                          List<Id> courseMembershipIds) {
    try {
      return OutcomeDbLoader.Default.getInstance().loadByOutcomeDefinitionIdsAndCourseUserIds(
          outcomeDefIds, courseMembershipIds);
    } catch (Exception e) {
      throw new NotificationSystemException("error.outcome.notfound", e);
    }
  }

  /**
   * @param anOutcomeDefId
   * @return List
   */
  public static List<Outcome> getOutcomesByOutcomeDefId(Id anOutcomeDefId) {
    try {
      return OutcomeDbLoader.Default.getInstance().loadByOutcomeDefinitionId(
          anOutcomeDefId);
    } catch (Exception e) {
      throw new NotificationSystemException("error.outcome.notfound", e);
    }
  }
  
  /**
   * @param aCourseMembershipId
   * @return List
   */
  public static List<Outcome> getOutcomeByCourseMembershipId(
      Id aCourseMembershipId) {
    try {
      return OutcomeDbLoader.Default.getInstance().loadByCourseUserId(aCourseMembershipId);
    } catch (Exception e) {
      throw new NotificationSystemException("error.outcome.notfound", e);
    }
  }

  /**
   * @param aCourseId
   * @return List of course membership ids
   */
  public static List<Id> getCourseMembershipIds(Id aCourseId) {
    List<Id> aCourseMembershipIdList = new ArrayList<Id>();
    List<CourseMembership> aCourseMembershipList = getCourseMembers(aCourseId);

    // An empty student list is an error here, so loadMembershipIds never caches an empty list.
    if (aCourseMembershipList.isEmpty()) {
      throw new NotificationSystemException(
          "error.nothing.to.refresh");
    }

    for ( CourseMembership aMembership : aCourseMembershipList) {
      aCourseMembershipIdList.add(aMembership.getId());
    }

    return aCourseMembershipIdList;
  }

  /**
   * @param aCourseId
   * @return a list of the student members of the course.
   */
  public static List<CourseMembership> getCourseMembers(Id aCourseId) {
    try {
      // Only members in the STUDENT role are returned, so other roles never appear in these id
      // lists.
      return CourseMembershipDbLoader.Default.getInstance().
          loadByCourseIdAndRole(aCourseId, CourseMembership.Role.STUDENT);
    } catch (Exception e) {
      throw new NotificationSystemException("error.enrollment.notfound", e);
    }
  }

  /**
   * @param aCourseId
   * @param aUserId
   * @return Id
   */
  public static Id getCourseMembershipIdBy(Id aCourseId , Id aUserId) {
    // Any lookup failure arrives as NotificationSystemException from getCourseMembershipBy before
    // getId is called.
    return getCourseMembershipBy(aCourseId, aUserId).getId();
  }

  /**
   * @param aCourseId
   * @param aUserId
   * @return CourseMembership
   */
  public static CourseMembership getCourseMembershipBy(Id aCourseId ,
                                                      Id aUserId) {
    try {
      return CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(
          aCourseId, aUserId);
    } catch (Exception e) {
      throw new NotificationSystemException("error.enrollment.notfound", e);
    }
  }

  /**
   * @param aMembershipId
   * @return the User associated with the specified membership Id
   */
  public static User getUserBy (Id aMembershipId) {
    try {
      // The user comes from the loaded membership, so a failed membership lookup ends in
      // error.username.notfound rather than an enrollment key.
      return CourseMembershipDbLoader.Default.getInstance().loadById(
          aMembershipId).getUser();
    } catch (Exception e) {
      throw new NotificationSystemException("error.username.notfound", e);
    }
  }

  /**
   * Preloads the course membership ids into the CourseMembershipIdsLocator
   * cache.
   *
   * @param courseId
   */
  public static void loadMembershipIds(Id courseId) {
    List<Id> membershipIds = null;
    try {
      membershipIds = getCourseMembershipIds(courseId);
      // The cache is written only after the id list has loaded and is non-empty.
      CourseMembershipIdsLocator.getInstance().cache(courseId, membershipIds);
    } catch (NotificationSystemException nse) {
      throw nse;
    } catch (Exception e) {
      throw new NotificationSystemException("error.enrollment.notfound", e);
    }
  }

  /**
   * @return "organization" if course is Community , otherwise "course"
   */
  public static String getServiceKey() {
    // Needs a current context with a course. NotificationLog.getNotificationRuleTypeLabel repeats
    // the same choice inline.
    Course.ServiceLevel serviceLevel =
        ContextManagerFactory.getInstance().getContext().getCourse().
        getServiceLevelType();
    if (serviceLevel == Course.ServiceLevel.COMMUNITY) {
      return "organization";
    } else {
      return "course";
    }
  }

  /**
   * @param ruleType
   * @param pk1
   * @return
   */
  public static Id getRuleItemId(NotificationRule.RuleType ruleType, Integer pk1) {
    // Starts as UNSET_ID and stays so for types mapped to NULL_DATA_TYPE or not mapped at all. In
    // that case pk1 is never read and may be null.
    Id oRuleItemId = Id.UNSET_ID;
    DataType dt = getRuleItemDataType(ruleType);
    if (!dt.equals(DataType.NULL_DATA_TYPE)) {
      try {
        // For the two gradebook rule types, this builds an OutcomeDefinition id from the given
        // number.
        oRuleItemId = Id.generateId(dt, pk1.intValue());
      } catch (PersistenceException e) {
        throw new NotificationSystemException("error.ruleitemid.notfound", e);
      }
    }
    return oRuleItemId;
  }

  /**
   * @param rt
   * @return
   */
  public static DataType getRuleItemDataType(NotificationRule.RuleType rt) {
    DataType dt = DataType.NULL_DATA_TYPE;
    // rt must not be null, since ConcurrentHashMap throws NullPointerException on a null key.
    // Unmapped types fall back to NULL_DATA_TYPE.
    if (RULE_ITEM_DATA_TYPE.containsKey(rt)) {
      dt = RULE_ITEM_DATA_TYPE.get(rt);
    }
    return dt;
  }

  /**
   * Filled once in the static block. CourseLastAccess maps to no item type, and both gradebook
   * rule types map to outcome definitions.
   */
  private static final Map<NotificationRule.RuleType, DataType> RULE_ITEM_DATA_TYPE =
      new ConcurrentHashMap<NotificationRule.RuleType, DataType>();

  /**
   * Shared by all callers and replaced on each getOutcomeDefinitionName(Id) call, so it holds the
   * latest getGradebookItems result.
   */
  private static Map<Id, String> outcomeDefinitionNames;

  static {
    RULE_ITEM_DATA_TYPE.put(NotificationRule.RuleType.CourseLastAccess,
                            DataType.NULL_DATA_TYPE);
    RULE_ITEM_DATA_TYPE.put(NotificationRule.RuleType.GradebookItemDueDate,
                            OutcomeDefinition.DATA_TYPE);
    RULE_ITEM_DATA_TYPE.put(NotificationRule.RuleType.GradebookItemGrade,
                            OutcomeDefinition.DATA_TYPE);

  }

  private static void loadOutcomeDefinitionNames() {
    outcomeDefinitionNames = NotificationManagerFactory.getInstance().
        getGradebookItems();
  }

  /**
   * @param rule
   * @return
   */
  public static String getOutcomeDefinitionName(NotificationRule rule) {
    // rule must not be null.
    return getOutcomeDefinitionName(rule.getRuleItemId());
  }

  /**
   * @param itemId
   * @return
   */
  public static String getOutcomeDefinitionName(Id itemId) {
    // Reloads the names before checking the id, so even a null or unset id triggers a load.
    loadOutcomeDefinitionNames();
    if (null != itemId && itemId.isSet()) {
      // An id missing from the map yields null, unlike the empty string returned for a null or
      // unset id.
      return outcomeDefinitionNames.get(itemId);
    } else {
      return "";
    }
  }

  /**
   * @param itemIdProperty
   * @return
   */
  public static String getOutcomeDefinitionName(int itemIdProperty) {
    Id itemId;
    try {
      // If the number cannot be turned into an id, the name is an empty string.
      itemId = Id.generateId(OutcomeDefinition.DATA_TYPE, itemIdProperty);
    } catch (Exception e) {
      return "";
    }
    return getOutcomeDefinitionName(itemId);
  }

  private NotificationHelper() {
  }
}
