/*
 * Links users to LMS integrations and keeps each user's portal roles and data source consistent
 * with those links. Read queries delegate to the UserLmsIntegration and LmsIntegration loaders.
 * KeyNotFoundException is usually turned into false, null or an empty list, and other persistence
 * failures are rethrown as IntegrationException. Removing a user from an integration works out
 * role changes while the link row still exists, persists the user, flushes the user's cached
 * portal roles, deletes the link and then notifies listeners. When an integration is updated, each
 * affected user's primary role, secondary roles and data source are recomputed. Where two
 * integrations are compared, the lower delegation priority value wins.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.data.user.UserRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.role.impl.UserPortalRoleCache;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbLoaderEx;
import blackboard.persist.user.UserDbPersister;
import blackboard.persist.user.UserRoleDbPersister;
import blackboard.platform.datasource.DataSourceManager;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.service.IntegrationEventListener;
import blackboard.platform.integration.service.LmsIntegrationDbLoader;
import blackboard.platform.integration.service.LmsIntegrationManagerEx;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.integration.service.UserIntegrationManagerEx;
import blackboard.platform.integration.service.UserLmsIntegrationDbLoader;
import blackboard.platform.integration.service.UserLmsIntegrationDbPersister;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserIntegrationManagerImpl implements UserIntegrationManagerEx {
    /**
     * Used only to look up the "SYSTEM" data source id for a user left with no other integration
     * after a heavy removal.
     */
    private final DataSourceManager _dataSourceManager = DataSourceManagerFactory.getInstance();

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.integration.service.
     * UserIntegrationManagerEx#isUserOwnedByIntegration(blackboard.persist.Id)
     */
    @Override
    public boolean isUserOwnedByIntegration(Id userId) {
        try {
            // A user counts as owned only when at least one integration comes back and none of
            // them is hidden; a single hidden integration makes the answer false.
            List<LmsIntegration> integrationLists = LmsIntegrationDbLoader.Default.getInstance().loadByUserId(userId, true);
            if (integrationLists.size() == 0)
                return false;

            for (LmsIntegration eachIntegration : integrationLists) {
                if (eachIntegration.isHiddenIntegration())
                    return false;
            }

            return true;

        } catch (KeyNotFoundException e) {
            // A missing key means the user has no integration rows, so it is read as not owned
            // rather than as an error.
            return false;
        } catch (PersistenceException e) {
            throw new IntegrationException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.integration.service.
     * UserIntegrationManagerEx#doesUserHaveIntegrations(blackboard.persist.Id)
     */
    @Override
    public boolean doesUserHaveIntegrations(Id userId) {
        try {
            // Passes false, the same value the two-argument getAllIntegrationsByUserId overload
            // below receives for includeHiddenIntegration; any non-empty result means true.
            List<UserLmsIntegration> integrationLists = UserLmsIntegrationDbLoader.Default.getInstance().getAllIntegrationsByUserId(userId,
                    false);
            return integrationLists.size() > 0;
        } catch (KeyNotFoundException e) {
            return false;
        } catch (PersistenceException e) {
            throw new IntegrationException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.integration.service.
     * UserIntegrationManagerEx
     * #getNumberOfIntegratedUsers(blackboard.persist.Id)
     */
    @Override
    public int getNumberOfIntegratedUsers(Id integrationId) throws PersistenceException {
        // Delegates straight to the loader; persistence failures reach the caller unchanged
        // instead of being wrapped.
        int numberOfUsers = UserLmsIntegrationDbLoader.Default.getInstance().getNumberOfIntegratedUsers(integrationId);
        return numberOfUsers;
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.integration.service.
     * UserIntegrationManagerEx
     * #getNumberOfIntegrationSpecificUsers(blackboard.persist.Id)
     */
    @Override
    public int getNumberOfIntegrationSpecificUsers(Id integrationId) throws PersistenceException {
        int numberOfUsers = 0;
        // Counts only map entries whose value is exactly 1. For example, {u1:1, u2:2, u3:1} gives
        // 2; u2 is skipped.
        Map<Id, Integer> userCounts = UserLmsIntegrationDbLoader.Default.getInstance().getUserIntegrationCount(integrationId);
        for (Map.Entry<Id, Integer> countEntry : userCounts.entrySet()) {
            if (countEntry.getValue().intValue() == 1) {
                numberOfUsers++;
            }
        }
        return numberOfUsers;
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.integration.service.
     * UserIntegrationManagerEx
     * #getUsersHighestPriorityLmsIntegrationId(blackboard.persist.Id)
     */
    @Override
    public Id getUsersHighestPriorityLmsIntegrationId(Id userId) throws KeyNotFoundException, PersistenceException {

        LmsIntegration integration = this.getUsersHighestPriorityLmsIntegration(userId);

        // Turns a null result into KeyNotFoundException, so this id variant never returns null.
        if (null != integration) {
            return integration.getId();
        } else {
            throw new KeyNotFoundException("no integrations found");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.integration.service.
     * UserIntegrationManagerEx
     * #getUsersHighestPriorityLmsIntegration(blackboard.persist.Id)
     */
    @Override
    public LmsIntegration getUsersHighestPriorityLmsIntegration(Id userId) throws KeyNotFoundException, PersistenceException {
        return UserLmsIntegrationDbLoader.Default.getInstance().getHighestPriorityLmsIntegration(userId);

    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.integration.service.UserIntegrationManager#
     * setLmsUserAttributes(blackboard.persist.Id, blackboard.persist.Id,
     * java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void setLmsUserAttributes(Id integrationId, Id userId, String lmsUsername, String newSourcedidSource, String newSourcedidId)
            throws KeyNotFoundException, ValidationException, PersistenceException {
        // The lookup returns null when no link exists for this integration and user, because it
        // swallows KeyNotFoundException; that null is reported here as IntegrationException.
        UserLmsIntegration userIntegration = getUserLmsIntegrationByUserId(integrationId, userId);
        if (null == userIntegration) {
            throw new IntegrationException("Could not find user");
        }
        // Only non-empty arguments overwrite the stored values, so callers can change one
        // attribute and pass empty values for the rest.
        if (StringUtil.notEmpty(lmsUsername)) {
            userIntegration.setLmsUsername(lmsUsername);
        }
        if (StringUtil.notEmpty(newSourcedidSource)) {
            userIntegration.setSourcedidSource(newSourcedidSource);
        }
        if (StringUtil.notEmpty(newSourcedidId)) {
            userIntegration.setSourcedidId(newSourcedidId);
        }

        // The check runs after the in-memory changes, so it tests the new sourcedid. On a
        // collision the object is left changed but is never persisted.
        if (checkForUserCollision(integrationId, userIntegration)) {
            throw new ValidationException("Cannot change sourcedid for user " + userId + " because it would collide with an existing user");
        }

        UserLmsIntegrationDbPersister.Default.getInstance().persist(userIntegration);
    }

    /**
     * Returns true when some link already uses this sourcedid pair but none of those links belongs
     * to the given integration. For example, if matches exist only in integration B while updating
     * in A, the result is true and the caller rejects the change. A match in A, such as the link
     * itself, or no match at all, gives false.
     */
    private boolean checkForUserCollision(Id integrationId, UserLmsIntegration userIntegration) throws KeyNotFoundException,
            PersistenceException {
        List<UserLmsIntegration> existingUserInts = getUserLmsIntegrationsBySourcedid(userIntegration.getSourcedidSource(),
                userIntegration.getSourcedidId());
        if (existingUserInts.isEmpty()) {
            return false;
        } else {
            return !containsLmsIntegration(existingUserInts, integrationId);
        }
    }

    /**
     * Linear scan that calls equals on each stored integration id; the first match ends it.
     */
    private boolean containsLmsIntegration(List<UserLmsIntegration> userIntegrations, Id integrationId) {
        for (UserLmsIntegration userInt : userIntegrations) {
            if (userInt.getLmsIntegrationId().equals(integrationId)) {
                return true;
            }
        }
        return false;
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * blackboard.platform.integration.service.UserIntegrationManagerEx#getUserByLmsUsername(blackboard.persist.Id, java.lang.String)
     */
    @Override
    public User getUserByLmsUsername(Id integrationId, String lmsUsername) throws KeyNotFoundException,
            PersistenceException {
        UserLmsIntegrationDbLoader loader = UserLmsIntegrationDbLoader.Default.getInstance();
        User user = loader.getUserByLmsUsername(integrationId, lmsUsername);
        return user;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * blackboard.platform.integration.service.UserIntegrationManagerEx#getIntegrationsByUsersSourcedId(java.lang.String, java.lang.String)
     */
    @Override
    public List<LmsIntegration> getIntegrationsByUsersSourcedId(String source, String id) throws KeyNotFoundException,
            PersistenceException {
        UserLmsIntegrationDbLoader loader = UserLmsIntegrationDbLoader.Default.getInstance();
        // Thin pass-through to the loader; KeyNotFoundException is left for the caller to handle.
        List<LmsIntegration> integrationList = loader.getIntegrationsBySourcedid(source, id);
        return integrationList;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * blackboard.platform.integration.service.UserIntegrationManagerEx#getUserLmsIntegrationsBySourcedid(java.lang.String, java.lang.String)
     */
    @Override
    public List<UserLmsIntegration> getUserLmsIntegrationsBySourcedid(String source, String id) throws KeyNotFoundException,
            PersistenceException {
        UserLmsIntegrationDbLoader loader = UserLmsIntegrationDbLoader.Default.getInstance();
        List<UserLmsIntegration> userIntegrationList = loader.getUserLmsIntegrationsBySourcedid(source, id);
        return userIntegrationList;
    }

    /**
     * Filters the sourcedid matches down to the first link in the given integration. Returns null
     * both when nothing matches and when the loader reports a missing key.
     */
    @Override
    public UserLmsIntegration getUserLmsIntegrationBySourcedid(Id integrationId, String source, String id) {
        try {
            List<UserLmsIntegration> userLmsInts = UserLmsIntegrationDbLoader.Default.getInstance().getUserLmsIntegrationsBySourcedid(source,
                    id);
            for (UserLmsIntegration userLmsInt : userLmsInts) {
                if (userLmsInt.getLmsIntegrationId().equals(integrationId)) {
                    return userLmsInt;
                }
            }
            return null;
        } catch (KeyNotFoundException e) {
            return null;
        } catch (PersistenceException e) {
            throw new IntegrationException(e);
        }
    }

    @Override
    public UserLmsIntegration getUserLmsIntegrationByUserId(Id integrationId, Id userId) {
        try {
            // A missing key yields null instead of an exception. setLmsUserAttributes and
            // removeUserFromLmsIntegration rely on this null check.
            return UserLmsIntegrationDbLoader.Default.getInstance().getIntegrationByUserId(integrationId, userId);
        } catch (KeyNotFoundException e) {
            return null;
        } catch (PersistenceException e) {
            throw new IntegrationException(e);
        }
    }

    @Override
    public List<Id> getAllIntegrationIdsByUserId(Id userId, boolean allEntriesIncludingASIntegration) throws KeyNotFoundException,
            PersistenceException {

        // Maps each link to its integration id in the loader's order. Duplicates are kept, and an
        // empty list comes back when there are no links.
        List<UserLmsIntegration> userIntegrationList = getAllIntegrationsByUserId(userId, allEntriesIncludingASIntegration);
        List<Id> integrationIdList = new ArrayList<>();

        for (UserLmsIntegration lmsIntegration : userIntegrationList) {
            integrationIdList.add(lmsIntegration.getLmsIntegrationId());
        }

        return integrationIdList;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * blackboard.platform.integration.service.UserIntegrationManagerEx#getAllIntegrationsByUserId(blackboard.persist.Id)
     */
    @Override
    public List<UserLmsIntegration> getAllIntegrationsByUserId(Id userId) {
        try {
            // Excludes hidden integrations and turns a missing key into an empty, modifiable list,
            // so callers of this overload never see KeyNotFoundException.
            return getAllIntegrationsByUserId(userId, false);
        } catch (KeyNotFoundException e) {
            return new ArrayList<>();
        } catch (PersistenceException e) {
            throw new IntegrationException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.integration.service.
     * UserIntegrationManagerEx
     * #getAllIntegrationsByUserId(blackboard.persist.Id, boolean)
     */
    @Override
    public List<UserLmsIntegration> getAllIntegrationsByUserId(Id userId, boolean includeHiddenIntegration) throws KeyNotFoundException,
            PersistenceException {
        // The flag is passed through as given; callers in this class pass false.
        return UserLmsIntegrationDbLoader.Default.getInstance().getAllIntegrationsByUserId(userId, includeHiddenIntegration);
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.integration.service.UserIntegrationManagerEx#getAllIntegratedUsersByIntegration(blackboard.persist.Id)
     */
    @Override
    public List<UserLmsIntegration> getAllIntegratedUsersByIntegration(Id integrationId) throws PersistenceException {
        return UserLmsIntegrationDbLoader.Default.getInstance().getAllIntegratedUsersByIntegration(integrationId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * blackboard.platform.integration.service.UserIntegrationManagerEx#saveUserIntegration(blackboard.platform.integration.UserLmsIntegration)
     */
    @Override
    public void saveUserIntegration(UserLmsIntegration userLmsIntegration) {
        try {
            // Catches every exception, including runtime ones, and rethrows it as
            // IntegrationException.
            UserLmsIntegrationDbPersister.Default.getInstance().persist(userLmsIntegration);
        } catch (Exception e) {
            throw new IntegrationException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.integration.service.
     * UserIntegrationManagerEx
     * #areUsersOwnedByIntegration(blackboard.persist.Id)
     */
    @Override
    public boolean areUsersOwnedByIntegration(Id integrationId) throws PersistenceException {
        // Delegates the whole decision to the loader for the integration as a whole.
        return UserLmsIntegrationDbLoader.Default.getInstance().areUsersOwnedByIntegration(integrationId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * blackboard.platform.integration.service.UserIntegrationManagerEx#removeUserFromLmsIntegration(blackboard.persist.Id, blackboard.persist.Id, boolean)
     */
    @Override
    public void removeUserFromLmsIntegration(Id userId, Id lmsIntegrationId, boolean heavy) {
        // Fetched before the try block so the listener loop after it can reuse the manager.
        LmsIntegrationManagerEx lmsIntMgr = LmsIntegrationManagerExFactory.getInstance();
        try {
            // Resolved before any change is made; without an existing link the method stops here
            // and nothing is modified.
            UserLmsIntegration userLmsIntegration = getUserLmsIntegrationByUserId(lmsIntegrationId, userId);
            if (null == userLmsIntegration) {
                throw new IntegrationException("Could not find user");
            }

            boolean persistUser = false;
            LmsIntegration lmsIntegration = lmsIntMgr.getIntegrationByIdWithoutDataSourceInfo(lmsIntegrationId);
            // The user record is loaded via the row-status-ignoring loader, and this same object
            // collects every role and data source change before the single persist below.
            User user = UserDbLoaderEx.Default_2.getInstance().loadByIdIgnoreRowStatus(userId);

            // Runs while the link row still exists, so the highest-priority lookup still sees the
            // integration being removed. That is why the after-removal helpers skip it by id
            // instead of expecting it to be gone.
            persistUser = removeIntegrationRole(user, lmsIntegration, heavy);

            // Heavy removal also deletes course memberships. isUserOwnedByIntegration still counts
            // the integration being removed here, because its link is deleted only at the end.
            if (heavy) {
                removeUserFromIntegrationCourses(userId, lmsIntegrationId);
                if (isUserOwnedByIntegration(userId)) {
                    setUserDataSourceAfterRemoval(user, lmsIntegrationId);
                    persistUser = true;
                }
            }

            // The user is written only when the primary role or the data source changed;
            // secondary-role edits are persisted directly by their own persister.
            if (persistUser) {
                UserDbPersister.Default.getInstance().persist(user);
            }

            // flush the user's cached portal role assignments
            UserPortalRoleCache.getInstance().flushEntry(user.getId());
            // The link row is deleted last, after every step that needs it to still exist.
            UserLmsIntegrationDbPersister.Default.getInstance().deleteById(userLmsIntegration.getId());
        } catch (PersistenceException e) {
            throw new IntegrationException(e);
        } catch (ValidationException e) {
            throw new IntegrationException(e);
        }

        // Listeners run only after the removal succeeded. An IntegrationException from one
        // listener is logged and the rest still run; other exception types propagate.
        for (IntegrationEventListener listener : lmsIntMgr.getEventListeners()) {
            try {
                listener.userDeintegrated(userId);
            } catch (IntegrationException e) {
                LogServiceFactory.getInstance().logError("Unexpected exception", e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.integration.service.UserIntegrationManagerEx#convertUsers(java.util.Set, blackboard.platform.log.Log, boolean)
     */
    @Override
    public Set<LmsUserConversionResult> convertUsers(Set<String> userNames, Log auditLog, boolean changeDataSource)
            throws PersistenceException {

        // Passes this manager to the converter so it can call back into the methods above.
        return getLmsUserConverter().execute(this, userNames, auditLog, changeDataSource);
    }

    /**
     * Protected factory hook that returns a new converter on each call, so a subclass can supply
     * its own converter.
     */
    protected LmsUserConverter getLmsUserConverter() {
        return new LmsUserConverter();
    }

    private void removeUserFromIntegrationCourses(Id userId, Id integrationId) throws PersistenceException {

        // Memberships are found through the course-integration DAO for this integration and user,
        // then deleted one by one; an empty list leaves courses untouched.
        List<CourseMembership> courseMemberships = CourseLmsIntegrationDAO.get().loadByIntegrationAndUserId(integrationId, userId);

        for (CourseMembership courseMembership : courseMemberships) {
            CourseMembershipDbPersister.Default.getInstance().deleteById(courseMembership.getId());
        }
    }

    /**
     * Data source falls back to the "SYSTEM" source when no other visible integration remains;
     * otherwise it takes the next integration's data source.
     */
    private void setUserDataSourceAfterRemoval(User user, Id lmsIntegrationId) throws PersistenceException {
        LmsIntegration lmsIntObj = getUsersHighestPriorityLmsIntegrationAfterRemoval(user, lmsIntegrationId);

        if (lmsIntObj == null) {
            user.setDataSourceId(_dataSourceManager.getDataSourceId("SYSTEM"));
        } else {
            user.setDataSourceId(lmsIntObj.getDataSourceId());
        }
    }

    /**
     * Returns whether the user object needs persisting. The primary role is replaced only when the
     * stored primary role matches the highest-priority integration's role and also equals the
     * removed integration's role. Otherwise the removed integration's role is deleted from the
     * secondary roles. For example, with primary role R_A and highest integration A, removing A
     * sets STUDENT when heavy or the next integration's role when not; removing B deletes R_B from
     * the secondaries.
     */
    private boolean removeIntegrationRole(User user, LmsIntegration lmsIntegration, boolean heavy) throws PersistenceException {
        boolean persistUser = false;

        Id userId = user.getId();
        Id portalRoleId = user.getPortalRoleId();

        // The check reloads the user from the database, so it compares the stored primary role,
        // not unsaved changes on this object.
        if (isUserPrimaryRoleLmsIntegrationRole(userId, getUsersHighestPriorityLmsIntegration(userId))) {

            if (portalRoleId.equals(lmsIntegration.getRoleId())) {
                if (heavy) {
                    setUserPrimaryPortalRoleAsStudent(user);
                } else {
                    setUserPrimaryPortalRoleAfterRemoval(user, lmsIntegration.getId());
                }

                persistUser = true;
            }
        }

        // delete role from secondary portal roles
        if (!persistUser) {
            setUserSecondaryPortalRoleAfterRemoval(user, lmsIntegration);
        }

        return persistUser;
    }

    /**
     * Light removal falls back to the first other visible integration. Its role becomes primary
     * and is deleted from the secondaries so the user does not hold it twice; with no other
     * integration the user becomes STUDENT.
     */
    private void setUserPrimaryPortalRoleAfterRemoval(User user, Id lmsIntegrationId) throws PersistenceException {
        LmsIntegration lmsIntObj = getUsersHighestPriorityLmsIntegrationAfterRemoval(user, lmsIntegrationId);

        if (lmsIntObj == null) {
            setUserPrimaryPortalRoleAsStudent(user);
        } else {
            user.setPortalRoleId(lmsIntObj.getRoleId());
            setUserSecondaryPortalRoleAfterRemoval(user, lmsIntObj);
        }
    }

    private void setUserPrimaryPortalRoleAsStudent(User user) throws PersistenceException {

        String szPrimaryRole = "STUDENT";
        // The portal role is looked up by the role id "STUDENT" and set on the in-memory user
        // only; the caller persists it.
        PortalRole primary = PortalRoleDbLoader.Default.getInstance().loadByRoleId(szPrimaryRole);
        user.setPortalRole(primary);
    }

    private void setUserSecondaryPortalRoleAfterRemoval(User user, LmsIntegration lmsIntegration) throws PersistenceException {
        // Secondary roles are reloaded from the database on every call, and the delete happens
        // only if the role is currently assigned.
        List<Id> userSecPortalRoleIds = getUserSecondaryPortalRoles(user.getId());
        deleteSecondaryPortalRole(user.getId(), lmsIntegration.getRoleId(), userSecPortalRoleIds);
    }

    /**
     * Returns the first visible link, in loader order, whose integration differs from the one
     * being removed. It loads that integration with getIntegrationById. Returns null when there
     * are no other links or the loader reports a missing key.
     */
    private LmsIntegration getUsersHighestPriorityLmsIntegrationAfterRemoval(User user, Id lmsIntegrationId) throws PersistenceException {

        LmsIntegration lmsIntegration = null;
        Id userId = user.getId();

        try {
            List<UserLmsIntegration> userIntegrations = getAllIntegrationsByUserId(userId, false);
            LmsIntegrationManagerEx lmsIntegrationManager = LmsIntegrationManagerExFactory.getInstance();

            for (UserLmsIntegration integration : userIntegrations) {
                if (!integration.getLmsIntegrationId().equals(lmsIntegrationId)) {
                    lmsIntegration = lmsIntegrationManager.getIntegrationById(integration.getLmsIntegrationId());
                    break;
                }
            }
        } catch (KeyNotFoundException ke) {
            // user doesn't have any other integrations
        }

        return lmsIntegration;
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.integration.service.UserIntegrationManagerEx#isUserPrimaryRoleLmsIntegrationRole(blackboard.persist.Id,
     * blackboard.platform.integration.LmsIntegration)
     */
    @Override
    public boolean isUserPrimaryRoleLmsIntegrationRole(Id userId, LmsIntegration lmsIntegration) throws KeyNotFoundException,
            PersistenceException {

        boolean isUserPrimaryRoleLmsIntegrationRole = false;

        // Loads the user fresh, so only the persisted primary role is compared. A role set on a
        // User object but not yet saved does not count.
        User user = UserDbLoaderEx.Default_2.getInstance().loadByIdIgnoreRowStatus(userId);
        Id userPrimaryRole = user.getPortalRoleId();
        if (userPrimaryRole.equals(lmsIntegration.getRoleId())) {
            isUserPrimaryRoleLmsIntegrationRole = true;
        }
        return isUserPrimaryRoleLmsIntegrationRole;
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.integration.service.UserIntegrationManagerEx#addPrimaryIntegrationRole(blackboard.data.user.User,
     * blackboard.platform.integration.LmsIntegration)
     */
    @Override
    public void addPrimaryIntegrationRole(User user, LmsIntegration integration) {
        // Changes only the in-memory user; the caller must persist it.
        try {
            LmsIntegration highestPriorityInt = getUsersHighestPriorityLmsIntegration(user.getId());
            // With no existing integration, the new integration's role becomes primary.
            if (null == highestPriorityInt) {
                user.setPortalRoleId(integration.getRoleId());
                return;
            }
            // If the user's stored primary role is not the current highest integration's role, it
            // was set some other way and is left alone.
            if (!isUserPrimaryRoleLmsIntegrationRole(user.getId(), highestPriorityInt)) {
                return;
            }

            // Lower delegation priority wins and a tie goes to the new integration. For example,
            // existing 1 and new 2 keeps the existing role; existing 2 and new 2 takes the new
            // role.
            if (highestPriorityInt.getDelegationPriority() < integration.getDelegationPriority()) {
                user.setPortalRoleId(highestPriorityInt.getRoleId());
            } else {
                user.setPortalRoleId(integration.getRoleId());
            }

        } catch (KeyNotFoundException e) {
            user.setPortalRoleId(integration.getRoleId());
        } catch (PersistenceException e) {
            throw new IntegrationException(e);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * blackboard.platform.integration.service.UserIntegrationManagerEx#addSecondaryIntegrationRole(blackboard.data.user.User)
     */
    @Override
    public void addSecondaryIntegrationRole(User user) {

        List<UserLmsIntegration> userIntegrations;
        try {
            // Hidden integrations are excluded. A missing key means there is nothing to add, so it
            // is ignored.
            userIntegrations = getAllIntegrationsByUserId(user.getId(), false);
            handleSecondaryIntegrationRole(user, userIntegrations);
        } catch (KeyNotFoundException e) {
        } catch (PersistenceException e) {
            throw new IntegrationException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.platform.integration.service.UserIntegrationManagerEx#updateUserDataSourceAndIntegrationRole(blackboard.platform.
     * integration.LmsIntegration)
     */
    @Override
    public void updateUserDataSourceAndIntegrationRole(LmsIntegration integration) {
        try {
            UserDbLoader userLoader = UserDbLoader.Default.getInstance();
            UserDbPersister userPersister = UserDbPersister.Default.getInstance();
            List<UserLmsIntegration> userIntegrations;

            // Visits every user linked to the changed integration, then re-reads each user's own
            // visible links.
            List<UserLmsIntegration> userLmsList = getAllIntegratedUsersByIntegration(integration.getId());

            for (UserLmsIntegration userLmsInt : userLmsList) {
                // 1. only users with more than one integration are affected
                Id userId = userLmsInt.getUserId();
                userIntegrations = getAllIntegrationsByUserId(userId, false);
                // A user whose only visible link is this integration keeps their role and data
                // source unchanged.
                if (userIntegrations.size() > 1) {
                    boolean persistUser = false;
                    // Loaded with the plain loader, unlike the removal path, which ignores row
                    // status.
                    User user = userLoader.loadById(userId);
                    // 2. update primary portal role
                    persistUser = setUserPrimaryPortalRoleAfterUpdate(user, integration, userIntegrations);
                    // 3. update secondary portal role
                    handleSecondaryIntegrationRole(user, userIntegrations);
                    // 4. update user data source for the integration.
                    if (isUserOwnedByIntegration(userId)) {
                        // Ownership again excludes users with any hidden integration, so their
                        // data source is left unchanged.
                        setUserDataSourceAfterUpdate(user, integration, userIntegrations);
                        persistUser = true;
                    }

                    if (persistUser) {
                        // Persist happens before the cache flush, so the next cache load reads the
                        // saved roles.
                        userPersister.persist(user);
                    }
                    // flush the user's cached portal role assignments
                    UserPortalRoleCache.getInstance().flushEntry(user.getId());
                }

            }
        } catch (PersistenceException e) {
            throw new IntegrationException(e);
        } catch (ValidationException e) {
            throw new IntegrationException(e);
        }
    }

    /**
     * Treats the first link as the current highest-priority integration; the caller guarantees at
     * least two links, so get(0) exists. The primary role is recomputed only when the stored
     * primary role equals that integration's role, so a role set some other way is kept.
     */
    private boolean setUserPrimaryPortalRoleAfterUpdate(User user, LmsIntegration integration, List<UserLmsIntegration> userIntegrations)
            throws PersistenceException {
        boolean persistUser = false;

        Id userId = user.getId();
        LmsIntegrationManagerEx lmsIntegrationManager = LmsIntegrationManagerExFactory.getInstance();
        LmsIntegration currentHighestPriorityInt = lmsIntegrationManager.getIntegrationByIdWithoutDataSourceInfo(userIntegrations.get(0)
                .getLmsIntegrationId());

        if (isUserPrimaryRoleLmsIntegrationRole(userId, currentHighestPriorityInt)) {
            LmsIntegration highestPriorityInt = getUsersHighestPriorityLmsIntegrationAfterUpdate(userIntegrations, integration);
            // after the update, the user could get another
            // integration with higher or equal priority.
            user.setPortalRoleId(highestPriorityInt.getRoleId());
            persistUser = true;
        }

        return persistUser;

    }

    private void setUserDataSourceAfterUpdate(User user, LmsIntegration integration, List<UserLmsIntegration> userIntegrations)
            throws PersistenceException {

        // Uses the same winner as the primary-role update, so the role and data source stay tied
        // to one integration.
        LmsIntegration highestPriorityInt = getUsersHighestPriorityLmsIntegrationAfterUpdate(userIntegrations, integration);

        user.setDataSourceId(highestPriorityInt.getDataSourceId());
    }

    /**
     * Compares the updated integration only with the first other link in the list. The lower
     * delegation priority wins and a tie keeps the other integration. For example, other 3 and
     * updated 2 returns the updated one, while other 2 and updated 2 returns the other. Returns
     * null if every link belongs to the updated integration.
     */
    private LmsIntegration getUsersHighestPriorityLmsIntegrationAfterUpdate(List<UserLmsIntegration> userIntegrations,
            LmsIntegration integration) throws PersistenceException {
        LmsIntegration lmsIntegration = null;
        LmsIntegrationManagerEx lmsIntegrationManager = LmsIntegrationManagerExFactory.getInstance();

        // compare the first other integration against the updated one
        for (UserLmsIntegration userLms : userIntegrations) {
            if (userLms.getLmsIntegrationId().equals(integration.getId())) {
                continue;
            } else {
                lmsIntegration = lmsIntegrationManager.getIntegrationByIdWithoutDataSourceInfo(userLms.getLmsIntegrationId());
                if (lmsIntegration.getDelegationPriority() > integration.getDelegationPriority()) {
                    lmsIntegration = integration;
                }
                break;
            }

        }

        return lmsIntegration;
    }

    /**
     * Reads the primary role from the in-memory user, so during an update it sees the primary role
     * just set in step 2 even before the user is persisted. Each integration whose role differs
     * from the primary role is added as a secondary role, and the one matching the primary role is
     * removed. A missing key stops the loop silently.
     */
    private void handleSecondaryIntegrationRole(User user, List<UserLmsIntegration> userIntegrations) {
        try {
            List<Id> userSecPortalRoleIds = getUserSecondaryPortalRoles(user.getId());
            LmsIntegrationManagerEx lmsIntegrationManager = LmsIntegrationManagerExFactory.getInstance();

            for (UserLmsIntegration userIntegration : userIntegrations) {
                LmsIntegration integration = lmsIntegrationManager.getIntegrationByIdWithoutDataSourceInfo(userIntegration
                        .getLmsIntegrationId());

                if (!integration.getRoleId().equals(user.getPortalRoleId())) {
                    persistSecondaryPortalRole(user.getId(), integration, userSecPortalRoleIds);
                } else
                // if it get the primary role, delete it from secondary role.
                {
                    deleteSecondaryPortalRole(user.getId(), integration.getRoleId(), userSecPortalRoleIds);
                }
            }
        } catch (KeyNotFoundException e) {
        } catch (PersistenceException e) {
            throw new IntegrationException(e);
        } catch (ValidationException e) {
            throw new IntegrationException(e);
        }
    }

    private void persistSecondaryPortalRole(Id userId, LmsIntegration integration, List<Id> userSecPortalRoleIds)
            throws PersistenceException, ValidationException {
        // Adds the role only if it is absent. The new row carries the integration's data source in
        // its DataSourceId attribute, and the id is appended to the shared list so later
        // iterations do not add it again.
        if (!userSecPortalRoleIds.contains(integration.getRoleId())) {
            UserRole userRole = new UserRole();
            userRole.setUserId(userId);
            userRole.getBbAttributes().setId("DataSourceId", integration.getDataSourceId());
            userRole.setPortalRoleId(integration.getRoleId());
            UserRoleDbPersister.Default.getInstance().persist(userRole);
            userSecPortalRoleIds.add(integration.getRoleId());
        }
    }

    private void deleteSecondaryPortalRole(Id userId, Id roleId, List<Id> userSecPortalRoleIds) throws KeyNotFoundException,
            PersistenceException {
        // Deletes by user and role id only when the role appears in the preloaded list, which
        // avoids a delete for a role the user does not hold.
        if (userSecPortalRoleIds.contains(roleId)) {
            UserRoleDbPersister.Default.getInstance().deleteByUserIdAndInstitutionRoleId(userId, roleId);
        }
    }

    /**
     * Returns a fresh, modifiable list of role ids that callers use as a working set within one
     * pass.
     */
    private List<Id> getUserSecondaryPortalRoles(Id userId) throws PersistenceException {
        PortalRoleDbLoader portalRoleLoader = PortalRoleDbLoader.Default.getInstance();
        List<PortalRole> userSecPortalRoles = portalRoleLoader.loadSecondaryRolesByUserId(userId);
        List<Id> userSecPortalRoleIds = new ArrayList<Id>();
        for (PortalRole portalRole : userSecPortalRoles) {
            userSecPortalRoleIds.add(portalRole.getId());
        }
        return userSecPortalRoleIds;
    }

}
