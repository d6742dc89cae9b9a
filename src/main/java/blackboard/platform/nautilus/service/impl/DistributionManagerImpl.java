package blackboard.platform.nautilus.service.impl;

import blackboard.data.course.Course;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.registry.SystemRegistryEntryDbPersister;
import blackboard.platform.nautilus.DigestInfo;
import blackboard.platform.nautilus.DistributionException;
import blackboard.platform.nautilus.Distributor;
import blackboard.platform.nautilus.SimpleMessage;
import blackboard.platform.nautilus.internal.DistributionMessage;
import blackboard.platform.nautilus.internal.DistributorSetting;
import blackboard.platform.nautilus.internal.NotificationBatch;
import blackboard.platform.nautilus.internal.NotificationDigestBatch;
import blackboard.platform.nautilus.internal.NotificationDistributionInfo;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.nautilus.service.DistributionManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.platform.ws.WsClient;
import blackboard.platform.ws.WsServiceManagerFactory;
import blackboard.util.StringUtil;
import blackboard.xml.NonValidatingDOMParser;
import blackboard.xml.XmlUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * @see blackboard.platform.nautilus.service.DistributionManager
 */
public class DistributionManagerImpl extends BaseManager implements DistributionManager
{
	private static InternalNotificationStoreManager _notificationStoreManager = InternalNotificationStoreManagerFactory.getInstance();
	private static DistributorSettingDAO _distributorSettingDao = new DistributorSettingDAO();
	private static final String NAUTILUS_INFO_ELEMENT = "nautilus-info";
	private static final String DISTRIBUTORS_ELEMENT = "distributor";

	/**
	 * This method posts the notifications in "ready" status to the appropriate distributor.
	 * It also updates the recipient status to "notified".
	 * 
	 * @param item the {@link NotificationItem} used to identify the notifications for posting 
	 */
	@Override
	public void postReadyNotifications(NotificationItem item)
	{
		NautilusToolbox.logInfo("Class: DistributionManagerImpl, Method: postReadyNotifications. Posting ready notifications");
		
		
		// Create a NotificationBatch object from query results
		NotificationBatch notificationBatch = _notificationStoreManager.getNotificationBatchByStatus(item);
		
		// Only make call to get notifications if we have entries to process
		if (notificationBatch != null)
		{
			InternalNotificationStoreManager notificationMgr = InternalNotificationStoreManagerFactory.getInstance();
			// should probably change this to be a service.
			Map<String, Map<String, Map<String, SimpleMessage>>> sourceTypeMessageMap = DiscoverableModuleFactory.getDiscoverableModuleMessageMap();
			Map<Id, Set<Id>> userIdsMap = notificationBatch.getRecipientUsers();
			// a map of notification ids keyed to their NotificationDistributionInfo object
			Map<Id, NotificationDistributionInfo> distributionInfoMap = notificationBatch.getDistributionData();
				
			// create a map for holding info for each distributor that represents
			// the user ids and notification info for them that they are going to be responsible
			// for distributing
			HashMap<String, ArrayList<DistributionMessage>> distributorInfoMap = new HashMap<String, ArrayList<DistributionMessage>>();
			
			// create a map to keep track of mapping of supposed notified users per non-email distributor for a specific notification
			HashMap<Id, Set<Id>> usersDistributedToMap = new HashMap<Id, Set<Id>>();
			
			// We have all of our data, determine the list of users we need to
			// notify for each distributor
			
			// Retrieve all the registered distributors
			Collection<Distributor> distributors = DistributorFactory.getRegisteredDistributors();
			
			// Every notification in the batch gets an entry in usersDistributedToMap, even one
			// with no users, because the status pass further down reads that map for each
			// notification and removeAll would fail on a missing entry.
			for (Id notificationId : userIdsMap.keySet())
			{
				// We have the list of users for the current notification
				Set<Id> userIdsSet = userIdsMap.get(notificationId);
				Set<Id> notificationIncludedUsers = new HashSet<Id>();
				usersDistributedToMap.put(notificationId, notificationIncludedUsers);
				if (CollectionUtils.isNotEmpty(userIdsSet))
				{
					// We have a non-empty list of user id.
					
					// Get the distribution info for the current notification
					NotificationDistributionInfo distributionInfo = distributionInfoMap.get(notificationId);
					// The context is looked up once per notification, not once per user. A course
					// that cannot be loaded throws DistributionException here, outside the
					// per-distributor try, so the whole posting run stops.
					NotificationMethodSetting.ContextType contextType = getMethodSettingContextType(distributionInfo.getCourseId());
				
					// Go Through each distributor and see who is available for this type of message
					for (Distributor distributor : distributors)
					{
						// Get the distributor key of the destination.
						String distributorKey = distributor.getDistributorCharacteristics().getKey();
						
						// get the current notification's list for this distributor
						// list could be empty, if not created before
						ArrayList<DistributionMessage> distributorInfoList = distributorInfoMap.get(distributorKey);
						
						// The list is created even when no user qualifies, so every enabled
						// distributor later receives a list, possibly an empty one, rather than
						// null.
						if (distributorInfoList == null)
						{
							// There is currently no list for this distributor.
							// Create one, and store it in the map.
							distributorInfoList = new ArrayList<DistributionMessage>();
							distributorInfoMap.put(distributorKey, distributorInfoList);
						}
						
						// Boolean to check whether this is email distributor
						boolean isEmailDistributor = distributorKey.equals("EM");
						// Get the list of user ids for this distributor and this notification
						Set<Id> distributorIncludedUsers = new HashSet<Id>();
						
						try{
							// The override applies only to the email distributor. Its users are
							// not added to notificationIncludedUsers, so they are marked notified
							// in the second status step, not the first.
							if (isEmailDistributor && distributionInfo.getItem().getOverrideSettings()) {
								// Shortcut if override help desk email source type is checked. Send message no matter what the users settings may be.
								// Only applies to email distributor
								distributorIncludedUsers = userIdsSet;
							} 
							else {
								// Email is checked against the INDIVIDUAL setting. Other
								// distributors pass null, so only whether that method is enabled
								// matters. Users whose email is set to DIGEST are therefore left
								// out here.
								for (Id userId : userIdsSet) 
								{
									// Check if the given user's notification settings include sending this notification
									// to this distributor.  If they do, then we need to add them to the List of users
									// that this distributor needs to be notified for.
									if(notificationMgr.isNotificationMethodEnabledForCourseUser(
											distributionInfo.getSourceType(),
											distributionInfo.getEventType(),
											contextType,
											distributorKey,
											userId,
											distributionInfo.getCourseId(),											
											isEmailDistributor ? // for non-email distributors, just check whether the specific distributor is enabled
													NotificationGeneralSetting.EmailSettingValue.INDIVIDUAL : null)) 
									{
										distributorIncludedUsers.add(userId);
										// Any user accepted by any distributor, email included, is
										// recorded for the first status update and is removed from
										// the leftover set further down.
										notificationIncludedUsers.add(userId);
									}
								}
							}
							
							// A distributor with no qualifying users gets no message for this
							// notification.
							if (CollectionUtils.isNotEmpty(distributorIncludedUsers))
							{
								// there are intended recipients
								SimpleMessage localizedMessage = getDistributionMessage(sourceTypeMessageMap, distributionInfo, distributorKey);
								distributorInfoList.add(new DistributionMessage(distributionInfo, localizedMessage, distributorIncludedUsers));
							}
						}
						catch(Exception e)
						{
							// A failure while handling one notification and distributor pair is
							// logged, and the loop moves on to the next distributor. Users already
							// added to notificationIncludedUsers before the failure stay recorded.
							NautilusToolbox.logError("Error building notifications list for notification [" +
									notificationId.toExternalString() + "], distributor [" + 
									distributorKey + "]. " + "Affected users: [" + userIdsSet + "]",
									 e);
						}
					} // end for (distributors)
				}
			}
						
			// For each registered Distributor we now have a list of users who are
			// capable of receiving notifications from that distributor.
			// Distribute out the list of info
			for (Distributor distrib : distributors)
			{
				// only try to use active distributors
				if (distrib.isEnabled())
				{
				  // A failure while posting to one distributor does not stop the others. The
				  // recipient statuses below are still updated whether or not posting succeeded.
				  try
				  {
					// Lookup the distribution info we have for this distributor
					List<DistributionMessage> list = distributorInfoMap.get(distrib.getDistributorCharacteristics().getKey());
					// Post it off
					distrib.postNotifications(list);
				  }
				  catch(Exception e)
					{
						// Log the failure and continue with the remaining distributors.
						NautilusToolbox.logError("Error in distributing to distributor [" + 
								distrib.getDistributorCharacteristics().getKey() + "].", e);
					}
				}
			}
			
			// update the recipient status to notified
			for (Id notificationId : distributionInfoMap.keySet())
			{
				// This loop runs over distributionInfoMap, while the first loop ran over
				// userIdsMap. A notification that has distribution info but no user entry makes
				// userIdsSet null below.
				NotificationDistributionInfo distributionInfo = distributionInfoMap.get(notificationId);
				NotificationMethodSetting.ContextType contextType = getMethodSettingContextType(distributionInfo.getCourseId());
				// update the status for those users that got notified with other distributers (not email)
				Set<Id> usersDistributed = usersDistributedToMap.get(notificationId);
				// Users that some distributor accepted are marked NOTIFIED first.
				updateStatusForNotification(notificationId, usersDistributed);
				
				// update the status for those users that didn't get notified with other distributers (usually email)
				Set<Id> userIdsSet = userIdsMap.get(notificationId);
				// first, remove the users that we mapped to a non-email distributer so we don't try add them twice
				// and then create a set of all users that we didn't notify with another distributor
				userIdsSet.removeAll(usersDistributedToMap.get(notificationId));
				
				// Of the users no distributor accepted, the ones whose email is set to DIGEST are
				// skipped. They stay in their current status so postDigestEmail can pick them up.
				// Everyone else is marked NOTIFIED even though nothing was sent to them.
				Iterator<Id> iter = userIdsSet.iterator();
				while (iter.hasNext()) {
					Id userId = iter.next();
					// if the user has digest email set up, we shouldn't update them they will be updated during the next digest processing run.
					if (notificationMgr.isNotificationMethodEnabledForCourseUser(
							distributionInfo.getSourceType(),
							distributionInfo.getEventType(),
							contextType,
							"EM",
							userId,
							distributionInfo.getCourseId(),
							NotificationGeneralSetting.EmailSettingValue.DIGEST))
						iter.remove();
				}				
				// userIdsSet is the batch's own set and was changed in place by removeAll and
				// iter.remove above.
				updateNotifiedUserStatus(notificationId, userIdsSet, NotificationItemRecipient.Status.NOTIFIED);
			}
		}
	}
	
	
	/**
	 * Sends the pending digest email to each recipient and marks the included notifications as notified.
	 */
	@Override
	public void postDigestEmail()
	{
		NautilusToolbox.logInfo("Class: DistributionManagerImpl, Method: postDigestEmail.  Posting postDigestEmail");
		// Retrieve the next batch of notifications to be distributed.		
		NotificationDigestBatch notificationDigestBatch = _notificationStoreManager.getNotificationDigestBatch();
		
		if ( notificationDigestBatch != null ) {				
			//Post digest email messages of each recipient
			Map<Id, DigestInfo> notificationUserIdDigestInfo = notificationDigestBatch.getNotificationUserIdDigestInfo();
			// Each user gets one digest message, which covers all the notification ids mapped to
			// that user.
			Map<Id, Set<Id>> userIdToNotificationIds = notificationDigestBatch.getUserIdNotificationIds();

			for (Id userId : notificationUserIdDigestInfo.keySet())
			{	
				DigestInfo digestInfo = notificationUserIdDigestInfo.get(userId);			
				// The digest's getTo value goes into the course name field because the email
				// distributor only receives a NotificationDistributionInfo.
				NotificationDistributionInfo notificationDistributionInfo = new NotificationDistributionInfo();
				notificationDistributionInfo.setCourseName(digestInfo.getTo());
				Set<Id> userIdsSet = new HashSet<Id>();
				userIdsSet.add(userId);				
				
				try {
					Distributor distributor = DistributorFactory.getDistributor("EM");
					distributor.postNotifications(Arrays.asList(new DistributionMessage(notificationDistributionInfo, new SimpleMessage(digestInfo.getSubject(), digestInfo.getMessage()), userIdsSet)));	
				} catch (Exception e) {
					NautilusToolbox.logError(" FAILED to send digest email message to the user: " + userId, e);					
				}
				
				//update status
				Set<Id> notificationIds = userIdToNotificationIds.get(userId);				
				// Status is updated even if sending failed, so a failed digest is not sent again
				// on the next run.
				updateNotifiedRecipientStatus(notificationIds, userId, NotificationItemRecipient.Status.NOTIFIED);
			}
		}
	}
	
	/**
	 * Users are grouped by course id, and each course gets a single email. The first user seen for
	 * a course supplies the subject, body and getTo value for everyone in that course. Recipient
	 * statuses are not updated here.
	 */
	@Override
	public void postBlitzEmail(String uuid) {
		NautilusToolbox.logInfo("Class: DistributionManagerImpl, Method: postBlitzEmail. Posting postBlitzEmail");
		
		// Retrieve the list of batchUserNotifications to process
		NotificationDigestBatch notificationDigestBatch = _notificationStoreManager.getNotificationDigestBatchForBlitz(uuid);
		
		if ( notificationDigestBatch != null ) {
			Map<Id, DigestInfo> notificationUserIdDigestInfo = notificationDigestBatch.getNotificationUserIdDigestInfo();

			
			// group our users up into distribution packets
			HashMap<Id, DistributionPacket> distributionsByCourse = new HashMap<Id, DistributionPacket>();
			for (Id userId : notificationUserIdDigestInfo.keySet())
			{	
				DigestInfo digestInfo = notificationUserIdDigestInfo.get(userId);
				DistributionPacket distribution = distributionsByCourse.get(digestInfo.getCourseId());
				
				if(distribution == null){
					NotificationDistributionInfo notificationDistributionInfo = new NotificationDistributionInfo();
					notificationDistributionInfo.setCourseName(digestInfo.getTo());
					distribution = new DistributionPacket(notificationDistributionInfo, new SimpleMessage(digestInfo.getSubject(), digestInfo.getMessage()), new HashSet<Id>());
					distributionsByCourse.put(digestInfo.getCourseId(), distribution);
				}
				distribution.userIds.add(userId);
			}
			
			// Send the distribution packets
			for(DistributionPacket distribution : distributionsByCourse.values()) {
				try {
					Distributor distributor = DistributorFactory.getDistributor("EM");
					distributor.postNotifications(Arrays.asList(new DistributionMessage(distribution.distributionInfo, 
							distribution.message, 
							distribution.userIds)));
				} catch (Exception e) {
					NautilusToolbox.logError(" FAILED to send mass notificaiton email for blitz task: " + uuid, e);
				}
			}
		}
	}
	
	/**
	 * Local class to hold information about a distribution packet
	 * that will go out for blitz emails. UserIds correspond to 
	 * distributionInfo and message).
	 * 
	 */
	private static class DistributionPacket {
		public HashSet<Id> userIds;
		public SimpleMessage message;
		public NotificationDistributionInfo distributionInfo;
		
		public DistributionPacket(
				NotificationDistributionInfo distributionInfo,
				SimpleMessage message, 
				HashSet<Id> userIds) {
			this.userIds = userIds;
			this.distributionInfo = distributionInfo;
			this.message = message;
		}
	}


	@Override
	public void setDistributorAvailability(String distributorId, Id userId, boolean enable) {
		setDistribAvailability(distributorId, userId, enable);	
	}
	
	@Override
	public boolean isDistributorAvailable(String distributorId, Id userId) {
		return isDistAvailable(distributorId, userId);
	}
	
	@Override
	public void clearDistributorClients(String clientVendor, String clientProgram) {
		String proxyToolAttribute = buildProxyToolAttribute(clientVendor, clientProgram);
		try {
			SystemRegistryEntryDbPersister.Default.getInstance().deleteByKey(proxyToolAttribute);
		}
		catch (Exception e) {
			NautilusToolbox.logError("Error determining if proxy tool call is valid for distributor",e);
		}
	}

	@Override
	public boolean isValidDistributorClient(String distributorKey, String clientVendor, String clientProgram) {
		String proxyToolAttribute = buildProxyToolAttribute(clientVendor, clientProgram);
		try {
			SystemRegistryEntryDbLoader loader = SystemRegistryEntryDbLoader.Default.getInstance();
			SystemRegistryEntryDbPersister persister = SystemRegistryEntryDbPersister.Default.getInstance();
			// An empty value never matches a real key, so a client that is not found, or one that
			// declares no distributors, is refused.
			String distributorKeys = "";
			try {
				// The registry entry stores a comma-separated list of distributor keys under
				// "vendor::program". It acts as a cache filled from the client's tool definition
				// the first time it is requested.
				distributorKeys = loader.loadByKey(proxyToolAttribute).getValue();
			} catch (KeyNotFoundException kfe) {
				WsClient cl = WsServiceManagerFactory.getInstance().getClientByName(clientVendor, clientProgram);
				if (cl != null) {
					// getDistributors returns null for XML whose root is not a tool profile. That
					// null makes isEmpty throw, and the outer catch turns it into false.
					List<String> distributorCodes = getDistributors(cl.getDescription());
					distributorKeys = distributorCodes.isEmpty() ? "" : StringUtil.join(distributorCodes, ",");
					// The entry is only written after a cache miss. Use clearDistributorClients to
					// force a reread of the tool definition.
					persister.persist(new SystemRegistryEntry(proxyToolAttribute, distributorKeys));
				}
			}
			String []distributors = distributorKeys.split(",");
			
			for (String distributor : distributors) {
				// The comparison is exact and case-sensitive, and keys are not trimmed, so "EM,
				// SM" would not match "SM".
				if(distributor.equals(distributorKey))
					return true;
			}
		}
		catch (Exception e) {
			NautilusToolbox.logError("Error determining if proxy tool call is valid for distributor",e);
		}
		return false;	
	}
	
	private static String buildProxyToolAttribute(String clientVendor, String clientProgram) {
		// For example, vendor "acme" and program "tool" give the key "acme::tool".
		return clientVendor + "::" + clientProgram;
	}
	
	private List<String> getDistributors(String proxyToolDefXml) {
		try {			
			InputSource is = new InputSource(new StringReader(proxyToolDefXml));
			NonValidatingDOMParser parser = new NonValidatingDOMParser();
			Document doc = parser.parse(is);
			Element rootElem = doc.getDocumentElement();			
			// Both the hyphen and underscore spellings of the root element are accepted.
			if (rootElem != null && rootElem.getNodeName() != null && 
					((rootElem.getNodeName().equals("tool-profile") ||
					(rootElem.getNodeName().equals("tool_profile")))))
			{
				Element nautilusInfoElement = XmlUtil.getFirstNamedElement(rootElem, NAUTILUS_INFO_ELEMENT);
				NodeList distributorNodes = nautilusInfoElement.getElementsByTagName(DISTRIBUTORS_ELEMENT);
				ArrayList<String> distributorCodes = new ArrayList<String>();
				// A distributor element with no child node adds null to the list.
				for (int i=0; i<distributorNodes.getLength(); i++)
					distributorCodes.add(getNodeValue((Element) distributorNodes.item(i)));						
				return distributorCodes;
			}
			// not a tool profile definition
			return null;
		}
		catch (Exception sax) {
			NautilusToolbox.logError("Could not parse proxy tool's XML definition to retrieve supported distributors", sax);
		}
		// Parse failures return an empty list, which leads to an empty cached value.
		return new ArrayList<String>();
	}
	
	private String getNodeValue(Element el) {
		Node n = el.getFirstChild();
		if (n != null) return n.getNodeValue();
		else return null;
	}
	
	protected static void setDistribAvailability(String distributorKey, Id userId, boolean enable) {
		DistributorSetting setting = new DistributorSetting(distributorKey, userId, enable);
		_distributorSettingDao.persist(setting);
	}
	
	protected static boolean isDistAvailable(String distributorKey, Id userId) {
		DistributorSetting setting;
		try {
			setting = _distributorSettingDao.loadByDistributorAndUser(distributorKey, userId);
		} catch (KeyNotFoundException e) {
			// If no setting has been stored, the distributor counts as available for the user.
			return true;
		}

		return setting.isEnabled();
		 
	}
	
	/**
	 * Get the NotificatoinMetodSetting's ContextType to use when checking if the course or user intended method for the notification message.
	 * @param courseId using courseId to look up course data.
	 * @return ContextType to use when checking if user or course intended method settings.
	 */
	private NotificationMethodSetting.ContextType getMethodSettingContextType(Id courseId) {
		try {
			Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
			// Community service-level courses use the ORG context, and everything else uses
			// COURSE.
			return course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY ? NotificationMethodSetting.ContextType.ORG : NotificationMethodSetting.ContextType.COURSE;
		} catch (PersistenceException e) {
			throw new DistributionException("Error getting the context for course: " + courseId.toExternalString(), e);
		}
	}
	
	/**
	 * Update the notification status for a specific notification id and the user ids that intended by the course or user 
	 * for this notification
	 * @param notificationId the id of the notification that had been posted.
	 * @param intendedUsersSet the user ids of the users that will get the notification based on the event type level setting.
	 */
	private void updateStatusForNotification(Id notificationId, Set<Id> intendedUsersSet) {
		
		updateNotifiedUserStatus(notificationId, intendedUsersSet, NotificationItemRecipient.Status.NOTIFIED);
		
	}
	
	/**
	 * Update the recipient status of a notification for the given users
	 * @param notificationId the id of the notification
	 * @param recipientUserIdsSet the user ids for which the notification is targeted to.
	 * @param status the new status of the notification
	 */
	private void updateNotifiedUserStatus(Id notificationId, Set<Id> recipientUserIdsSet, NotificationItemRecipient.Status status) {
		
		// An empty or null set, or an unset id, skips the store call. Store failures are logged
		// and not rethrown.
		if (recipientUserIdsSet != null && recipientUserIdsSet.size() > 0 && notificationId != null && notificationId.getIsSet()) {
			try {
				_notificationStoreManager.updateStatus(notificationId, recipientUserIdsSet, status);
			} catch (Exception e) {

				logError("Failed in calling update recipient status query with status: " + status + ", and user ids: " + recipientUserIdsSet, e);
			}
		}
		
	}
	
	/**
	 * Get the message for the notification's source type, distributor and event type.
	 * @param sourceTypeMessageMap messages keyed by source type, distributor key and event type
	 * @param notificationData the notification to get the message for
	 * @param distributorKey the key of the distributor
	 * @return the message, or null if there is none
	 */
	private SimpleMessage getDistributionMessage(Map<String, Map<String, Map<String, SimpleMessage>>> sourceTypeMessageMap, 
											 NotificationDistributionInfo notificationData,
					 						 String distributorKey) {
		SimpleMessage message = null;
		Map<String, Map<String, SimpleMessage>> methodMap = sourceTypeMessageMap.get(notificationData.getSourceType());
		
		if(methodMap != null && methodMap.size() > 0) {
			Map<String, SimpleMessage> eventMap = methodMap.get(distributorKey);
			if(eventMap != null && eventMap.size() > 0) {
				message = eventMap.get(notificationData.getEventType());
			}
		}
		
		return message;
			
	}
	
	/**
	 * Update the recipient status of the given notifications for a single user
	 * @param notificationIds the ids of the notifications
	 * @param userId the user id for which the notifications are targeted to.
	 * @param status the new status of the notifications
	 */
	private void updateNotifiedRecipientStatus(Set<Id> notificationIds, Id userId, NotificationItemRecipient.Status status) {
		
		// An empty or null set, or an unset user id, skips the store call. Store failures are
		// logged and not rethrown.
		if (notificationIds != null && notificationIds.size() > 0 && userId != null && userId.getIsSet()) {
			try {
				_notificationStoreManager.updateStatus(notificationIds, userId, status);
			} catch (Exception e) {
				logError("Failed in calling update recipient status query with status: " + status + ", and notification ids: " + notificationIds, e);
			}
		}
		
	}	
}
