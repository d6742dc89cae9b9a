/*
 * Registers, updates and removes notification items for course content, and queues and runs blitz
 * tasks that create notifications in bulk for whole courses. The public add and update methods
 * check the request with checkValidAddItemRequest and build a NotificationItem from the
 * DiscoverableItem. They then hand it to processAddRequest or processUpdateRequest, which write
 * through the notification store manager. Actor (sender and receiver) sets go either to the
 * discovery queue manager or straight to addPendingData, chosen by the _useQueueForAdd flag of the
 * instance. Supported source types come from a static module map that is filled on first use and
 * shared by all instances. A blitz is split in two: initiateNotificationBlitz queues a task with
 * the serialized config, and processNotificationBlitz later runs the enrollment or content pass,
 * posts the blitz email and clears the task UUID.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseManager;
import blackboard.data.course.CourseManagerFactory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.nautilus.AvailableItem;
import blackboard.platform.nautilus.BaseSourceId;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.DiscoveryException;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.NotificationRegistrationInfo;
import blackboard.platform.nautilus.SchedulableItem;
import blackboard.platform.nautilus.SimpleNotificationItem;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.NautilusBlitzConfig;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.DiscoveryManager;
import blackboard.platform.nautilus.service.DistributionManager;
import blackboard.platform.nautilus.service.DistributionManagerFactory;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.internal.DiscoveryQueueManager;
import blackboard.platform.nautilus.service.internal.DiscoveryQueueManagerFactory;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.platform.plugin.ContentHandlerInfo;
import blackboard.platform.queue.QueuedTaskManager;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.ObjectSerializer;
import blackboard.util.StringUtil;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * This is the default implementation of DiscoveryManager interface
 * 
 */
public class DiscoveryManagerImpl extends BaseManager implements
		DiscoveryManager, InternalDiscoveryManager
{

	/**
	 * Source type to module map, filled on first use by getSourceTypes or getDiscoverableModule
	 * and shared by every instance; its key set is the list of source types that the add, update
	 * and lookup methods accept.
	 */
	private static Map<String, DiscoverableModule> _supportedModulesMap = null;

	/**
	 * Store manager that every read and most writes in this class go through; recipient status
	 * resets, title propagation and removals are all delegated to it.
	 */
	private final InternalNotificationStoreManager _notificationManager;
	private DistributionManager _distributionManager = null;
	private CourseManager _courseManager = null;
	/**
	 * Used in place of direct store writes for new or changed actor sets when _useQueueForAdd is
	 * true.
	 */
	private final DiscoveryQueueManager _queueManager;
	private static final String ADD_NOTIFICATION_ERROR_MSG_KEY = "nautilus.add.notification.generic.error";
	private static final String UPDATE_NOTIFICATION_ERROR_MSG_KEY = "nautilus.update.notification.generic.error";
	private static final String DELETE_NOTIFICATION_ERROR_MSG_KEY = "nautilus.delete.notification.generic.error";
	/**
	 * Passed as the exclusion set to a module in processContentBlitz when that module's source
	 * type has no existing notifications in the course.
	 */
	private static final Set<String> EMPTY_NOTIFICATION_EXCLUSIONS = new HashSet<String>();
	/**
	 * Selects queued or direct writes for actor data on this instance; processNotificationBlitz
	 * sets it to false, and it stays that way for later calls on the same instance.
	 */
	private boolean _useQueueForAdd = false;

	/**
	 * Constructor that calls InternalNotificationStoreManagerFactory to return
	 * InternalNotificationStoreManager
	 */
	public DiscoveryManagerImpl()
	{
		// All four collaborators are taken from their factories once, at construction, and reused
		// for every call on this instance.
		_notificationManager = InternalNotificationStoreManagerFactory.getInstance();
		_queueManager = DiscoveryQueueManagerFactory.getInstance();
		_distributionManager = DistributionManagerFactory.getInstance();
		_courseManager = CourseManagerFactory.getInstance();
	}

	/**
	 * Does nothing and returns normally when checkValidAddItemRequest returns false (notifications
	 * off, the method disabled for the course, or a filtered learning module event). Invalid
	 * arguments and any other failure reach handleError, so the caller sees a
	 * NotificationException with the add message key.
	 */
	public void addScheduledNotification(SchedulableItem scheduledItem,
			NotificationActors senders, NotificationActors receivers,
			DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: " +
				"addScheduledNotification.  Adding scheduled item " +
				scheduledItem + " for receivers " + receivers +
				" and senders " + senders + ". ");
		try
		{
			if (checkValidAddItemRequest(scheduledItem))
			{
				NotificationItem item = createNotificationItem(scheduledItem);
				processAddRequest(item, scheduledItem, senders, receivers,
						recipientDeletionPolicy);
			}
		}
		catch (Exception e)
		{
			handleError(e, ADD_NOTIFICATION_ERROR_MSG_KEY);
		}
	}

	/**
	 * Unlike the scheduled variant, createNotificationItem here calls getInitialStatus on both
	 * senders and receivers to set the default recipient statuses. Both sets must therefore be
	 * non-null, and a failure from either is wrapped by handleError.
	 */
	public void addAvailableNotification(AvailableItem availableItem,
			NotificationActors senders, NotificationActors receivers,
			DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: " +
				"addAvailableNotification.  Adding available item " +
				availableItem + " for receivers " + receivers +
				" and senders " + senders + ". ");
		try
		{
			if (checkValidAddItemRequest(availableItem))
			{
				NotificationItem item = createNotificationItem(availableItem,
						senders, receivers);
				processAddRequest(item, availableItem, senders, receivers,
						recipientDeletionPolicy);
			}
		}
		catch (Exception e)
		{
			handleError(e, ADD_NOTIFICATION_ERROR_MSG_KEY);
		}
	}

	/**
	 * Loads the stored item by source id and wraps it as an AvailableItem or a SchedulableItem
	 * according to its stored type. Returns null when no item exists or when the type is neither
	 * of those two; a null sourceId fails the assertion first.
	 */
	public DiscoverableItem getNotification(SourceId sourceId)
	{

		NautilusToolbox.assertNotNull(sourceId, "sourceId");

		DiscoverableItem discoverable = null;
		NotificationItem item = _notificationManager.getNotification(sourceId,
				false);

		if (item != null)
		{

			List<NotificationItemRecipient> recipients = _notificationManager
					.getNotificationRecipients(item.getId());

			Set<Id> recipientIds = new HashSet<Id>();
			Set<Id> senders = new HashSet<Id>();

			for (NotificationItemRecipient recipient : recipients)
			{
				if (recipient.getType().equals(
						NotificationItemRecipient.Type.RECEIVER))
				{
					recipientIds.add(recipient.getUserId());
				}
				else if (recipient.getType().equals(
						NotificationItemRecipient.Type.SENDER))
				{
					senders.add(recipient.getUserId());
				}

			}
			// The returned wrapper is built only from the stored NotificationItem.
			if (item.getType().equals(NotificationItem.Type.AVAILABLE))
			{
				discoverable = getAvailableNotification(item);
			}
			else if (item.getType().equals(NotificationItem.Type.SCHEDULED))
			{
				discoverable = getScheduledNotification(item);
			}
		}
		return discoverable;
	}

	private AvailableItem getAvailableNotification(NotificationItem item)
	{

		AvailableItem available = new AvailableItem(item);
		return available;

	}

	private SchedulableItem getScheduledNotification(NotificationItem item)
	{

		SchedulableItem schedulable = new SchedulableItem(item);
		return schedulable;

	}

	/**
	 * Delegates with no error wrapping, so exceptions from the store reach the caller unchanged
	 * rather than as NotificationException.
	 */
	public void hardDeleteRecipients(SourceId id, Set<Id> recipients)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: " +
				"removeRecipients.  Removing recipient with id: " + id);

		_notificationManager.hardDeleteRecipients(id, recipients);

	}

	/**
	 * The item itself is saved or added by processUpdateRequest before updateRecipients runs,
	 * because updateRecipients looks the item up by source id and does nothing when none is found.
	 * So with addIfNotFound false and no stored item, updateReceivers has no effect.
	 */
	public void updateAvailableNotification(AvailableItem availableItem,
			NotificationActors senders, NotificationActors receivers,
			DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy,
			boolean addIfNotFound, boolean updateReceivers)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: " +
				"updateAvailableNotification.  Updating " +
				"available item " + availableItem + "for senders " + senders +
				" and receivers " + receivers);

		try
		{
			// The same validation as the add path applies, including the learning module title
			// prefix, before any comparison with the stored item.
			if (checkValidAddItemRequest(availableItem))
			{
				NotificationItem newItem = createNotificationItem(
						availableItem, senders, receivers);
				processUpdateRequest(newItem, availableItem, senders,
						receivers, recipientDeletionPolicy, addIfNotFound);
				if (updateReceivers)
				{
					updateRecipients(availableItem.getSourceId(), senders,
							receivers, recipientDeletionPolicy);
				}
			}
		}
		catch (Exception e)
		{
			handleError(e, UPDATE_NOTIFICATION_ERROR_MSG_KEY);
		}
	}

	/**
	 * Same flow as updateAvailableNotification, but the new item carries start, due and end dates
	 * and no default sender or receiver statuses.
	 */
	public void updateScheduledNotification(SchedulableItem scheduledItem,
			NotificationActors senders, NotificationActors receivers,
			DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy,
			boolean addIfNotFound, boolean updateReceivers)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: " +
				"updateScheduledNotification.  Updating " +
				"Schedulable item " + scheduledItem + "for senders " + senders +
				" and receivers " + receivers);

		try
		{
			if (checkValidAddItemRequest(scheduledItem))
			{
				NotificationItem newItem =
						createNotificationItem(scheduledItem);
				processUpdateRequest(newItem, scheduledItem, senders,
						receivers, recipientDeletionPolicy, addIfNotFound);
				if (updateReceivers)
				{
					updateRecipients(scheduledItem.getSourceId(), senders,
							receivers, recipientDeletionPolicy);
				}
			}
		}
		catch (Exception e)
		{
			handleError(e, UPDATE_NOTIFICATION_ERROR_MSG_KEY);
		}
	}

	/**
	 * Push immediately only when the item's override flag is set and its start date is null or
	 * already reached. For example, with the override set, a start date one hour ago gives true
	 * and a start date tomorrow gives false. Calendar.equals also compares calendar settings, so
	 * in practice only a past start date counts as reached.
	 */
	private boolean checkPushNotify(NotificationItem item)
	{
		boolean pushNotify = false;
		Calendar now = Calendar.getInstance();

		boolean startDateReached = true;
		if (item.getStartDate() != null)
		{
			Calendar startDate = item.getStartDate();

			// The check uses the current time taken on entry.
			startDateReached = startDate.before(now) ||
					startDate.equals(now);

		}
		if(item.getOverrideSettings() && startDateReached)
		{
			pushNotify = true;
		}
		return pushNotify;
	}

	/**
	 * Applies only to content whose parent content is a learning unit or lesson plan. For DUE and
	 * OVERDUE events it prefixes the title with the parent's title, so a parent "Unit 1" and an
	 * item "Quiz" become "Unit 1 : Quiz". Any other event type returns false, which makes
	 * checkValidAddItemRequest drop the request. A failed content load goes through handleError,
	 * which always throws, so the caller gets a NotificationException with the update key, even on
	 * add calls.
	 */
	private boolean handleLearningModuleOrLessonPlanEvent(
			DiscoverableItem item)
	{
		boolean validEvent = true;

		try
		{
			// Items without a valid content id skip every lookup and stay valid.
			if (Id.isValid(item.getContentId()))
			{
				Content content = ContentDbLoader.Default.getInstance()
						.loadById(item.getContentId());

				if (Id.isValid(content.getParentId()))
				{
					Content parentContent = ContentDbLoader.Default
							.getInstance().loadById(content.getParentId());

					if (isLearningUnitOrLessonPlan(parentContent
							.getContentHandler()))
					{
						if (NautilusToolbox.equalsAny(
								item.getEventType(), "DUE",
								"OVERDUE"))
						{
							// This changes the DiscoverableItem in place, before
							// populateCommonAttributes copies its title, so the stored item gets
							// the prefixed title.
							item.setTitle(parentContent.getTitle() +
									" : " + item.getTitle());
						}
						else
						{
							validEvent = false;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			handleError(e, UPDATE_NOTIFICATION_ERROR_MSG_KEY);
		}

		return validEvent;

	}

	/**
	 * The comparison ignores case. A null handler matches neither handle and gives false, because
	 * equalsIgnoreCase returns false for null.
	 */
	private boolean isLearningUnitOrLessonPlan(String contentHandler)
	{

		boolean isLearningUnitOrLessonPlan = false;

		if (ContentHandlerInfo.LearningUnit.getHandle().equalsIgnoreCase(
				contentHandler))
		{
			isLearningUnitOrLessonPlan = true;
		}
		else if (ContentHandlerInfo.LessonPlan.getHandle().equalsIgnoreCase(
				contentHandler))
		{
			isLearningUnitOrLessonPlan = true;
		}
		return isLearningUnitOrLessonPlan;
	}

	/**
	 * Compares the new item with the stored one field by field, copies each difference onto the
	 * stored item and writes it once only if something changed. After the write it may reset
	 * recipient statuses, spread the title to other items with the same content id, and push the
	 * item for delivery. With no stored item, it adds one only when addIfNotFound is true.
	 */
	private void processUpdateRequest(NotificationItem newItem,
			DiscoverableItem discoverable, NotificationActors senders,
			NotificationActors receivers,
			DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy,
			boolean addIfNotFound)
	{
		NotificationItem existingItem = _notificationManager.getNotification(
				discoverable.getSourceId(), false);

		if (existingItem != null)
		{
			boolean itemHasChanged = false;
			boolean resetStatus = false;
			boolean updateTitleByContentId = false;
			Calendar now = Calendar.getInstance();

			String newTitle = newItem.getTitle();
			// A null or empty new title keeps the stored title rather than clearing it.
			if (StringUtil.notEmpty(newTitle) &&
					!newTitle.equals(existingItem.getTitle()))
			{
				existingItem.setTitle(newTitle);
				itemHasChanged = true;
				// The title change is later copied to every item that shares this course content
				// id, through updateTitleByContentId.
				if (existingItem.getCourseContentId() != null &&
						existingItem.getCourseContentId().getIsSet())
				{
					updateTitleByContentId = true;
				}
			}

			Id newOwnerUserId = newItem.getOwnerUserId();
			// A null owner in the new item keeps the stored owner.
			if (newOwnerUserId != null &&
					!newOwnerUserId.equals(existingItem.getOwnerUserId()))
			{
				existingItem.setOwnerUserId(newOwnerUserId);
				itemHasChanged = true;
			}

			Calendar oldStartDate = existingItem.getStartDate();
			Calendar newStartDate = newItem.getStartDate();
			// ObjectUtils.equals treats two nulls as equal and a null and a non-null as different,
			// so adding or removing a start date also counts as a change.
			if (!ObjectUtils.equals(oldStartDate, newStartDate))
			{
				existingItem.setStartDate(newStartDate);
				itemHasChanged = true;
				// The reset needs both dates present and the start moved from now or earlier to
				// later than now. For example, old start yesterday and new start tomorrow resets;
				// old start tomorrow and new start next week does not.
				if (newStartDate != null && oldStartDate != null)
				{
					if (newStartDate.after(now) && !oldStartDate.after(now))
					{
						/**
						 * The start date was moved from the past into the
						 * future, so the recipient statuses are reset.
						 */
						resetStatus = true;
					}
				}
			}

			Calendar oldEndDate = existingItem.getEndDate();
			Calendar newEndDate = newItem.getEndDate();
			if (!ObjectUtils.equals(oldEndDate, newEndDate))
			{
				// A change between two end dates that are both already past is ignored and does
				// not mark the item changed. For example, moving from last week to yesterday keeps
				// the stored end date. A change to or from null is always applied.
				if (oldEndDate == null ||
						newEndDate == null ||
						!(oldEndDate.before(now) && newEndDate
								.before(now)))
				{
					existingItem.setEndDate(newEndDate);
					itemHasChanged = true;
				}
			}

			Calendar oldDueDate = existingItem.getDueDate();
			Calendar newDueDate = newItem.getDueDate();
			if (!ObjectUtils.equals(oldDueDate, newDueDate))
			{
				existingItem.setDueDate(newDueDate);
				// The DUE or OVERDUE event type is corrected against the new due date before
				// saving, and any due date change reopens recipients.
				checkDueEventValidity(existingItem);
				itemHasChanged = true;
				resetStatus = true;
			}

			if(existingItem.getOverrideSettings() !=
					discoverable.getOverrideSettings()){
				existingItem.setOverrideSettings(
						discoverable.getOverrideSettings());
				itemHasChanged = true;
			}

			if (itemHasChanged)
			{
				_notificationManager.updateNotification(existingItem);
				// Read after checkDueEventValidity may have switched the event type. The flag
				// passed to resetRecipientStatuses is false only for OVERDUE items.
				boolean isOverdueEvent = existingItem.getEventType().equals(
						"OVERDUE");

				// When the caller allows adding, any saved change also resets recipients to
				// UNPROCESSED, not only the date changes that set resetStatus.
				if (addIfNotFound || resetStatus)
				{
					_notificationManager.resetRecipientStatuses(existingItem
							.getId(), NotificationItemRecipient.Status.UNPROCESSED,
							!isOverdueEvent);
				}

				if (updateTitleByContentId)
				{
					_notificationManager.updateTitleByContentId(newTitle,
							existingItem.getCourseContentId());
				}

				// Runs after the UNPROCESSED reset, so for a pushed item the NOTIFIED reset is the
				// last one applied before the item is posted to distribution.
				if (checkPushNotify(existingItem))
				{
					_notificationManager.resetRecipientStatuses(existingItem
							.getId(), NotificationItemRecipient.Status.NOTIFIED,
							!isOverdueEvent);
					_distributionManager.postReadyNotifications(existingItem);
				}
			}
		}
		else
		{
			// The title is spread to items sharing the content id even when addIfNotFound is false
			// and nothing is added here.
			if (addIfNotFound)
			{
				processAddRequest(newItem, discoverable, senders, receivers,
						recipientDeletionPolicy);
			}
			if (StringUtil.notEmpty(newItem.getTitle()) &&
					newItem.getCourseContentId() != null &&
					newItem.getCourseContentId().getIsSet())
			{
				_notificationManager.updateTitleByContentId(newItem.getTitle(),
						newItem.getCourseContentId());
			}
		}
	}

	/**
	 * Normal add path: no blitz UUID and no recipient status override. Only processContentBlitz
	 * passes those.
	 */
	private void processAddRequest(NotificationItem item,
			DiscoverableItem discoverable, NotificationActors senders,
			NotificationActors receivers,
			DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy)
	{
		processAddRequest(item, discoverable, senders, receivers,
				recipientDeletionPolicy, null, null);

	}

	/**
	 * Inserts a new item with its actors, or appends actors to an item already stored under the
	 * same source id. The assertions run outside the try, so invalid input reaches the public
	 * caller, and from there handleError. Every failure after the lookup is only logged.
	 */
	private void processAddRequest(NotificationItem item,
			DiscoverableItem discoverable, NotificationActors senders,
			NotificationActors receivers,
			DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy,
			String uuid,
			NotificationItemRecipient.Status status)
	{

		/*
		 * Perform upfront validation for item and discoverable before any
		 * logic is performed using these parameters
		 */
		NautilusToolbox.assertNotNull(item, "item");
		NautilusToolbox.assertNotNull(discoverable, "discoverable");
		NautilusToolbox.assertParam(StringUtil.notEmpty(item.getSourceId()),
				"item.sourceId", "Invalid source id.");
		// The item's source type must be one of the keys of the module map.
		NautilusToolbox.assertParam(getSourceTypes().contains(
				item.getSourceType()), "item.sourceType", "Invalid source type");

		// Looked up before the insert: a stored item means this call only appends actors.
		NotificationItem existingItem = _notificationManager.getNotification(
				discoverable.getSourceId(), false);

		try
		{
			// Items for an unavailable course are skipped with no error. An item without a course
			// id always goes ahead.
			if (item.getCourseId() == null ||
					_courseManager.getCourse(item.getCourseId())
							.getIsAvailable())
			{
				if (existingItem == null)
				{
					checkDueEventValidity(item);
					NotificationItemComposite composite =
							getNotificationItemComposite(item,
									discoverable, senders, receivers,
									recipientDeletionPolicy);

					// Both values are null outside a blitz. In a blitz they tag the new recipients
					// with the task id and the NOTIFIED status.
					composite.setStatusOverride(status);
					composite.setUUID(uuid);
					composite
							.setActorOperation(NotificationItemComposite.ActorOperation.ADD_NEW);
					try
					{
						// A unique key violation means an item with this source id was inserted
						// between the lookup above and this insert. The item is reloaded and the
						// actors are appended to it instead.
						_notificationManager.addNotification(composite);
					}
					catch (DiscoveryException de)
					{
						/* when a duplicate is being inserted */
						if (isUniqueKeyViolation(de, null))
						{
							existingItem = _notificationManager
									.getNotification(
											discoverable.getSourceId(), false);
							if (existingItem != null)
							{
								processAddOrAppendActors(existingItem,
										discoverable, senders, receivers,
										recipientDeletionPolicy);
							}
						}

						// Any other error, or a duplicate whose reload finds nothing, is rethrown
						// here and then caught by the outer catch, where it is only logged.
						if (existingItem == null)
						{
							/* if there was any other problem, re-throw it */
							throw de;
						}
					}
					/*
					 * If the existingItem is not null. It means either this
					 * is a duplicate notification checking from
					 * addNotification or the already added notification's
					 * actors are appended
					 */
					if (existingItem == null && discoverable.getAddActors() &&
							(senders != null || receivers != null))
					{
						// Actors are written only after a fresh insert, when the discoverable asks
						// for actors and at least one actor set is given. Items that must be
						// pushed skip the queue and are written directly, so that
						// postReadyNotifications runs right after their pending data is stored.
						boolean pushNotify = checkPushNotify(composite
								.getNotificationItem());
						if (_useQueueForAdd && !pushNotify)
						{
							_queueManager.addNotification(composite);
						}
						else
						{
							_notificationManager.addPendingData(composite);
							if (pushNotify)
							{
								_distributionManager
										.postReadyNotifications(composite
												.getNotificationItem());
							}
						}
					}
				}
				else
				{
					// The item already exists, so the actors are appended rather than a second
					// item being inserted.
					processAddOrAppendActors(existingItem, discoverable,
							senders, receivers, recipientDeletionPolicy);
				}
			}
		}
		catch (Exception e)
		{
			// Failures here do not reach the caller; for example, an add for a course whose lookup
			// throws is only logged.
			NautilusToolbox
					.logError("Error adding notification: " + item, e);
		}
	}

	/**
	 * Keeps the event type in line with the due date, measured against the current time. A DUE
	 * item due yesterday becomes OVERDUE, an OVERDUE item due tomorrow becomes DUE, and other
	 * event types are left alone. The event type must be non-null, and the due date must be
	 * non-null whenever the type is DUE or OVERDUE.
	 */
	private void checkDueEventValidity(NotificationItem item)
	{
		Calendar now = Calendar.getInstance();
		/*
		 * DUE event can be posted only for DueDate in future If the DueDate
		 * is before current date then event type automatically set to
		 * OVERDUE
		 */
		if (item.getEventType().equals("DUE") &&
				item.getDueDate().before(now))
		{
			item.setEventType("OVERDUE");
		}
		else
		/*
		 * OVERDUE event can be posted only for DueDate in past If the
		 * DueDate is after current date then event type is
		 * automatically set to DUE
		 */
		if (item.getEventType().equals("OVERDUE") &&
				item.getDueDate().after(now))
		{
			item.setEventType("DUE");
		}
	}

	/**
	 * Bundles the item, the actor sets and the deletion policy with the discoverable's addActors
	 * flag; each caller then sets the actor operation (ADD_NEW, APPEND or REPLACE).
	 */
	private NotificationItemComposite getNotificationItemComposite(
			NotificationItem item, DiscoverableItem discoverable,
			NotificationActors senders, NotificationActors receivers,
			DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy)
	{
		NotificationItemComposite composite = new NotificationItemComposite(
				item, senders, receivers, recipientDeletionPolicy);

		composite.setAddActors(discoverable.getAddActors());
		return composite;
	}

	/**
	 * The assertions throw on a null item, a missing source id, an invalid course id or an
	 * unsupported source type. The three remaining checks short-circuit in order, so the content
	 * lookups and title prefix in handleLearningModuleOrLessonPlanEvent happen only when
	 * notifications are on and the method is not disabled for the course.
	 */
	private boolean checkValidAddItemRequest(DiscoverableItem item)
	{

		NautilusToolbox.assertNotNull(item, "item");
		NautilusToolbox.assertNotNull(item.getSourceId(), "item.sourceId");
		NautilusToolbox.assertParam(Id.isValid(item.getCourseId()),
				"item.courseId", "Invalid course id");
		NautilusToolbox.assertParam(getSourceTypes().contains(
				item.getSourceId().getSourceType()), "item.sourceId.sourceType",
				"Invalid source type: " + item.getSourceId().getSourceType());

		return _notificationManager.isNotificationsEnabled() &&
				!_notificationManager.isAdminMethodDisabled(
						item.getSourceId(), item.getCourseId())
				&& handleLearningModuleOrLessonPlanEvent(item);
	}

	/**
	 * Returns the key set of the shared module map directly, not a copy.
	 */
	private static Collection<String> getSourceTypes()
	{

		if (_supportedModulesMap == null)
		{
			_supportedModulesMap = DiscoverableModuleFactory.getModulesMap();
		}
		return _supportedModulesMap.keySet();
	}

	/**
	 * Returns null for a source type with no module. resendNewNotification checks for that, while
	 * the loops below pass only keys taken from the map itself.
	 */
	private static DiscoverableModule getDiscoverableModule(
			String sourceType)
	{

		if (_supportedModulesMap == null)
		{
			_supportedModulesMap = DiscoverableModuleFactory.getModulesMap();
		}

		return _supportedModulesMap.get(sourceType);
	}

	/**
	 * Scheduled items carry start, due and end dates.
	 */
	private NotificationItem createNotificationItem(
			SchedulableItem scheduledItem)
	{
		NotificationItem item = populateCommonAttributes(scheduledItem);
		item.setType(NotificationItem.Type.SCHEDULED);
		item.setStartDate(scheduledItem.getStartDate());
		item.setDueDate(scheduledItem.getDueDate());
		item.setEndDate(scheduledItem.getEndDate());
		return item;

	}

	/**
	 * Available items carry only an end date, plus the initial statuses of the sender and receiver
	 * sets.
	 */
	private NotificationItem createNotificationItem(
			AvailableItem availableItem, NotificationActors senders,
			NotificationActors receivers)
	{
		NotificationItem item = null;
		item = populateCommonAttributes(availableItem);
		item.setType(NotificationItem.Type.AVAILABLE);
		item.setEndDate(availableItem.getEndDate());
		item.setDefaultSenderStatus(senders.getInitialStatus());
		item.setDefaultReceiverStatus(receivers.getInitialStatus());

		return item;
	}

	/**
	 * Copies the fields shared by both item kinds; the current time is passed into the constructor
	 * with them.
	 */
	private NotificationItem populateCommonAttributes(
			DiscoverableItem discoverableItem)
	{
		Id courseId = discoverableItem.getCourseId();
		String title = discoverableItem.getTitle();
		Id ownerUserId = discoverableItem.getOriginatorUserId();

		NotificationItem item = new NotificationItem(
				courseId, title, ownerUserId, discoverableItem.getSourceId(),
				discoverableItem.getContentId(), new GregorianCalendar(),
				discoverableItem.isImportant());

		item.setOverrideSettings(discoverableItem.getOverrideSettings());
		item.setCanReplace(discoverableItem.getCanReplace());
		return item;
	}

	/**
	 * Same as removeItem(sourceId, false).
	 */
	public void removeItem(SourceId sourceId)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: " +
				"removeItem.  Removing item with Id: " + sourceId);
		removeItem(sourceId, false);
	}

	public void removeItem(SourceId sourceId, boolean allEventTypes)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: " +
				"removeItem.  Removing item with Id: " + sourceId +
				" and allEventTypes = " + allEventTypes);
		_notificationManager.removeNotification(sourceId, allEventTypes);
	}

	public void removeAllNotifications(String forParentId, String sourceType)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: " +
				"removeAllNotifications.  Removing all notifications with " +
				"parent Id: " + forParentId);
		_notificationManager.removeAllNotifications(forParentId, sourceType);
	}
	
	/**
	 * Always throws. A NotificationException is rethrown as it is, and any other exception is
	 * wrapped in a NotificationException whose message is looked up from the given key. The
	 * callers' catch blocks therefore never return normally after an error.
	 */
	private void handleError(Exception e, String messageKey)
	{
		if (e instanceof NotificationException)
		{
			NautilusToolbox.logError(
					"Throwing NotificationException with message key: " +
							messageKey, e);
			throw (NotificationException) e;
		}
		NautilusToolbox.logError("Throwing error with message key: " +
				messageKey, e);
		throw new NotificationException(getLocalizedString(messageKey), e);
	}

	/**
	 * This method allows setting configuration on whether to use a WriteQueue for DB writes
	 * for operations that require only addition of new items or associating new recipients to a
	 * notification.
	 */
	public void setUseQueueForAdd(boolean useQueueForAdd)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: "
				+ "setUseQueueForAdd.  Setting useQueueForAdd to " + useQueueForAdd);
		// Affects processAddRequest, processAddOrAppendActors and updateRecipients on this
		// instance from the next call on.
		_useQueueForAdd = useQueueForAdd;
	}

	/**
	 * Return the value that indicates whether the notification item addition to DB is
	 * synchronous or queued for async processing. See method setUseQueueForAdd for more details.
	 *
	 */
	public boolean isQueueEnabled()
	{
		return _useQueueForAdd;
	}

	public void updateCourseContentId(Id oldContentId, Id newContentId,
			String newSourceType, String eventUrl, String title)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: "
				+ "updateCourseContentId.  Updating course content Id from: "
				+ oldContentId + " to new Id: " + newContentId);


		try
		{
			String newSrcType = null;
			// An unsupported new source type is passed on as null rather than as the given string.
			if (getSourceTypes().contains(newSourceType))
			{
				newSrcType = newSourceType;
			}
			_notificationManager.updateCourseContentId(oldContentId,
					newContentId, newSrcType, eventUrl, title);
		}
		catch (Exception e)
		{
			handleError(e, UPDATE_NOTIFICATION_ERROR_MSG_KEY);
		}
	}

	/**
	 * Hands the update to the first module, in the map's iteration order, that claims the new
	 * item's outcome definition category. Returns true only when such a module was found; a null
	 * new item or an empty category returns false.
	 */
	public boolean updateNotificationBySourceTool(SimpleNotificationItem oldItem,
			SimpleNotificationItem newItem)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: "
				+ "updateNotificationBySourceTool.  Updating notification: "
				+ oldItem + " to: " + newItem);

		boolean updated = false;
		if (newItem != null &&
				StringUtil.notEmpty(newItem.getOutcomeDefinitionCategory()))
		{
			for (String sourceType : getSourceTypes())
			{
				DiscoverableModule tool = getDiscoverableModule(sourceType);
				if (tool.isOutcomeDefinitionCategory(
						newItem.getOutcomeDefinitionCategory()))
				{
					tool.updateNotification(oldItem, newItem);
					updated = true;
					break;
				}
			}
		}

		return updated;
	}

	/**
	 * For an existing item, all of its recipients are set back to UNPROCESSED and the actor
	 * arguments are not used. With no stored item it falls back to a full add. A null discoverable
	 * or source id does nothing.
	 */
	public void addOrResetRecipientStatus(DiscoverableItem discoverable,
			NotificationActors senders, NotificationActors receivers,
			DiscoverableItem.RecipientDeletionPolicy policy)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: "
				+ "addOrResetRecipientStatus.  Adding/Resetting recipient "
				+ "status on item: " + discoverable + " for receivers: "
				+ receivers);
		try
		{
			if (discoverable != null)
			{
				SourceId sourceId = discoverable.getSourceId();
				if (sourceId != null)
				{
					NotificationItem item = _notificationManager
							.getNotification(sourceId, false);

					if (item != null)
					{
						_notificationManager.updateStatus(item.getId(),
								NotificationItemRecipient.Status.UNPROCESSED);
					}
					else
					{
						addDiscoverableItem(discoverable,senders, receivers,
								policy);
					}
				}
			}
		}
		catch (Exception e)
		{
			handleError(e, UPDATE_NOTIFICATION_ERROR_MSG_KEY);
		}
	}

	/**
	 * Dispatches on the runtime type; a DiscoverableItem that is neither scheduled nor available
	 * is ignored.
	 */
	private void addDiscoverableItem(DiscoverableItem discoverable,
			NotificationActors senders, NotificationActors receivers,
			DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy)
	{

		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: "
				+ "addDiscoverableItem.  Adding discoverable item "
				+ discoverable);
		if (discoverable instanceof SchedulableItem)
		{
			addScheduledNotification((SchedulableItem) discoverable,
					senders, receivers, recipientDeletionPolicy);
		}
		else if (discoverable instanceof AvailableItem)
		{
			addAvailableNotification((AvailableItem) discoverable,
					senders, receivers, recipientDeletionPolicy);

		}
	}

	/**
	 * The Id is turned into its id and data type string before the store call. A key not found
	 * error means nothing to remove and is swallowed, while other persistence errors reach the
	 * caller unwrapped, not through handleError.
	 */
	public void removeByParentAndSourceType(Id parentId, String sourceType)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: "
				+ "removeByParentAndSourceType.  Removing by parent: "
				+ BaseSourceId.getIdAndDataType(parentId) + " and source type: "
				+ sourceType);

		try
		{
			_notificationManager.removeByParentAndSourceType(
					BaseSourceId.getIdAndDataType(parentId), sourceType);
		}
		catch (PersistenceRuntimeException pre)
		{
			/* If it is a KeyNotFoundException, then it is ok. */
			if (!pre.getIsKeyNotFoundException())
			{
				throw pre;
			}
		}
	}

	/**
	 * Unlike the single-id variant, every failure here, including key not found, goes through
	 * handleError with the delete key.
	 */
	public void removeByParentAndSourceType(Set<Id> parentIdSet,
			String sourceType)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: "
				+ "removeByParentAndSourceType.  Removing by parent ids: "
				+ parentIdSet + " and source type: " + sourceType);
		try
		{
			_notificationManager.removeByParentAndSourceType(parentIdSet,
					sourceType);
		}
		catch (Exception e)
		{
			handleError(e, DELETE_NOTIFICATION_ERROR_MSG_KEY);
		}
	}

	public void removeBySourceAndSourceType(Set<Id> sourcePk1Set,
			String sourceType)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: "
				+ "removeBySourceAndSourceType.  Removing by source ids: "
				+ sourcePk1Set + " and source type: " + sourceType);
		try
		{
			_notificationManager.removeBySourceAndSourceType(sourcePk1Set,
					sourceType);
		}
		catch (Exception e)
		{
			handleError(e, DELETE_NOTIFICATION_ERROR_MSG_KEY);
		}
	}

	public void removeBySourcePk1AndSourceType(Id sourcePk1, String sourceType)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: "
				+ "removeBySourcePk1AndSourceType. Removing by source: "
				+ BaseSourceId.getIdAndDataType(sourcePk1)
				+ " and source type: " + sourceType);
		try
		{
			_notificationManager.removeBySourcePk1AndSourceType(
					BaseSourceId.getIdAndDataType(sourcePk1), sourceType);
		}
		catch (PersistenceRuntimeException pre)
		{
			/* If it is a KeyNotFoundException, then it is ok. */
			if (!pre.getIsKeyNotFoundException())
			{
				throw pre;
			}
		}
	}

	/**
	 * ownerId is used in the log message before the try, so it must be non-null.
	 */
	public void removeBySourcePk1AndSourceTypeAndOwnerId(Id sourcePk1,
			String sourceType, Id ownerId)
	{
		String sourceIdString = BaseSourceId.getIdAndDataType(sourcePk1);
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: "
				+ "removeBySourcePk1AndSourceTypeAndOwnerId. Removing by " +
				"source: " + sourceIdString + ", source type: " + sourceType
				+ ", and owner id: " + ownerId.toExternalString());
		try
		{
			_notificationManager
					.removeBySourcePk1AndSourceTypeAndOwnerId(sourceIdString,
							sourceType, ownerId);
		}
		catch (PersistenceRuntimeException pre)
		{
			/* If it is a KeyNotFoundException, then it is ok. */
			if (!pre.getIsKeyNotFoundException())
			{
				throw pre;
			}
		}
	}

	public void removeByParentAndSourceTypeAndEventType(String parentId,
			String sourceType, String eventType)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: "
				+ "removeByParentAndSourceTypeAndEventType.  Removing by "
				+ "parent: " + parentId + ", source type: " + sourceType
				+ " and event type: " + eventType);

		try
		{
			_notificationManager.removeByParentAndSourceTypeAndEventType(
					parentId, sourceType, eventType);
		}
		catch (PersistenceRuntimeException pre)
		{
			/* If it is a KeyNotFoundException, then it is ok. */
			if (!pre.getIsKeyNotFoundException())
			{
				throw pre;
			}
		}
	}

	/**
	 * Returns the first source type whose module claims the category, or an empty string when the
	 * category is empty or no module matches.
	 */
	public String getSourceTypeByOutcomeDefinitionCategory(
			String outcomeDefintionCategory)
	{
		String srcType = "";

		if (StringUtil.notEmpty(outcomeDefintionCategory))
		{
			for (String sourceType : getSourceTypes())
			{
				DiscoverableModule tool = getDiscoverableModule(sourceType);
				if (tool.isOutcomeDefinitionCategory(outcomeDefintionCategory))
				{
					srcType = sourceType;
					break;
				}

			}
		}
		return srcType;
	}

	/**
	 * Returns null when the notification is null, its category is empty or no module claims the
	 * category; otherwise the matching module builds the id.
	 */
	public BaseSourceId getBaseSourceId(SimpleNotificationItem notification)
	{
		BaseSourceId baseSourceId = null;
		if (notification != null &&
				StringUtil.notEmpty(notification.getOutcomeDefinitionCategory()))
		{
			for (String sourceType : getSourceTypes())
			{
				DiscoverableModule tool = getDiscoverableModule(sourceType);
				if (tool.isOutcomeDefinitionCategory(notification
						.getOutcomeDefinitionCategory()))
				{
					baseSourceId = tool.getBaseSourceId(notification);
					break;
				}

			}
		}
		return baseSourceId;
	}

	/**
	 * Replaces the actor sets of the stored item (REPLACE operation). A source id with no stored
	 * item does nothing.
	 */
	public void updateRecipients(SourceId sourceId, NotificationActors senders,
			NotificationActors receivers,
			DiscoverableItem.RecipientDeletionPolicy deletionPolicy)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: "
				+ "updateRecipients.  Updating recipients on source Id: "
				+ sourceId);
		NotificationItem notificationItem = null;
		notificationItem = _notificationManager.getNotification(sourceId, false);
		if (notificationItem != null)
		{
			NotificationItemComposite composite =
					new NotificationItemComposite(notificationItem,
							senders, receivers, deletionPolicy);
			composite.setNotificationItem(notificationItem);
			composite
					.setActorOperation(NotificationItemComposite.ActorOperation.REPLACE);

			if (_useQueueForAdd)
			{
				_queueManager.updateRecipients(composite);
			}
			else
			{
				_notificationManager.addPendingData(composite);
			}
		}
	}

	/**
	 * At least one actor set must be given, and the parent source type must be non-empty. An
	 * unknown source type is logged and the call returns normally.
	 */
	public void resendNewNotification(
			SimpleNotificationItem notificationItem,
			NotificationActors senders,
			NotificationActors receivers,
			String sourceTypeOfParent)
	{
		NautilusToolbox.assertNotNull(notificationItem, "notificationItem");
		NautilusToolbox.assertParam(senders != null || receivers != null,
				"actors", "Invalid actors");
		NautilusToolbox.assertParam(StringUtil.notEmpty(sourceTypeOfParent),
				"sourceTypeOfParent", "Invalid source type");

		DiscoverableModule module =
				getDiscoverableModule(sourceTypeOfParent);
		if (module != null)
		{
			module.resendNewNotification(notificationItem, senders,
					receivers);
		}
		else
		{
			NautilusToolbox.logError("Failed to call resendNewNotification "
					+ "because no modules were found based on specified source "
					+ "type", null);
		}
	}

	/**
	 * A stored item gets validated and then has actors appended. A missing item goes through the
	 * full add, which runs its own validation. A null item or source id does nothing.
	 */
	public void addOrAppendActors(SchedulableItem scheduledItem,
			NotificationActors senders,
			NotificationActors receivers,
			DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy)
	{
		try
		{
			if (scheduledItem != null)
			{
				SourceId sourceId = scheduledItem.getSourceId();
				if (sourceId != null)
				{
					NotificationItem existingItem =
							_notificationManager.getNotification(
									scheduledItem.getSourceId(), false);
					if (existingItem != null)
					{
						if (checkValidAddItemRequest(scheduledItem))
						{
							processAddOrAppendActors(existingItem,
									scheduledItem, senders, receivers,
									recipientDeletionPolicy);
						}
					}
					else
					{
						addScheduledNotification(scheduledItem, senders,
								receivers, recipientDeletionPolicy);
					}
				}
			}
		}
		catch (Exception e)
		{
			handleError(e, UPDATE_NOTIFICATION_ERROR_MSG_KEY);
		}
	}

	/**
	 * Appends to the existing actors (APPEND, unlike updateRecipients' REPLACE), queued or written
	 * directly according to _useQueueForAdd.
	 */
	private void processAddOrAppendActors(NotificationItem item,
			DiscoverableItem discoverable, NotificationActors senders,
			NotificationActors receivers,
			DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy)
	{
        NotificationItemComposite composite = getNotificationItemComposite(item, 
        		discoverable, senders, receivers, recipientDeletionPolicy);
        
        composite
                .setActorOperation(NotificationItemComposite.ActorOperation.APPEND);

        if (_useQueueForAdd)
        {
        	_queueManager.updateRecipients(composite);
        }
        else
        {
        	_notificationManager.addPendingData(composite);
        }
	}

    public void deleteOverridenRecipients(SourceId sourceId,
    		Set<Id> senderUserIds, Set<Id> receiverUserIds,
    		DiscoverableItem.RecipientDeletionPolicy replacementPolicy)
    {
    	try
    	{
    		// Failures are wrapped by handleError with the update message key.
    		_notificationManager.deleteOverridenRecipients(sourceId,
    				senderUserIds, receiverUserIds, replacementPolicy);
		}
		catch (Exception e)
		{
			handleError(e, UPDATE_NOTIFICATION_ERROR_MSG_KEY);
		}
    }

	public void removeRecipientsBySourceIdAndUserId(SourceId sourceId,
			Id userId)
	{
		// Delegates with no error wrapping.
		_notificationManager.removeRecipientsBySourceIdAndUserId(sourceId, userId);
	}

	/**
	 * Queues a blitz task unless the config names a course that is unavailable; the availability
	 * check is skipped for enrollment blitzes and when no course id is set. The task title is
	 * built before serialization because getBlitzTaskTitle stores the localized title on the
	 * config, so the serialized arguments carry it.
	 */
	public void initiateNotificationBlitz(NautilusBlitzConfig blitzConfig)
			throws Exception
	{
		NautilusToolbox.assertNotNull(blitzConfig, "NautilusBlitzConfig");
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: "
				+ "initiateNotificationBlitz.  Adding "
				+ blitzConfig.getSourceName() + " Blitz to QueuedTaskManag.");


		boolean doBlitz = true;
		Course course = null;
		if (StringUtil.notEmpty(blitzConfig.getCourseId()) &&
				/* The course availability check is skipped for an
				 * Enrollment Blitz.
				 */
				!blitzConfig.getBlitzDataType()
						.equals(BlitzDataType.ENROLLMENT.getName()))
		{
			Id courseId = Id.generateId(Course.DATA_TYPE,
					blitzConfig.getCourseId());
			course = _courseManager.getCourse(courseId);
			doBlitz = course.getIsAvailable();
			if (!doBlitz)
			{
				NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, " +
						"Method: initiateNotificationBlitz.  Terminate " +
						"processing for " + blitzConfig.getSourceName() +
						" Notifications because the course: " +
						course.getCourseId() + " is unavailable.");

			}
		}

		if (doBlitz)
		{

			/* Add the Blitz task to the TaskManager with configuration details */
			QueuedTaskManager qtm = QueuedTaskManagerFactory.getInstance();

			QueueTask task = new QueueTask();

			String title = getBlitzTaskTitle(blitzConfig, course);
			task.setTitle(title);

			task.setType(QueueTask.Type.NAUTILUS_CONTENT_BLITZ);

			task.setArguments(ObjectSerializer.serializeObject(blitzConfig));

			qtm.addTask(task);
		}
	}

	/**
	 * Builds a bundle reference of the form "bundle|key|arguments" from whichever of source name
	 * and course are present. For example, a source name with no course gives
	 * "nautilus|nautilus.blitz.title.with.source|" followed by the name. The localized form is
	 * stored on the config, and the unresolved reference is returned for the task title.
	 */
	private String getBlitzTaskTitle(NautilusBlitzConfig blitzConfig,
			Course course)
	{
		String title = "";
		String sourceName = blitzConfig.getSourceName();
		if (StringUtil.notEmpty(sourceName) && course != null)
		{
			title = "nautilus|nautilus.blitz.title.with.source.and.course|"
				+ sourceName + "," + course.getCourseId();
		}
		else if (StringUtil.notEmpty(sourceName))
		{
			title = "nautilus|nautilus.blitz.title.with.source|"
				+ sourceName;
		}
		else if (course != null)
		{
			title = "nautilus|nautilus.blitz.title.with.course|"
				+ course.getCourseId();
		}
		else
		{
			title = "nautilus|nautilus.blitz.title|";
		}

		String formattedTitle = LocalizationUtil
				.getEmbeddedBundleString(title);
		blitzConfig.setTaskTitle(formattedTitle);
		return title;

	}


	/**
	 * Runs a queued blitz: it checks the config, forces direct writes on this instance and tags
	 * new recipients with NOTIFIED and the task id as UUID. After the enrollment or content pass,
	 * it posts the blitz email for that task id and then clears the UUID. An exception from either
	 * pass skips both of those final steps.
	 */
	public void processNotificationBlitz(NautilusBlitzConfig config)
			throws Exception
	{
		BlitzDataType blitzDataType;
		String taskId;
		NotificationItemRecipient.Status status;

		NautilusToolbox.assertNotNull(config, "NautilusBlitzConfig");
		NautilusToolbox.assertParam(
				StringUtil.notEmpty(config.getAllCourseIds()),
				"courseId(s)", "Invalid course id(s)");
		NautilusToolbox.assertParam(
				StringUtil.notEmpty(config.getBlitzDataType()),
				"blitzDataType", "Invalid blitz data type");
		// fromName must resolve to a known type, or the next assertion fails.
		blitzDataType = BlitzDataType.fromName(
				config.getBlitzDataType());
		NautilusToolbox.assertNotNull(blitzDataType, "BlitzDataType");

		setUseQueueForAdd(false);

		taskId = config.getTaskId();
		// Recipients created by the blitz are stored as NOTIFIED rather than with their default
		// status.
		status = NotificationItemRecipient.Status.NOTIFIED;

		if (blitzDataType.equals(BlitzDataType.ENROLLMENT))
		{
			processEnrollmentBlitz(blitzDataType, config, taskId, status);
		}
		else
		{
			processContentBlitz(blitzDataType, config, taskId,
					status);
		}
		_distributionManager.postBlitzEmail(taskId);
		_notificationManager.clearUUID(taskId);
	}

	/**
	 * Goes through every course in the config. Courses that already have first-level notifications
	 * get a delta enrollment run; courses with none are skipped here, and unavailable courses are
	 * logged and skipped. Returns without doing anything when notifications are off.
	 */
	private void processEnrollmentBlitz(BlitzDataType blitzDataType,
			NautilusBlitzConfig config, String taskId,
			NotificationItemRecipient.Status status)
			throws Exception
	{
		Set<String> courseIdSet;

		NautilusToolbox.assertParam(blitzDataType.equals(
				BlitzDataType.ENROLLMENT),
				"blitzDataType", "Invalid blitzDataType");

		if (!_notificationManager.isNotificationsEnabled())
		{
			return;
		}
		courseIdSet = config.getCourseIdsSet();

		try
		{

			for (String strCourseId : courseIdSet)
			{
				Id courseId =
						Id.generateId(Course.DATA_TYPE, strCourseId);
				Course course = _courseManager.getCourse(courseId);
				if (course.getIsAvailable())
				{
					Map<String, Map<String, SourceId>> sourceTypeToSourceIdMap =
							_notificationManager.
							loadSourceIdsForFirstLevelNotificationsByCourseId(
									courseId);
					// A null or empty map means the course has no first-level notifications yet.
					boolean isFullBlitz = sourceTypeToSourceIdMap == null ||
							sourceTypeToSourceIdMap.size() == 0;

					if (!isFullBlitz)
					{
						NautilusToolbox
								.logInfo("Processing Enrollment Blitz for " +
										"course: " + strCourseId);
						_notificationManager.deltaEnrollmentBlitz(
								courseId, taskId, status);
					}
				}
				else
				{
					NautilusToolbox
					.logInfo("Did not processing Enrollment Blitz " +
							"for course: " + strCourseId +
							", because the course is unavailable.");
				}
			}
		}
		catch (Exception e)
		{
			NautilusToolbox
					.logInfo("Error occurred during processing Enrollment " +
							"Blitz in InternalDiscoveryManager");
			// Rethrown so that processNotificationBlitz stops before the email and the UUID
			// clearing.
			throw e;
		}
	}

	/**
	 * Works on the single course from config.getCourseId. Existing first-level notifications
	 * decide between a full (VIRGIN) and a partial (MIDSTREAM) start. For example, an empty map is
	 * full with no enrollment delta; a map with only "CR" is full and, for CONTENT_AND_ENROLLMENT,
	 * also runs the delta; "CR" plus another type is MIDSTREAM with the delta.
	 */
	private void processContentBlitz(BlitzDataType blitzDataType,
			NautilusBlitzConfig config, String uuid,
			NotificationItemRecipient.Status status)
			throws Exception
	{

		Id courseId;
		boolean isFullBlitz;
		boolean isOnlyCourseAvailable;
		Map<String, Map<String, SourceId>> sourceTypeToSourceIdMap;
		NautilusToolbox.assertParam(blitzDataType.equals(
				BlitzDataType.CONTENT) ||
				blitzDataType.equals(BlitzDataType.CONTENT_AND_ENROLLMENT),
				"blitzDataType", "Invalid blitzDataType");

		try
		{
			if (!_notificationManager.isNotificationsEnabled())
			{
				return;
			}
			courseId = Id.generateId(Course.DATA_TYPE, config.getCourseId());
			Course course = _courseManager.getCourse(courseId);
			if (course.getIsAvailable())
			{
				NautilusToolbox
						.logInfo("Class: DiscoveryManagerImpl, Method: "
								+ "processContentBlitz.  Starting Content "
								+ "blitz for course with id: "
								+ config.getCourseId());

				Collection<DiscoverableModule> availableModules = DiscoverableModuleFactory.getModules();

				sourceTypeToSourceIdMap =
						_notificationManager
								.loadSourceIdsForFirstLevelNotificationsByCourseId(courseId);

				isOnlyCourseAvailable = (sourceTypeToSourceIdMap.size() == 1 &&
						sourceTypeToSourceIdMap.containsKey("CR"));
				isFullBlitz = sourceTypeToSourceIdMap.size() == 0 ||
						isOnlyCourseAvailable;

				if ((!isFullBlitz || isOnlyCourseAvailable) &&
						blitzDataType.equals(BlitzDataType.CONTENT_AND_ENROLLMENT))
				{
					_notificationManager.deltaEnrollmentBlitz(
							courseId, uuid, status);
				}

				for (DiscoverableModule module : availableModules)
				{

					Map<String, SourceId> map =
							sourceTypeToSourceIdMap.get(
									module.getSourceInfo().getType());
					// The keys of the notifications already stored for this module's source type,
					// so the module can leave those out of what it generates.
					Set<String> excludeNotifications =
							map == null || map.size() == 0 ?
									EMPTY_NOTIFICATION_EXCLUSIONS : map.keySet();

					List<NotificationRegistrationInfo> notifications =
							module.generateStartupNotifications(courseId,
									isFullBlitz ? DiscoverableModule.StartupType.VIRGIN
											: DiscoverableModule.StartupType.MIDSTREAM,
									excludeNotifications);
					if (notifications != null && notifications.size() > 0)
					{
						// Each generated registration becomes an item added with the blitz UUID
						// and status. processAddRequest logs its own failures after its
						// assertions, so one bad item does not stop the loop.
						for (NotificationRegistrationInfo info : notifications)
						{
							NotificationItem item;
							DiscoverableItem discoverable =
									info.getNotification();
							// Anything that is not an AvailableItem is cast to SchedulableItem; a
							// failed cast is caught below, logged and rethrown.
							if (discoverable instanceof AvailableItem)
							{
								item = createNotificationItem(
										(AvailableItem) discoverable,
										info.getSenders(),
										info.getReceivers());
							}
							else
							{
								item = createNotificationItem(
										(SchedulableItem) discoverable);
							}
							// The blitz UUID is passed along with the items
							// created here.
							processAddRequest(item, discoverable,
									info.getSenders(), info.getReceivers(),
									DiscoverableItem.RecipientDeletionPolicy.NONE,
									uuid, status);
						}
					}
				}

			}
		}
		catch (Exception e)
		{
			// Logged with the course id and rethrown to processNotificationBlitz, which then skips
			// the blitz email and the UUID clearing.
			NautilusToolbox
					.logError("Error occurred during processing Content Blitz in" +
							" InternalDiscoveryManager for course: "
							+ config.getCourseId(), e);
			throw e;
		}
	}


}
