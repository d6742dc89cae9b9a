/*
 * Loads, saves and deletes lesson plan content through the content persistence layer, and answers
 * whether a content item has a date-based availability rule. Saving checks a notification policy
 * and, when it applies, sends a content notification after the persist.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.LessonPlan;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader;
import blackboard.persist.content.avlrule.AvailabilityRuleDbLoader;
import blackboard.persist.content.impl.ContentNotificationPolicy;
import blackboard.platform.coursecontent.LessonPlanManager;

import java.util.Iterator;
import java.util.List;

/**
 * Implementation for {@link LessonPlanManager} interface
 * @see LessonPlanManager
 */
public class LessonPlanManagerImpl
    implements LessonPlanManager
{

  @Override
  public LessonPlan getContentById(Id contentId) throws KeyNotFoundException, PersistenceException
  {
    final ContentDbLoader loaderContent = ContentDbLoader.Default.getInstance();

    // The cast throws ClassCastException if the id belongs to content that is not a LessonPlan.
    final LessonPlan content = (LessonPlan) loaderContent.loadById(contentId);
    return content;
  }

  /**
   * Persists the content object in the database. The command directly invokes
   * the Persister class.
   */
  @Override
  public void persistContent(LessonPlan content) throws KeyNotFoundException, PersistenceException,
      ValidationException
  {
    // Check if we should notify for this persist
    final ContentNotificationPolicy contentNotificationPolicy = new ContentNotificationPolicy(content);

    // The policy is built from the content before this persist call and queried after it. Keep
    // that order when changing this method.
    final ContentDbPersister contentPersister = ContentDbPersister.Default.getInstance();
    contentPersister.persist(content);
    if (contentNotificationPolicy.shouldSendNotification())
    {
      contentPersister.handleContentNotification(content);
    }
  }

  /**
   * Deletes the content by its id.
   * 
   */
  @Override
  public void deleteContentById(Id contentId) throws KeyNotFoundException, PersistenceException
  {
    ContentDbPersister.Default.getInstance().deleteById(contentId);
  }

  @Override
  public boolean hasDateCriteria(Id contentId)
  {
    boolean hasDateCriteria = false;

    try
    {
      // Each availability rule on the content is loaded, then each rule's criteria are loaded in
      // turn.
      final List<AvailabilityRule> llRules = AvailabilityRuleDbLoader.Default.getInstance().loadByContentId(contentId);
      if (!llRules.isEmpty())
      {
        for (final Iterator<AvailabilityRule> iterRules = llRules.iterator(); iterRules.hasNext();)
        {
          final AvailabilityRule rule = iterRules.next();
          final List<AvailabilityCriteria> llCriteria = AvailabilityCriteriaDbLoader.Default.getInstance()
              .loadByRuleId(rule.getId());
          for (final Iterator<AvailabilityCriteria> iterCriteria = llCriteria.iterator(); iterCriteria.hasNext();)
          {
            final AvailabilityCriteria criteria = iterCriteria.next();
            // Any one DATE_RANGE criterion on any rule makes the result true. Content with no
            // rules, or no date criteria, gives false.
            if (criteria.getRuleType() == AvailabilityCriteria.RuleType.DATE_RANGE)
            {
              hasDateCriteria = true;
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      // Loader failures are rethrown unchecked, so callers never see a false result caused by an
      // error.
      throw new RuntimeException(e);
    }

    return hasDateCriteria;
  }
}
