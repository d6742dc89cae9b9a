/*
 * Reads and rewrites the recipient rows of notification items in eud_item_recipient. Single
 * lookups and updates go through mapped criteria queries. Set-based inserts, deletes and status
 * changes go through private ModificationQuery subclasses: getSql emits placeholders and
 * prepareStatement must bind values in exactly that order. Three shared static helpers add SQL to
 * several of those queries. One skips users who already hold a row for the item and type; the
 * other two, which must stay in step, keep only users with an enabled delivery method. Batch
 * loaders run named external queries whose handlers fold each result set into one batch.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.course.Course;
import blackboard.data.course.CourseManagerFactory;
import blackboard.data.course.CourseMembership;
import blackboard.data.role.RoleUtil;
import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.DiscoverableItem.RecipientDeletionPolicy;
import blackboard.platform.nautilus.Distributor;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.NotificationBatch;
import blackboard.platform.nautilus.internal.NotificationDigestBatch;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * DAO for NotificationItemRecipient data
 */
public class NotificationItemRecipientDAO extends SimpleDAO<NotificationItemRecipient>
{
  /**
   * Table alias passed to every SimpleSelectQuery and criteria builder here, so mapped property
   * names resolve against the recipient table.
   */
  private static final String  EUD_ITEM_RECIPIENT_ALIAS = "r";
  /**
   * Binds the generic DAO support to the NotificationItemRecipient mapping, which the
   * criteria-based loaders, updates and deletes below all use.
   */
  public NotificationItemRecipientDAO()
  {
    super(NotificationItemRecipient.class, "EudItemRecipient");
  }

  /**
   * Fallback batch size for loadReadyNotifications, kept when the configured property is missing
   * or does not parse as an integer.
   */
  private static final int DEFAULT_NOTIFICATIONS_PER_DISTRIBUTION = 10000;

  /**
   * Mapping of NotificationItem, added to the digest and ready-notification external queries so
   * their selects can be mapped to item data.
   */
  static DbObjectMap notificationMapping = AnnotationMappingFactory.getMap(NotificationItem.class);

  /**
   * Runs two statements in sequence for one course: a delete of recipients whose course_users row
   * has a nonzero row_status, then an insert for every row_status 0 member of a qualifying item
   * who has no row yet. The status and uuid passed in are written to each inserted row.
   */
  public void deltaEnrollmentBlitz(Id courseId, String uuid, NotificationItemRecipient.Status status) throws PersistenceException
  {
    //step 1: delete recipients in the course whose enrollment is no longer active
    DeltaEnrollmentBlitzDeleteQuery updateQuery = new DeltaEnrollmentBlitzDeleteQuery(courseId);
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(updateQuery);

    //step2: then insert items
    DeltaEnrollmentBlitzInsertQuery insertQuery = new DeltaEnrollmentBlitzInsertQuery(courseId, uuid, status);
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(insertQuery);
  }

  /**
   * Set-based insert covering every important, non-pending item of one course at once. It joins
   * course members to each item's role rows and keeps a member only when their course role carries
   * the entitlement named on that role row.
   */
  private static class DeltaEnrollmentBlitzInsertQuery extends ModificationQuery
  {
    private final Id _courseId;
    private final NotificationItemRecipient.Status _status;
    private final String _uuid;

    public DeltaEnrollmentBlitzInsertQuery(Id courseId,String uuid, NotificationItemRecipient.Status status)
    {
      _courseId = courseId;
      _status = status;
      _uuid = uuid;
    }

    /**
     * Builds one INSERT ... SELECT; bind positions are status, uuid, course id, then the
     * customization parameters, which prepareStatement fills in the same order.
     */
    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      // On Oracle the pk1 column is filled from eud_item_recipient_seq.nextval inside the select;
      // the other branch leaves pk1 out of the column list. Both branches emit the same two
      // placeholders, so binding is identical.
      if (!getBbDatabase().isOracle())
      {
        sql.append(" INSERT INTO eud_item_recipient ( eud_item_pk1, user_pk1, status,type,uuid ) ");
        sql.append(" SELECT i.pk1, cu.users_pk1, ?, r.type,? ");
      }
      else
      {
        sql.append(" INSERT INTO eud_item_recipient ( eud_item_pk1, user_pk1, status, type, pk1, uuid ) ");
        sql.append(" SELECT i.pk1, cu.users_pk1, ?, r.type, eud_item_recipient_seq.nextval,?");
      }
      // Comma joins; course_main is joined only so addCustomizationExclusions can read
      // c.service_level for the context type.
      sql.append(" FROM course_users cu,eud_item i , eud_item_role r, course_main c ");
      sql.append(" WHERE cu.crsmain_pk1=i.crsmain_pk1 and c.pk1 = cu.crsmain_pk1 and cu.crsmain_pk1 = ? ");
      sql.append(" AND i.data_pending_ind='N' AND r.eud_item_pk1=i.pk1  ");
      sql.append(" AND cu.row_status = 0  AND i.important_ind='Y' ");
      // Matches the member's course role against every role granted the entitlement stored on the
      // item's role row, so one item can reach several roles.
      sql.append(" AND cu.role in (SELECT course_role FROM course_roles_entitlement where entitlement_uid=r.entitlement_entitlement_uid) ");
      // Column references rather than placeholders are passed, so the duplicate check compares
      // against each joined item and role type and adds no bind parameters.
      sql.append("AND " + buildRecipientExclusionClause(this, "i.pk1", "r.type"));
      // With both aliases given, the fragment reads source type, event type and context type from
      // the joined rows and needs only the course id bound once per distributor.
      addCustomizationExclusions(sql, "i", "c");

      return sql.toString();
    }

    /**
     * Binds status at 1, uuid at 2 and course id at 3, matching the three placeholders that
     * precede the customization fragment in getSql.
     */
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException,
        PersistenceException
    {
      String sql = getSql();
      PreparedStatement stmt = con.prepareStatement(sql);
      String strStatus = _status.getStatusKey();
      stmt.setString(1, strStatus);
      stmt.setString(2, _uuid);
      Bb5Util.setId(stmt, 3, _courseId);
      // A null item selects the branch that binds one course id per distributor, which fits the
      // aliased fragment built above.
      prepareCustomizationExclusions(stmt, 4, null, _courseId);
      return stmt;
    }
  }

  /**
   * Removes recipient rows of one course's items when the same user's course_users row in that
   * course has a row_status other than 0.
   */
  private static class DeltaEnrollmentBlitzDeleteQuery extends ModificationQuery
  {
    private final Id  _courseId;

    public DeltaEnrollmentBlitzDeleteQuery( Id courseId)
    {
      _courseId = courseId;
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      sql.append(" delete from eud_item_recipient ");
      // The subselect collects pk1 values first so the outer DELETE targets recipient rows by key
      // rather than through a multi-table delete.
      sql.append(" where pk1 in (select ir.pk1 from eud_item i, eud_item_recipient ir, course_users cu ");
      sql.append("               where  i.pk1=ir.eud_item_pk1 AND  ");
      sql.append("                      i.crsmain_pk1= cu.crsmain_pk1 AND ");
      sql.append("                      ir.user_pk1=cu.users_pk1 AND ");
      sql.append("                      i.crsmain_pk1=? AND ");
      sql.append("                      cu.row_status <> 0) ");

      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();

      PreparedStatement stmt = con.prepareStatement(sql);

      Bb5Util.setId(stmt, 1, _courseId);

      return stmt;
    }
  }

  /**
   * Wraps the id in a one-element array and delegates, so it shares the DELETED filter and the
   * optional type filter.
   */
  public List<NotificationItemRecipient> loadByNotificationItem(Id notificationId, NotificationItemRecipient.Type recipientType)
  {
    return loadByNotificationItems(new Id[] { notificationId }, recipientType);
  }

  /**
   * Loads recipients of any of the given items, always excluding rows whose status is DELETED;
   * with two ids and a null type, every non-deleted row of both items comes back.
   */
  public List<NotificationItemRecipient> loadByNotificationItems(Id[] notificationIds, NotificationItemRecipient.Type recipientType)
  {
    final SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_ITEM_RECIPIENT_ALIAS);
    final Criteria          criteria = query.getCriteria();
    CriterionBuilder        builder = criteria.createBuilder(EUD_ITEM_RECIPIENT_ALIAS);

    criteria.add(builder.in("eudItemId", (Object[])notificationIds));
    criteria.add(builder.notEqual("status", NotificationItemRecipient.Status.DELETED));
    // A null type leaves the type unfiltered, so recipients of every type are returned.
    if( recipientType != null )
    {
      criteria.add(builder.equal("type",recipientType));
    }
    return getDAOSupport().loadList(query);
  }

  /**
   * Same as loadByNotificationItems with the type filter replaced by a single-user filter; DELETED
   * rows are still excluded.
   */
  public List<NotificationItemRecipient> loadByNotificationIdsAndUserId(Id[] notificationIds, Id userId)
  {
    final SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_ITEM_RECIPIENT_ALIAS);
    final Criteria          criteria = query.getCriteria();
    CriterionBuilder        builder = criteria.createBuilder(EUD_ITEM_RECIPIENT_ALIAS);

    criteria.add(builder.in("eudItemId", (Object[])notificationIds));
    criteria.add(builder.equal("userId",userId));
    criteria.add(builder.notEqual("status", NotificationItemRecipient.Status.DELETED));
    return getDAOSupport().loadList(query);
  }

  /**
   * Unlike the loaders above, no DELETED exclusion is added, so a null status returns every row of
   * the item, deleted ones included.
   */
  public List<NotificationItemRecipient> loadByNotificationItemAndStatus(Id eudItemId, NotificationItemRecipient.Status status)
  {
    final SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_ITEM_RECIPIENT_ALIAS);
    query.addWhere("eudItemId", eudItemId);
    if( status != null )
    {
      query.addWhere("status", status);
    }
    return getDAOSupport().loadList(query);
  }

  /**
   * Plain equality on status across all items; passing DELETED returns the rows the other loaders
   * hide.
   */
  public List<NotificationItemRecipient> loadByStatus(NotificationItemRecipient.Status status)
  {
    final SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_ITEM_RECIPIENT_ALIAS);
    query.addWhere("status", status);
    return getDAOSupport().loadList(query);
  }

  /**
   * Overwrites the status of every recipient row of the item, whatever its type or current status.
   */
  public void updateStatusByNotificationId(Id notificationId, NotificationItemRecipient.Status status) throws PersistenceRuntimeException
  {
    GenericUpdateQuery query = new GenericUpdateQuery(getDAOSupport().getMap());
    query.set("status", status);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("eudItemId", notificationId));
    getDAOSupport().execute(query);
  }

  /**
   * Sets the status of the recipients of the notification and clears their
   * reminded flag, optionally leaving neutered recipients untouched.
   *
   * @param notificationId
   * @param status
   * @param exemptNeuters
   * @throws PersistenceRuntimeException
   */
  public void resetNonNeuterRecipients(Id notificationId, NotificationItemRecipient.Status status, boolean exemptNeuters) throws PersistenceRuntimeException
  {
    GenericUpdateQuery query = new GenericUpdateQuery(getDAOSupport().getMap());
    query.set("status", status);
    // Every row the update touches also gets reminded_ind set to false, in the same statement as
    // the status change.
    query.set("reminded_ind", false);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("eudItemId", notificationId));
    // The NEUTER test is evaluated against each row's status before the update, so rows already
    // NEUTER keep both their status and their reminded flag.
    if(exemptNeuters)
    {
      crit.add(crit.notEqual("status", NotificationItemRecipient.Status.NEUTER));
    }
    getDAOSupport().execute(query);
  }

  /**
   * Changes the status of the recipient with the specified recipient id
   * to the status specified.
   *
   * @param eudRecipientId
   * @param status
   * @throws PersistenceRuntimeException
   */
  public void updateStatusByNotificationRecipientId(Id eudRecipientId, NotificationItemRecipient.Status status) throws PersistenceRuntimeException
  {
    // Targets a single row by its primary key, leaving other rows of the same item and user
    // untouched.
    GenericUpdateQuery query = new GenericUpdateQuery(getDAOSupport().getMap());
    query.set("status", status);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", eudRecipientId));
    getDAOSupport().execute(query);
  }

  /**
   * Changes the status of all the recipients for the notificationId and userId specified
   *
   * @param eudItemId
   * @param userId
   * @param status
   * @throws PersistenceRuntimeException
   */
  public void updateStatusByNotificationIdAndUserId(Id eudItemId, Id userId, NotificationItemRecipient.Status status) throws PersistenceRuntimeException
  {
    GenericUpdateQuery query = new GenericUpdateQuery(getDAOSupport().getMap());
    query.set("status", status);

    // Both equalities are combined into one AND criterion, so only the rows of that user on that
    // item change.
    Criteria coreCriteria = query.getCriteria();
    CriterionBuilder criterionBuilder = coreCriteria.createBuilder();
    Criterion criterion1 = criterionBuilder.equal("eudItemId", eudItemId);
    Criterion criterion2 = criterionBuilder.equal("userId", userId);
    Criterion criterionAnd = criterionBuilder.and(criterion1, criterion2);
    coreCriteria.add(criterionAnd);

    getDAOSupport().execute(query);
  }

  /**
   * Changes the status of all the recipients for the notificationId and a list of userIds specified
   *
   * @param notificationId
   * @param userIdsSet
   * @param status
   * @throws PersistenceRuntimeException
   */
  public void updateStatusByNotificationIdAndUserIds(Id notificationId, Set<Id> userIdsSet, NotificationItemRecipient.Status status) throws PersistenceRuntimeException, PersistenceException
  {
    // Does nothing when the set is empty or either other argument is null, which also keeps
    // UpdateStatusQuery's constructor from throwing.
    if(CollectionUtils.notEmpty(userIdsSet) && notificationId != null && status != null)
    {
      // Ids are split into chunks two smaller than the database's bind-parameter limit. Each chunk
      // also binds the status and notification id, so a chunk has two more parameters than its
      // size.
      List<List<Id>> subsets = CollectionUtils.splitListIntoGroups(new ArrayList<Id>(userIdsSet), getBatchSize() - 2);
      // Each chunk runs as its own statement; with a limit of 1000 and 2500 users, chunks of 998,
      // 998 and 504 ids give three updates.
      for(List<Id> userIdsSet2000 : subsets)
      {
        PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new UpdateStatusQuery(notificationId, userIdsSet2000, status));
      }
    }
  }

  /**
   * Changes the status of all the recipients for a list of notificationIds and userId specified
   *
   * @param notificationIds
   * @param userId
   * @param status
   * @throws PersistenceRuntimeException
   */
  public void updateStatusByNotificationIdsAndUserId(Set<Id> notificationIds, Id userId, NotificationItemRecipient.Status status) throws PersistenceRuntimeException, PersistenceException
  {
    // Mirrors updateStatusByNotificationIdAndUserIds with the roles swapped: many items, one user,
    // so status and user id take the two extra bind slots.
    if(CollectionUtils.notEmpty(notificationIds) && userId != null && status != null)
    {
      List<List<Id>> subsets = CollectionUtils.splitListIntoGroups(new ArrayList<Id>(notificationIds), getBatchSize() - 2);
      for(List<Id> notificationIdsSet2000 : subsets)
      {
        PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new UpdateStatusByNotificationIdsQuery(notificationIdsSet2000, userId, status));
      }
    }
  }

  /**
   * Deletes all the recipient records for a list of notificationIds
   * that belong to userId specified
   *
   * @param notificationIds
   * @param userId
   * @throws PersistenceRuntimeException
   */
  public void hardDeleteRecipientsByNotificationIdsAndUserId(List<String> notificationIds, Id userId) throws PersistenceRuntimeException, PersistenceException
  {
    // Returns without running anything for an empty or null list or a null user, so
    // DeleteRecipientsQuery is never built with empty input.
    if(!CollectionUtils.notEmpty(notificationIds) || userId == null)
    {
      return;
    }
    // One less than the bind limit because each chunk binds the user id once beside its item ids.
    List<List<String>> subsets = CollectionUtils.splitListIntoGroups(notificationIds, getBatchSize() - 1);
    for(List<String> notificationIdsSet2000 : subsets)
    {
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new DeleteRecipientsQuery(notificationIdsSet2000, userId));
    }
  }

  /**
   * Bind-parameter ceiling of the default database instance; the chunking callers subtract the
   * fixed parameters each statement adds.
   */
  private int getBatchSize()
  {
    return BbDatabase.getDefaultInstance().getMaximumNumberOfBindingParameters();
  }

  /**
   * Hard deletes a recipient from a notification
   *
   * @param notificationId
   * @param userId
   */
  public void hardDeleteRecipient(Id notificationId, Id userId)
  {
    // Deletes every row for the item and user pair, whatever its type or status.
    try
    {
      DeleteQuery deleteQuery = new DeleteQuery(getDAOSupport().getMap());
      Criteria criteria = deleteQuery.getCriteria();
      criteria.add(criteria.equal("eudItemId", notificationId));
      criteria.add(criteria.equal("userId", userId));
      getDAOSupport().execute(deleteQuery);
    }
    catch(PersistenceRuntimeException pre)
    {
      // A key-not-found failure is treated as nothing to delete; any other persistence failure
      // propagates unchanged.
      if(!pre.getIsKeyNotFoundException())
      {
        throw pre;
      }
    }
  }

  /**
   * Delete recipients of the given course and user
   *
   * @param courseId
   * @param userId
   *
   */
  public void hardDeleteByCourseAndUser(Id courseId, Id userId)
  {
    try
    {
      // The query carries its own SQL joining recipients to their items, so every row of the user
      // on any item of the course is removed.
      DeleteByCourseAndUserIdQuery query = new DeleteByCourseAndUserIdQuery(userId, courseId);
      getDAOSupport().delete(query);
    }
    catch(PersistenceRuntimeException pre)
    {
      if(!pre.getIsKeyNotFoundException())
      {
        throw pre;
      }
    }
  }

  /**
   * Deletes the recipient records of the given user for the notifications
   * matching the given source
   *
   * @param sourceId
   * @param userId
   */
  public void hardDeleteRecipientsBySourceIdAndUserId(SourceId sourceId, Id userId)
  {
    try
    {
      // Matching by source, event type and parent is delegated to
      // DeleteRecipientsBySourcePk1AndUserId; key-not-found is swallowed as in the other hard
      // deletes.
      DeleteRecipientsBySourcePk1AndUserId query = new DeleteRecipientsBySourcePk1AndUserId(sourceId, userId);
      getDAOSupport().delete(query);
    }
    catch(PersistenceRuntimeException pre)
    {
      if(!pre.getIsKeyNotFoundException())
      {
        throw pre;
      }
    }
  }

  /**
   * Deletes all the recipients associated with a particular notification id
   *
   * @param notificationId
   */
  public void hardDeleteByNotificationId(Id notificationId)
  {
    try
    {
      // Removes every recipient row of the item regardless of user, type or status.
      DeleteQuery deleteQuery = new DeleteQuery(getDAOSupport().getMap());
      Criteria criteria = deleteQuery.getCriteria();
      criteria.add(criteria.equal("eudItemId", notificationId));
      getDAOSupport().execute(deleteQuery);
    }
    catch(PersistenceRuntimeException pre)
    {
      if(!pre.getIsKeyNotFoundException())
      {
        throw pre;
      }
    }
  }

  /**
   * Hard deletes the recipients associated with the specified group whose
   * course memberships are in the given list.
   *
   * @param groupId
   * @param membershipIds
   */
  public void hardDeleteByGroupAndMembership(Id groupId, Collection<Id> membershipIds)
  {
    // A null or empty collection runs no query, which the placeholder list in
    // DeleteByGroupAndMembershipQuery needs, since it cannot be built from zero ids.
    if(membershipIds != null && membershipIds.size() > 0)
    {
      DeleteByGroupAndMembershipQuery query = new DeleteByGroupAndMembershipQuery(groupId, membershipIds);
      getDAOSupport().delete(query);
    }
  }

  /**
   * Removes the item's rows of the given type except those with status 'N' held by row_status 0
   * members of the listed groups, so those group members' 'N' rows survive.
   */
  public void hardDeleteRecipientsByNotificationIdAndGroups(Id notificationId, Id courseId, Set<Id> groupIds, NotificationItemRecipient.Type type)
  {
    try
    {
      DeleteRecipientsByNotificationIdAndGroups query = new DeleteRecipientsByNotificationIdAndGroups(notificationId, courseId, groupIds, type);
      getDAOSupport().delete(query);
    }
    catch(PersistenceRuntimeException pre)
    {
      if(!pre.getIsKeyNotFoundException())
      {
        throw pre;
      }
    }
  }

  /**
   * Unlike the previous method, deletes exactly the rows of the type whose users are row_status 0
   * members of the listed groups; a null or empty set makes the query constructor throw.
   */
  public void hardDeleteActorsByNotificationIdAndGroupIds(Id notificationId, Id courseId, Set<Id> groupIds, NotificationItemRecipient.Type type)
  {
    try
    {
      DeleteRecipientsByNotificationIdAndGroupId query = new DeleteRecipientsByNotificationIdAndGroupId(notificationId, courseId, groupIds, type);
      getDAOSupport().delete(query);
    }
    catch(PersistenceRuntimeException pre)
    {
      if(!pre.getIsKeyNotFoundException())
      {
        throw pre;
      }
    }
  }

  /**
   * Deletes the item's rows of the given type for an explicit set of users; the query constructor
   * rejects an empty set or a missing type.
   */
  public void hardDeleteActorsByNotificationIdAndUserIds(Id notificationId, Set<Id> userIds, NotificationItemRecipient.Type type)
  {
    try
    {
      DeleteRecipientsByNotificationIdAndUserId query = new DeleteRecipientsByNotificationIdAndUserId(notificationId, userIds, type);
      getDAOSupport().delete(query);
    }
    catch(PersistenceRuntimeException pre)
    {
      if(!pre.getIsKeyNotFoundException())
      {
        throw pre;
      }
    }
  }

  /**
   * Entitlements are turned into course roles inside the query, and rows of members holding those
   * roles in the course are deleted.
   */
  public void hardDeleteActorsByNotificationIdAndEntitlement(Id notificationId, Id courseId, Set<String> entitlements, NotificationItemRecipient.Type type)
  {
    try
    {
      DeleteRecipientsByNotificationIdAndEntitlement query = new DeleteRecipientsByNotificationIdAndEntitlement(notificationId, courseId, entitlements, type);
      getDAOSupport().delete(query);
    }
    catch(PersistenceRuntimeException pre)
    {
      if(!pre.getIsKeyNotFoundException())
      {
        throw pre;
      }
    }
  }

  /**
   * Inserts rows for group members who lack a type row with status 'N' on the item; the table name
   * is passed so the Oracle branch can name its sequence.
   */
  public void updateRecipientsByNotificationIdAndGroupIds(NotificationItem notification, Set<Id> groups, NotificationItemRecipient.Status status, NotificationItemRecipient.Type type) throws PersistenceRuntimeException, PersistenceException
  {
    InsertByCourseIdAndGroupsListCheckDuplicateQuery query = new InsertByCourseIdAndGroupsListCheckDuplicateQuery(notification, groups, status, type, getDAOSupport().getMap().getTableName());
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
  }

  /**
   * Inserts recipient rows for row_status 0 members of the given groups, skipping users who
   * already have a row for this item and type with status 'N'.
   */
  private static class InsertByCourseIdAndGroupsListCheckDuplicateQuery extends ModificationQuery
  {
    private final NotificationItem _notification;
    private final Set<Id> _groups;
    private final NotificationItemRecipient.Status _status;
    private final NotificationItemRecipient.Type _type;
    private final String _tableName;

    public InsertByCourseIdAndGroupsListCheckDuplicateQuery(NotificationItem item, Set<Id> groups, NotificationItemRecipient.Status status, NotificationItemRecipient.Type type, String tableName)
    {
      _notification = item;
      _groups = groups;
      _status = status;
      _type = type;
      _tableName = tableName;
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      // Item id, status and type are bound as constants in the select list, so each selected
      // member row becomes one new recipient row tagged with its group.
      if (!getBbDatabase().isOracle())
      {
        sql.append(" INSERT INTO eud_item_recipient (group_pk1,eud_item_pk1, user_pk1, status,type ) ");
        sql.append(" SELECT g.groups_pk1, ?, cu.users_pk1, ?, ? ");
      }
      else
      {
        sql.append(" INSERT INTO eud_item_recipient ( group_pk1, eud_item_pk1, user_pk1, status, type, pk1 ) ");
        // The sequence name is the mapped table name plus "_seq", which is why the table name is
        // carried into this query.
        sql.append(" SELECT g.groups_pk1, ?, cu.users_pk1, ?, ?, " + _tableName + "_seq.nextval");
      }

      sql.append(" FROM course_users cu, group_users g ");
      sql.append(" WHERE g.course_users_pk1=cu.pk1 and cu.crsmain_pk1 = ? ");
      sql.append(" AND cu.row_status = 0 ");
      // Only rows with status 'N' count as existing here, so a user whose row for this item and
      // type has another status can be inserted again.
      sql.append(" AND cu.users_pk1 not in (select user_pk1 from eud_item_recipient where eud_item_pk1=? and type=? and status='N')");

      // The literal 0 opens the list so each group adds ",? "; with a null set the list is just
      // (0).
      sql.append(" AND g.groups_pk1 IN ( 0 ");
      if(_groups != null)
      {
        for(int i = 0; i < _groups.size(); i++)
        {
          sql.append(",? ");
        }
      }
      sql.append(")");

      // Null aliases put placeholders for source type, event type and context type into the
      // fragment, filled from the item when binding; items that override settings skip the filter
      // entirely.
      if (!_notification.getOverrideSettings())
        addCustomizationExclusions(sql, null, null);

      return sql.toString();
    }

    /**
     * Bind order follows getSql: item id, status, type, course id, item id and type for the 'N'
     * check, the group pk1s, then the customization values.
     */
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException,
        PersistenceException
    {
      String sql = getSql();

      PreparedStatement stmt = con.prepareStatement(sql);
      int bindIndex = 1;
      Bb5Util.setId(stmt, bindIndex++, _notification.getId());
      stmt.setString(bindIndex++, _status.getStatusKey());
      stmt.setString(bindIndex++,_type.getTypeKey());
      Bb5Util.setId(stmt, bindIndex++, _notification.getCourseId());
      Bb5Util.setId(stmt, bindIndex++, _notification.getId());
      stmt.setString(bindIndex++,_type.getTypeKey());
      if(_groups != null)
      {
        for(Id groupId : _groups)
        {
          // Each group Id is cast to PkId and bound as its integer pk1, so every Id in the set
          // must be a PkId.
          stmt.setInt(bindIndex++, ((PkId) groupId).getPk1());
        }
      }

      if (!_notification.getOverrideSettings())
        prepareCustomizationExclusions(stmt, bindIndex, _notification, _notification.getCourseId());

      return stmt;
    }
  }

  /**
   * Inserts recipients for the members of a set of groups in the
   * notification's course.
   */
  private static class InsertByCourseIdAndGroupsListQuery extends ModificationQuery
  {
    private final NotificationItem _notification;
    private final Set<Id> _groups;
    private final NotificationItemRecipient.Status _status;
    private final NotificationItemRecipient.Type _type;
    private final String _tableName;
    private final String _uuid;

    public InsertByCourseIdAndGroupsListQuery(NotificationItem item, Set<Id> groups, NotificationItemRecipient.Status status, NotificationItemRecipient.Type type,String uuid, String tableName)
    {
      _notification = item;
      _groups = groups;
      _status = status;
      _type = type;
      _tableName = tableName;
      _uuid=uuid;
    }

    /**
     * Both the item id and the type are bound twice, once in the select list and once in the
     * duplicate check, giving seven fixed parameters before the groups.
     */
    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      if (!getBbDatabase().isOracle())
      {
        sql.append(" INSERT INTO eud_item_recipient (group_pk1,  eud_item_pk1, user_pk1, status,type,uuid ) ");
        sql.append(" SELECT g.groups_pk1,?, cu.users_pk1, ?,?,? ");
      }
      else
      {
        sql.append(" INSERT INTO eud_item_recipient ( group_pk1, eud_item_pk1, user_pk1, status, type, pk1 ,uuid) ");
        sql.append(" SELECT g.groups_pk1, ?, cu.users_pk1, ?, ?, " + _tableName + "_seq.nextval,?");
      }

      sql.append(" FROM course_users cu, group_users g ");
      sql.append(" WHERE g.course_users_pk1=cu.pk1 and cu.crsmain_pk1 = ? ");
      sql.append(" AND cu.row_status = 0 ");
      // Placeholders rather than columns are passed, so the duplicate check adds two bind slots,
      // filled with the item id and the type.
      sql.append("AND " + buildRecipientExclusionClause(this, "?", "?"));
      sql.append(" AND g.groups_pk1 IN ( ");
      // Each group adds "?, " and the last comma is then replaced by ")"; two groups give "IN ( ?,
      // ?) ". At least one group is required, which insertByCourseIdAndGroups asserts.
      for(int i = 0; i < _groups.size(); i++)
      {
        sql.append("?, ");
      }
      sql.replace(sql.lastIndexOf(","), sql.lastIndexOf(",") + 1, ")");

      if (!_notification.getOverrideSettings())
        addCustomizationExclusions(sql, null, null);

      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException,
        PersistenceException
    {
      String sql = getSql();

      PreparedStatement stmt = con.prepareStatement(sql);
      int bindIndex = 1;
      Bb5Util.setId(stmt, bindIndex++, _notification.getId());
      stmt.setString(bindIndex++, _status.getStatusKey());
      stmt.setString(bindIndex++,_type.getTypeKey());
      stmt.setString(bindIndex++,_uuid);
      // The course id sits at position 5, after the four select-list values including the uuid.
      Bb5Util.setId(stmt, bindIndex++, _notification.getCourseId());
      Bb5Util.setId(stmt, bindIndex++, _notification.getId());
      stmt.setString(bindIndex++,_type.getTypeKey());

      for(Id groupId : _groups)
      {
        stmt.setInt(bindIndex++, ((PkId) groupId).getPk1());
      }

      // Binding starts right after the last group placeholder, matching where getSql appended the
      // fragment.
      if (!_notification.getOverrideSettings())
        prepareCustomizationExclusions(stmt, bindIndex, _notification, _notification.getCourseId());

      return stmt;
    }
  }

  /**
   * Class responsible for deleting recipients from groups whom are going to be
   * deleted.
   *
   * Important Notes:
   * - Caller of this method is expected to do all required operations/logging
   * prior to executing this deletion query.
   * - Method expects valid parameters (not null)
   *
   * @param groupId
   * @param membershipIds
   */
  private static class DeleteByGroupAndMembershipQuery extends ModificationQuery
  {
    private final Id _groupId;
    private final Collection<Id> _membershipIds;

    public DeleteByGroupAndMembershipQuery(Id groupId, Collection<Id> courseMembershipIds)
    {
      _groupId = groupId;
      _membershipIds = courseMembershipIds;
    }

    /**
     * Targets rows by recipient pk1 so that only the group's rows for the listed course
     * memberships are removed.
     */
    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      // Delete only those records belonging to the specified group and course_users.pk1
      sql.append(" DELETE FROM eud_item_recipient ");
      sql.append(" WHERE pk1 IN (");
      sql.append("   SELECT r.pk1 ");
      // Reaches course_users through users, so a user's row is deleted when any of that user's
      // memberships is listed, not only the one in the group's course.
      sql.append("   FROM   eud_item_recipient r, users u, course_users cu ");
      sql.append("   WHERE  r.group_pk1 = ? AND ");
      sql.append("          r.user_pk1 = u.pk1 AND ");
      sql.append("          u.pk1 = cu.users_pk1 AND ");
      sql.append("          cu.pk1 in (");
      for(int i = 0; i < _membershipIds.size(); i++)
      {
        sql.append("?,");
      }
      // Drops the comma after the last placeholder; three ids give "cu.pk1 in (?,?,?   ))".
      sql.deleteCharAt(sql.length() - 1);
      sql.append("   ))");

      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();

      PreparedStatement stmt = con.prepareStatement(sql);

      // The group id is bound at 1 and each membership's integer pk1 follows from position 2.
      Bb5Util.setId(stmt, 1, _groupId);
      int bindIndex = 2;
      for(Id id : _membershipIds)
      {
        stmt.setInt(bindIndex++, ((PkId) id).getPk1());
      }

      return stmt;
    }
  }

  /**
   * Fields are assigned only when validation passes; groups may be null, in which case the group
   * list is just (0).
   */
  private static class DeleteRecipientsByNotificationIdAndGroups extends ModificationQuery
  {
    private Id _notificationId;
    private Id _courseId;
    private Set<Id> _groups;
    private NotificationItemRecipient.Type _type;

    public DeleteRecipientsByNotificationIdAndGroups(Id notificationId, Id courseId, Set<Id> groups, NotificationItemRecipient.Type type)
    {
      // Unset ids count as invalid as well as nulls, so a notification or course Id must hold a
      // real key.
      if((notificationId == null || !notificationId.getIsSet()) || (courseId == null || !courseId.getIsSet()) || type == null)
      {
        throw new IllegalArgumentException(
             "Invalid arguments passed to InsertByCourseIdAndGroupsListQuery of NotificationItemRecipientDAO.");
      }
      else
      {
        _notificationId = notificationId;
        _courseId = courseId;
        _groups = groups;
        _type = type;
      }
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      sql.append(" DELETE FROM eud_item_recipient ");
      // A row is removed when its status is not 'N', or when it is 'N' and its user is not a
      // row_status 0 member of any listed group.
      sql.append(" WHERE pk1 in (select pk1 from eud_item_recipient where eud_item_pk1=? AND TYPE=? AND (status!='N' OR (status='N' AND user_pk1 NOT IN ( SELECT cu.users_pk1 ");
      sql.append(" FROM course_users cu, group_users g ");
      sql.append(" WHERE g.course_users_pk1=cu.pk1 and cu.crsmain_pk1 = ? ");
      sql.append(" AND cu.row_status = 0 ");
      sql.append(" AND g.groups_pk1 IN ( 0");
      if(_groups != null)
      {
        for(int i = 0; i < _groups.size(); i++)
        {
          sql.append(",? ");
        }
      }
      // Closes the group list, the members subselect, the status disjunction and the pk1 subselect
      // in turn, before the final parenthesis.
      sql.append("))))");
      sql.append(")");

      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();

      PreparedStatement stmt = con.prepareStatement(sql);
      // Binds item id at 1, type key at 2, course id at 3 and group pk1s from 4, matching getSql's
      // placeholder order.
      Bb5Util.setId(stmt, 1, _notificationId);
      stmt.setString(2, _type.getTypeKey());
      Bb5Util.setId(stmt, 3, _courseId);
      int bindIndex = 4;
      if(_groups != null)
      {
        for(Id groupId : _groups)
        {
          stmt.setInt(bindIndex++, ((PkId) groupId).getPk1());
        }
      }
      return stmt;
    }
  }

  /**
   * Validation also requires a non-empty group set, unlike
   * DeleteRecipientsByNotificationIdAndGroups, which accepts null groups.
   */
  private static class DeleteRecipientsByNotificationIdAndGroupId extends ModificationQuery
  {
    private Id _notificationId;
    private Id _courseId;
    private Set<Id> _groups;
    private NotificationItemRecipient.Type _type;

    public DeleteRecipientsByNotificationIdAndGroupId(Id notificationId, Id courseId, Set<Id> groups, NotificationItemRecipient.Type type)
    {
      if((notificationId == null || !notificationId.getIsSet()) || (courseId == null || !courseId.getIsSet()) || type == null || groups == null || groups.size() <= 0)
      {
        throw new IllegalArgumentException(
             "Invalid arguments passed to DeleteRecipientsByNotificationIdAndGroupId of NotificationItemRecipientDAO.");
      }
      else
      {
        _notificationId = notificationId;
        _courseId = courseId;
        _groups = groups;
        _type = type;
      }
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      sql.append(" DELETE FROM eud_item_recipient ");
      // Every row of the given type whose user is a row_status 0 member of a listed group in the
      // course is removed, whatever its status.
      sql.append(" WHERE pk1 in (select pk1 from eud_item_recipient where eud_item_pk1=? AND TYPE=? AND user_pk1 IN ( SELECT cu.users_pk1 ");
      sql.append(" FROM course_users cu, group_users g ");
      sql.append(" WHERE g.course_users_pk1=cu.pk1 and cu.crsmain_pk1 = ? ");
      sql.append(" AND cu.row_status = 0 ");
      sql.append(" AND g.groups_pk1 IN ( 0");
      for(int i = 0; i < _groups.size(); i++)
      {
        sql.append(",? ");
      }
      sql.append("))");
      sql.append(")");
      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();

      PreparedStatement stmt = con.prepareStatement(sql);
      Bb5Util.setId(stmt, 1, _notificationId);
      stmt.setString(2, _type.getTypeKey());
      Bb5Util.setId(stmt, 3, _courseId);
      int bindIndex = 4;
      for(Id groupId : _groups)
      {
        stmt.setInt(bindIndex++, ((PkId) groupId).getPk1());
      }
      return stmt;
    }
  }

  /**
   * Roles are resolved from the entitlements once, in the constructor, so getSql and
   * prepareStatement iterate the same role set.
   */
  private static class DeleteRecipientsByNotificationIdAndEntitlement extends ModificationQuery
  {
    private Id             _notificationId;
    private Id             _courseId;
    private NotificationItemRecipient.Type  _type;
    private final Set<String>   _entitlements;
    private final Set<CourseMembership.Role>   _roles;

    public DeleteRecipientsByNotificationIdAndEntitlement(Id notificationId, Id courseId, Set<String> entitlements, NotificationItemRecipient.Type type)
    {
      if((notificationId == null || !notificationId.getIsSet()) || (courseId == null || !courseId.getIsSet()) || type == null  || entitlements==null || entitlements.size()<=0)
      {
        throw new IllegalArgumentException("Invalid arguments passed to DeleteRecipientsByNotificationIdAndRole of NotificationItemRecipientDAO.");
      }
      else
      {
        _notificationId = notificationId;
        _courseId = courseId;
        _entitlements = entitlements;
        _type = type;
        // The role set is used both to count placeholders and to bind values; if no role holds the
        // entitlements, the list holds only the leading literal.
        _roles = RoleUtil.getAllCourseRolesWithEntitlements(_entitlements);
      }
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      sql.append(" DELETE FROM eud_item_recipient ");
      sql.append(" WHERE pk1 in (select pk1 from eud_item_recipient where eud_item_pk1=? AND TYPE=? AND user_pk1 IN ( SELECT cu.users_pk1 ");
      sql.append(" FROM course_users cu ");
      sql.append(" WHERE cu.crsmain_pk1 = ? ");
      sql.append(" AND cu.row_status = 0 ");
      // The quoted literal starts the list so each role can be appended as ",? ".
      sql.append(" AND cu.role IN ('Z'");
      for(int i = 0; i < _roles.size(); i++)
      {
        sql.append(",? ");
      }
      sql.append("))");
      sql.append(")");

      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException,
        PersistenceException
    {
      String sql = getSql();
      PreparedStatement stmt = con.prepareStatement(sql);
      Bb5Util.setId(stmt, 1, _notificationId);
      stmt.setString(2,_type.getTypeKey());
      Bb5Util.setId(stmt, 3, _courseId);
      int bindIndex = 4;
      for(CourseMembership.Role role : _roles)
      {
        // Role identifiers are bound through DbUtil.setNString, which takes the inherited
        // database's Oracle flag.
        DbUtil.setNString(stmt, bindIndex++, role.getIdentifier(),_bbDatabase.isOracle());
      }
      return stmt;
    }
  }


  /**
   * Deletes the given users' rows of one type on one item.
   */
  private static class DeleteRecipientsByNotificationIdAndUserId extends ModificationQuery
  {
    private Id _notificationId;
    private Set<Id> _userIds;
    private NotificationItemRecipient.Type _type;

    public DeleteRecipientsByNotificationIdAndUserId(Id notificationId, Set<Id> userIds, NotificationItemRecipient.Type type)
    {
      if((notificationId == null || !notificationId.getIsSet()) || (userIds == null || userIds.size() <= 0) || type == null)
      {
        throw new IllegalArgumentException(
             "Invalid arguments passed to DeleteRecipientsByNotificationIdAndUserId of NotificationItemRecipientDAO.");
      }
      else
      {
        _notificationId = notificationId;
        _userIds = userIds;
        _type = type;
      }
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      sql.append(" DELETE FROM eud_item_recipient ");
      // The leading 0 lets each user id append ",? "; closing parentheses end the id list and the
      // pk1 subselect.
      sql.append(" WHERE pk1 in (select pk1 from eud_item_recipient where eud_item_pk1=? AND TYPE=? AND user_pk1 IN ( 0 ");
      for(int i = 0; i < _userIds.size(); i++)
      {
        sql.append(",? ");
      }
      sql.append(")");
      sql.append(")");

      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();

      PreparedStatement stmt = con.prepareStatement(sql);
      Bb5Util.setId(stmt, 1, _notificationId);
      stmt.setString(2, _type.getTypeKey());
      int bindIndex = 3;
      // User ids are bound as integer pk1 values from position 3, after the item id and type key.
      for(Id userId : _userIds)
      {
        stmt.setInt(bindIndex++, ((PkId) userId).getPk1());
      }
      return stmt;
    }
  }

  /**
   * Non-static so the constructor can reach the enclosing DAO's mapping for the DeleteQuery
   * superclass; prepareStatement supplies the SQL instead of the mapping's criteria.
   */
  private class DeleteByCourseAndUserIdQuery extends DeleteQuery
  {
    private final Id _userId;
    private final Id _courseId;

    public DeleteByCourseAndUserIdQuery(Id userId, Id courseId)
    {
      super(NotificationItemRecipientDAO.this.getDAOSupport().getMap());
      _userId = userId;
      _courseId = courseId;
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();
      sql.append("delete from eud_item_recipient ");
      // The inner join ties each recipient to its item, so the course filter applies to the item's
      // course.
      sql.append("where pk1 in ( select r.pk1 ");
      sql.append("               from   eud_item_recipient r ");
      sql.append("                 inner join eud_item i on i.pk1 = r.eud_item_pk1 ");
      sql.append("               where r.user_pk1 = ?   and ");
      sql.append("               i.crsmain_pk1 = ? )  ");

      return sql.toString();
    }

    @Override
    public Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();

      PreparedStatement stmt = con.prepareStatement(sql);

      // User id binds at 1 and course id at 2, in the order the placeholders appear.
      Bb5Util.setId(stmt, 1, _userId);
      Bb5Util.setId(stmt, 2, _courseId);

      return stmt;
    }
  }

  /**
   * Deletes the replaced recipient records of notifications that are not
   * important and are replaced by the given notification.  If only related
   * recipients are replaced, just the recipients shared with the replacing
   * notification are deleted.
   */
  private static class DeleteOverridenRecipientsQuery extends ModificationQuery
  {
    private final NotificationItem _notificationItem;
    private final RecipientDeletionPolicy _replacementPolicy;

    public DeleteOverridenRecipientsQuery(NotificationItem notification, RecipientDeletionPolicy replacementPolicy)
    {
      _notificationItem = notification;
      _replacementPolicy = replacementPolicy;
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      // e2 is the replacing notification, e1 the replaced one
      sql.append(" DELETE FROM eud_item_recipient  ");

      // get all Replaced recipient records from the same source
      sql.append(" WHERE pk1 IN ( ");
      sql.append("   SELECT r1.pk1 ");
      sql.append("     FROM eud_item e1, eud_item e2, eud_item_recipient r1, eud_item_recipient r2 ");
      // r2 ranges over the replacing item's recipient rows, so the replacing item needs at least
      // one recipient row for anything to match.
      sql.append("     WHERE   e2.pk1 = ?                              AND ");
      sql.append("             r1.type = 'R'                           AND "); // recipient type for replaced
      sql.append("             r1.eud_item_pk1 = e1.pk1                AND ");
      sql.append("             r2.eud_item_pk1 = e2.pk1                AND ");
      sql.append("             e1.can_replace_ind = 'Y'                AND "); // item that can be replaced
      sql.append("             e1.important_ind = 'N'                      AND "); // ... and is NOT important
      // { start subselect for matching source e2 and e1
      sql.append("             ( (e2.parent_id = e1.source_id AND r2.type = 'S') OR "); // replacing item's parent is the replaced item's source

      //          -- OR --
      sql.append("             ( (e2.parent_id  = e1.parent_id)      AND ");  // same parent with matching source_type/source_id
      sql.append("               (e2.source_type = e1.source_type)     AND ");
      sql.append("               (e2.source_id  = e1.source_id) ) )  AND ");   // end subselect }

      sql.append("             e2.pk1 <> e1.pk1                            ");  // never replace the item itself
      // if recipient replacement just replace similar ones;
      if (_replacementPolicy == DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED)
      {
        // With REPLACE_RELATED a replaced row also needs its user to hold a row on the replacing
        // item; otherwise all of that item's type 'R' rows are taken.
        sql.append("      AND  r2.user_pk1 = r1.user_pk1                   ");
      }
      sql.append(" ) ");

      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();

      PreparedStatement stmt = con.prepareStatement(sql);

      // The replacing item's id is the only bind parameter.
      Bb5Util.setId(stmt, 1, _notificationItem.getId());

      return stmt;
    }
  }

  /**
   * Sets one status on the rows of one item for up to one chunk of users;
   * updateStatusByNotificationIdAndUserIds sizes chunks so the parameters fit the bind limit.
   */
  private static class UpdateStatusQuery extends ModificationQuery
  {
    private List<Id>    _userIdsSet = null;
    private NotificationItemRecipient.Status _status = null;
    private Id          _notificationId = null;

    public UpdateStatusQuery(Id notificationId, List<Id> userIdsSet, NotificationItemRecipient.Status status)
    {
      // A null item, null status or empty list is rejected; the caller's guard means this only
      // fires on direct misuse.
      if(notificationId == null || userIdsSet == null || userIdsSet.size() <= 0 || status == null)
      {
        throw new IllegalArgumentException("Invalid arguments passed to UpdateStatusQuery of NotificationItemRecipientDAO.");
      }
      else
      {
        _notificationId = notificationId;
        _status = status;
        _userIdsSet = userIdsSet;
      }
    }

    private String getSql()
    {

      StringBuilder sql1 = new StringBuilder();
      sql1.append(" update eud_item_recipient set status=? ");
      sql1.append(" where pk1 in ( ");
      sql1.append("                 select pk1 from eud_item_recipient where eud_item_pk1=? and user_pk1 in (");

      StringBuilder sql2 = new StringBuilder();
      for(int i = 0; i < _userIdsSet.size(); i++)
      {
        sql2.append("?, ");
      }
      // The last comma becomes ")" and the appended ")" closes the subselect; three ids give
      // "user_pk1 in (?, ?, ?) )".
      sql2.replace(sql2.lastIndexOf(","), sql2.lastIndexOf(",") + 1, ")");
      sql2.append(")");

      sql1.append(sql2);

      return sql1.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement(getSql());
      String strStatus = _status.getStatusKey();
      stmt.setString(1, strStatus);
      Bb5Util.setId(stmt, 2, _notificationId);
      // Starts at 2 and pre-increments, so the first user binds at 3, after status and item id.
      int bindIndex = 2;
      Id userId = null;
      for(Iterator<Id> i = _userIdsSet.iterator(); i.hasNext();)
      {
        userId = i.next();
        Bb5Util.setId(stmt, ++bindIndex, userId);
      }

      return stmt;
    }
  }

  /**
   * Same status update keyed the other way round: one user and a chunk of item ids.
   */
  private static class UpdateStatusByNotificationIdsQuery extends ModificationQuery
  {
    private List<Id>    _notificationIdsSet = null;
    private NotificationItemRecipient.Status _status = null;
    private Id          _userId = null;

    public UpdateStatusByNotificationIdsQuery(List<Id> notificationIds, Id userId, NotificationItemRecipient.Status status)
    {
      if(userId == null || notificationIds == null || notificationIds.size() <= 0 || status == null)
      {
        throw new IllegalArgumentException("Invalid arguments passed to UpdateStatusByNotificationIdsQuery of NotificationItemRecipientDAO.");
      }
      else
      {
        _notificationIdsSet = notificationIds;
        _status = status;
        _userId = userId;
      }
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();
      sql.append(" update eud_item_recipient set status=? ");
      sql.append(" where pk1 in ( select pk1 from eud_item_recipient where user_pk1=? and eud_item_pk1 in (");
      for(int i = 0; i < _notificationIdsSet.size(); i++)
      {
        sql.append("?, ");
      }
      // Same closing trick as UpdateStatusQuery: the last "?, " loses its comma to ")" and one
      // more ")" closes the subselect.
      sql.replace(sql.lastIndexOf(","), sql.lastIndexOf(",") + 1, ")");
      sql.append(")");

      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement(getSql());
      String strStatus = _status.getStatusKey();
      stmt.setString(1, strStatus);
      Bb5Util.setId(stmt, 2, _userId);
      // Item ids bind from position 3, after status at 1 and user id at 2.
      int bindIndex = 2;
      for(Id notificationId : _notificationIdsSet)
      {
        bindIndex++;
        Bb5Util.setId(stmt, bindIndex, notificationId);
      }

      return stmt;
    }
  }

  /**
   * Item ids arrive as strings and are bound as integers.
   */
  private static class DeleteRecipientsQuery extends ModificationQuery
  {
    private List<String> _notificationIdsSet = null;
    private Id           _userId = null;

    public DeleteRecipientsQuery(List<String> notificationIds, Id userId)
    {
      if(userId == null || notificationIds == null || notificationIds.size() <= 0)
      {
        throw new IllegalArgumentException("Invalid arguments passed to DeleteRecipientsQuery of NotificationItemRecipientDAO.");
      }
      else
      {
        _userId = userId;
        _notificationIdsSet = notificationIds;
      }
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();
      sql.append(" delete from eud_item_recipient ");
      sql.append(" where pk1 in (select pk1 from eud_item_recipient where user_pk1=? and eud_item_pk1 in (");
      for(int i = 0; i < _notificationIdsSet.size(); i++)
      {
        sql.append("?, ");
      }
      // Closes the item-id list and the pk1 subselect; two ids give "eud_item_pk1 in (?, ?) )".
      sql.replace(sql.lastIndexOf(","), sql.lastIndexOf(",") + 1, ")");
      sql.append(")");

      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement(getSql());
      Bb5Util.setId(stmt, 1, _userId);
      int bindIndex = 2;
      for(String notificationId : _notificationIdsSet)
      {
        // Each string goes through Integer.parseInt, so a non-numeric id throws
        // NumberFormatException while the statement is being prepared.
        stmt.setInt(bindIndex++, Integer.parseInt(notificationId));
      }

      return stmt;
    }
  }

  /**
   * Marks the replaced recipient records of important notifications that are
   * replaced by the given notification as deleted.
   */
  private static class UpdateOverridenRecipientsQuery extends ModificationQuery
  {
    private final NotificationItem _notificationItem;
    private final RecipientDeletionPolicy _replacementPolicy;

    public UpdateOverridenRecipientsQuery(NotificationItem notification, RecipientDeletionPolicy replacementPolicy)
    {
      _notificationItem = notification;
      _replacementPolicy = replacementPolicy;
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      // e2 is the replacing notification, e1 the replaced one
      // Update all Replaced recipient records from the same source - set status "D" to delete them
      sql.append(" UPDATE eud_item_recipient SET status='D' ");
      sql.append(" WHERE pk1 IN ( ");
      sql.append("   SELECT r1.pk1 ");
      sql.append("     FROM eud_item e1, eud_item e2, eud_item_recipient r1, eud_item_recipient r2 ");
      // Same matching rules as DeleteOverridenRecipientsQuery, but limited to important items,
      // whose rows get status 'D' instead of being removed.
      sql.append("     WHERE   e2.pk1 = ?                              AND ");
      sql.append("             r1.type = 'R'                           AND "); // recipient type for replaced
      sql.append("             r1.eud_item_pk1 = e1.pk1                AND ");
      sql.append("             r2.eud_item_pk1 = e2.pk1                AND ");
      sql.append("             e1.can_replace_ind = 'Y'                AND "); // item that can be replaced
      sql.append("             e1.important_ind = 'Y'                      AND "); // ... and is important
      // { start subselect for matching source e2 and e1
      sql.append("             ( (e2.parent_id = e1.source_id AND r2.type = 'S') OR "); // replacing item's parent is the replaced item's source

      //          -- OR --
      sql.append("             ( (e2.parent_id  = e1.parent_id)      AND ");  // same parent with matching source_type/source_id
      sql.append("               (e2.source_type = e1.source_type)     AND ");
      sql.append("               (e2.source_id  = e1.source_id) ) )  AND ");   // end subselect }

      sql.append("             e2.pk1 <> e1.pk1                            ");  // never replace the item itself
      // if recipient replacement just replace similar ones;
      if (_replacementPolicy == DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED)
      {
        sql.append("      AND  r2.user_pk1 = r1.user_pk1                   ");
      }
      sql.append(" ) ");

      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();

      PreparedStatement stmt = con.prepareStatement(sql);

      // Only the replacing item's id is bound.
      Bb5Util.setId(stmt, 1, _notificationItem.getId());

      return stmt;
    }
  }

  /**
   * DeleteOverrideRecipientsBySourceIdAndUserIds
   */
  private static class DeleteOverrideRecipientsBySourceIdAndUserIds extends ModificationQuery
  {
    /**
     * Fields stay unset if validation fails; the policy defaults to NONE so a null argument does
     * not leave it null.
     */
    private SourceId    _sourceId;
    private Set<Id>     _senderIds;
    private Set<Id>     _actorIds;
    private RecipientDeletionPolicy _replacementPolicy = RecipientDeletionPolicy.NONE;

    public DeleteOverrideRecipientsBySourceIdAndUserIds(SourceId sourceId, Set<Id> senderUserIds, Set<Id> receiverUserIds, RecipientDeletionPolicy replacementPolicy)
    {
      if(sourceId == null || senderUserIds == null || senderUserIds.size() <= 0 || receiverUserIds == null || receiverUserIds.size() <= 0)
      {
        throw new IllegalArgumentException("Invalid arguments passed to DeleteOverrideRecipientsBySourceIdAndUserIds of NotificationItemRecipientDAO.");
      }
      else
      {
        _sourceId = sourceId;
        _senderIds = senderUserIds;
        // Actors are the union of senders and receivers; the HashSet drops ids present in both, so
        // the placeholder count equals the distinct users.
        _actorIds = new HashSet<Id>();
        _actorIds.addAll(senderUserIds);
        _actorIds.addAll(receiverUserIds);
        if (replacementPolicy != null)
          _replacementPolicy = replacementPolicy;
      }
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      sql.append(" DELETE FROM eud_item_recipient          ");
      sql.append(" WHERE pk1 in (                          ");
      sql.append(" SELECT r.pk1                            ");
      sql.append(" FROM eud_item i, eud_item_recipient r   ");
      sql.append(" WHERE r.type = 'R'                      ");
      sql.append("   AND r.eud_item_pk1 = i.pk1            ");
      sql.append("   AND i.can_replace_ind = 'Y'           ");
      sql.append("   AND i.important_ind = 'N'                 ");
      // In this first branch i.source_id is compared with the SourceId's parent id string,
      // optionally narrowed to sender users.
      sql.append("   AND ( (i.source_id = ?               ");
      if (_replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
      {
        sql.append(" AND r.user_pk1 IN ( 0                "); // the leading 0 lets each id be appended as ",?"
        for(int i = 0; i < _senderIds.size(); i++)
        {
          sql.append(",? ");
        }
        sql.append(")");
      }
      sql.append("  )                                      ");
      // The second branch needs all three of parent id, source type and source id to match,
      // optionally narrowed to any actor.
      sql.append("  OR           ((i.parent_id = ?)       ");
      sql.append("  AND           (i.source_type = ?)      ");
      sql.append("  AND           (i.source_id = ?)       ");
      if (_replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
      {
        sql.append("  AND      (r.user_pk1 IN ( 0          ");
        for(int i = 0; i < _actorIds.size(); i++)
        {
          sql.append(",? ");
        }
        sql.append("))");
      }
      // Closes the second branch, the disjunction and the pk1 subselect.
      sql.append(" ) ) )                                   ");

      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();

      PreparedStatement stmt = con.prepareStatement(sql);
      // With REPLACE_RELATED, two senders and one distinct receiver, binds run: parent id at 1,
      // senders at 2 and 3, parent id, type and source id at 4 to 6, actors at 7 to 9.
      stmt.setString(1, _sourceId.getParentIdString());
      int bindIndex = 2;
      if (_replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
      {
        for (Id senderId : _senderIds)
        {
          stmt.setInt(bindIndex++, ((PkId) senderId).getPk1());
        }
      }

      stmt.setString(bindIndex++, _sourceId.getParentIdString());
      stmt.setString(bindIndex++, _sourceId.getSourceType());
      stmt.setString(bindIndex++, _sourceId.getSourceIdString());

      if (_replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
      {
        for (Id actorId : _actorIds)
        {
          stmt.setInt(bindIndex++, ((PkId) actorId).getPk1());
        }
      }

      return stmt;
    }
  }

  /**
   * deleteOverridenRecipients
   *
   * @param notificationId
   * @param deletionPolicy
   * @throws PersistenceRuntimeException
   * @throws PersistenceException
   */
  public void deleteOverridenRecipients(Id notificationId, DiscoverableItem.RecipientDeletionPolicy deletionPolicy) throws PersistenceRuntimeException, PersistenceException
  {
    // NONE skips both statements and the item load.
    if (deletionPolicy == RecipientDeletionPolicy.NONE)
      return;
    try
    {
      // The item is loaded to get its id for both queries; a key-not-found failure from the load
      // or the queries is swallowed below.
      NotificationItemDAO notifDao = new NotificationItemDAO();
      NotificationItem notification = notifDao.loadById(notificationId);
      DeleteOverridenRecipientsQuery query = new DeleteOverridenRecipientsQuery(notification, deletionPolicy);
      // Non-important replaced rows are deleted first, then important ones are marked 'D'; the two
      // statements split the rows by important_ind.
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);

      UpdateOverridenRecipientsQuery updateQuery = new UpdateOverridenRecipientsQuery(notification, deletionPolicy);
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(updateQuery);
    }
    catch(PersistenceRuntimeException pre)
    {
      if(!pre.getIsKeyNotFoundException())
      {
        throw pre;
      }
    }
  }

  /**
   * deleteOverridenRecipientsBySourceIdAndUserIds
   *
   * @param sourceId
   * @param senderUserIds
   * @param receiverUserIds
   * @param replacementPolicy
   * @throws PersistenceRuntimeException
   * @throws PersistenceException
   */
  public void deleteOverridenRecipientsBySourceIdAndUserIds(SourceId sourceId, Set<Id> senderUserIds, Set<Id> receiverUserIds, 
                          RecipientDeletionPolicy replacementPolicy) throws PersistenceRuntimeException, PersistenceException
  {
    // NONE returns at once; a null policy proceeds, and the queries then fall back to their NONE
    // default, which skips the user filters.
    if (replacementPolicy == RecipientDeletionPolicy.NONE)
      return;
    try
    {
      // The constructor throws IllegalArgumentException for a null source or empty sender or
      // receiver set; that is not a PersistenceRuntimeException, so the catch below does not
      // absorb it.
      DeleteOverrideRecipientsBySourceIdAndUserIds query = 
        new DeleteOverrideRecipientsBySourceIdAndUserIds(sourceId, senderUserIds, receiverUserIds, replacementPolicy);
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);

      // The twin query marks important items' matching rows 'D' instead of deleting them, with the
      // same placeholder layout and binding.
      UpdateOverrideRecipientsBySourceIdAndUserIds updateQuery = 
        new UpdateOverrideRecipientsBySourceIdAndUserIds(sourceId, senderUserIds, receiverUserIds, replacementPolicy);
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(updateQuery);
    }
    catch(PersistenceRuntimeException pre)
    {
      if(!pre.getIsKeyNotFoundException())
      {
        throw pre;
      }
    }
  }

  /**
   * UpdateOverrideRecipientsBySourceIdAndUserIds
   * Update all replaced recipients with a status of 'D' to indicate a deletion.
   */
  private static class UpdateOverrideRecipientsBySourceIdAndUserIds extends ModificationQuery
  {
    private SourceId    _sourceId;
    private Set<Id>     _senderIds;
    private Set<Id>     _actorIds;
    private RecipientDeletionPolicy _replacementPolicy = RecipientDeletionPolicy.NONE;

    public UpdateOverrideRecipientsBySourceIdAndUserIds(SourceId sourceId, Set<Id> senderUserIds, Set<Id> receiverUserIds, RecipientDeletionPolicy replacementPolicy)
    {
      if(sourceId == null || senderUserIds == null || senderUserIds.size() <= 0 || receiverUserIds == null || receiverUserIds.size() <= 0)
      {
        throw new IllegalArgumentException("Invalid arguments passed to UpdateOverrideRecipientsBySourceIdAndUserIds of NotificationItemRecipientDAO.");
      }
      else
      {
        _sourceId = sourceId;
        _senderIds = senderUserIds;
        _actorIds = new HashSet<Id>();
        _actorIds.addAll(senderUserIds);
        _actorIds.addAll(receiverUserIds);
        if (replacementPolicy != null)
          _replacementPolicy = replacementPolicy;
      }
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      // Apart from SET status='D' and important_ind = 'Y', this SQL matches
      // DeleteOverrideRecipientsBySourceIdAndUserIds, so any change must be made in both.
      sql.append(" UPDATE eud_item_recipient  SET status='D'        ");
      sql.append(" WHERE pk1 in (                          ");
      sql.append(" SELECT r.pk1                            ");
      sql.append(" FROM eud_item i, eud_item_recipient r   ");
      sql.append(" WHERE r.type = 'R'                      ");
      sql.append("   AND r.eud_item_pk1 = i.pk1            ");
      sql.append("   AND i.can_replace_ind = 'Y'           ");
      sql.append("   AND i.important_ind = 'Y'                 ");
      sql.append("   AND ( (i.source_id = ?               ");
      if (_replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
      {
        sql.append(" AND r.user_pk1 IN ( 0                "); // the leading 0 lets each id be appended as ",?"
        for(int i = 0; i < _senderIds.size(); i++)
        {
          sql.append(",? ");
        }
        sql.append(")");
      }
      sql.append("  )                                      ");
      sql.append("  OR           ((i.parent_id = ?)       ");
      sql.append("  AND           (i.source_type = ?)      ");
      sql.append("  AND           (i.source_id = ?)       ");
      if (_replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
      {
        sql.append("  AND      (r.user_pk1 IN ( 0          ");
        for(int i = 0; i < _actorIds.size(); i++)
        {
          sql.append(",? ");
        }
        sql.append("))");
      }
      sql.append(" ) ) )                                   ");

      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();

      PreparedStatement stmt = con.prepareStatement(sql);
      // Binding follows the same order as in the delete twin: parent id, optional senders, parent
      // id, type, source id, optional actors.
      stmt.setString(1, _sourceId.getParentIdString());
      int bindIndex = 2;
      if (_replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
      {
        for (Id senderId : _senderIds)
        {
          stmt.setInt(bindIndex++, ((PkId) senderId).getPk1());
        }
      }

      stmt.setString(bindIndex++, _sourceId.getParentIdString());
      stmt.setString(bindIndex++, _sourceId.getSourceType());
      stmt.setString(bindIndex++, _sourceId.getSourceIdString());

      if (_replacementPolicy == RecipientDeletionPolicy.REPLACE_RELATED)
      {
        for (Id actorId : _actorIds)
        {
          stmt.setInt(bindIndex++, ((PkId) actorId).getPk1());
        }
      }

      return stmt;
    }
  }

  /*
   * Deletes all the recipients that a have the specified source
   * for a particular user
   */
  private static class DeleteRecipientsBySourcePk1AndUserId extends ModificationQuery
  {
    /**
     * Deletes one user's rows on items sharing a source id, source type and parent id, with an
     * event-type rule.
     */
    private final SourceId _sourceId;
    private final Id _userId;

    public DeleteRecipientsBySourcePk1AndUserId(SourceId sourceId, Id userId)
    {
      _sourceId = sourceId;
      _userId = userId;
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      sql.append(" DELETE FROM eud_item_recipient ");
      sql.append(" WHERE pk1 IN ");
      sql.append(" (SELECT ir.pk1 FROM eud_item i, eud_item_recipient ir  ");
      sql.append("  WHERE i.pk1=ir.eud_item_pk1 and i.source_id = ? ");
      sql.append("  AND i.source_type = ? ");

      // due and overdue events are matched together
      if (!_sourceId.getEventType().equals("DUE") && 
          !_sourceId.getEventType().equals("OVERDUE"))
      {
        // Other event types need an exact match and take a bind slot; DUE and OVERDUE use literals
        // and add none.
        sql.append("  AND i.event_type = ? ");
      }
      else
      {
        sql.append(" AND  (i.event_type = 'DUE'  OR i.event_type = 'OVERDUE') ");
      }
      
      // A non-empty parent id is matched by equality; null or empty matches items with a NULL
      // parent_id and takes no bind slot.
      if(StringUtil.notEmpty(_sourceId.getParentIdString()))
      {
        sql.append("  AND i.parent_id = ? ");
      }
      else
      {
        sql.append("  AND i.parent_id IS NULL ");
      }
      sql.append("  AND ir.user_pk1 = ?) ");


      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();

      PreparedStatement stmt = con.prepareStatement(sql);
      stmt.setString(1, _sourceId.getSourceIdString());
      stmt.setString(2, _sourceId.getSourceType());
      
      // The index after source id and type depends on both conditional clauses; an OVERDUE event
      // with no parent puts the user id at 3.
      int index = 3;
      if (!_sourceId.getEventType().equals("DUE") && 
          !_sourceId.getEventType().equals("OVERDUE"))
      {
        stmt.setString(index++, _sourceId.getEventType());
      }
      
      if(StringUtil.notEmpty(_sourceId.getParentIdString()))
      {
        stmt.setString(index++, _sourceId.getParentIdString());
      }
      // The user id always takes the last slot, after whichever optional values were bound.
      Bb5Util.setId(stmt, index, _userId);

      return stmt;
    }

  }

  /**
   * Clears the uuid of all the recipients tagged with the given uuid.
   *
   * @param uuid
   */
  public void updateRecipientUUIDAsNull(String uuid) throws PersistenceException
  {
    // Rows tagged with the uuid keep their data but lose the tag, so a later uuid lookup no longer
    // finds them.
    UpdateRecipientsByUUID query = new UpdateRecipientsByUUID(uuid);
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
  }

  private static class UpdateRecipientsByUUID extends ModificationQuery
  {
    private final String _uuid;

    public UpdateRecipientsByUUID(String uuid)
    {
      _uuid = uuid;
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      sql.append(" UPDATE eud_item_recipient ");
      sql.append(" SET uuid=null ");
      // Matches rows by equality only, so a null uuid updates nothing.
      sql.append(" WHERE uuid=? ");

      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();
      PreparedStatement stmt = con.prepareStatement(sql);
      stmt.setString(1, _uuid);

      return stmt;
    }
  }

  /**
   * loadBlitzNotifications
   *
   * @return
   */
  public NotificationDigestBatch loadBlitzNotifications(String uuid)
  {
    NotificationDigestBatch batch = null;
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
       "nautilus/nautilus_db_specific/load.notifications.for.blitz.email");

    // The uuid selects the recipient rows that the blitz inserts tagged, which the named query
    // then loads.
    query.setValue("uuid",uuid);

    // The handler turns the whole result set into one batch, so the results list holds at most
    // that single entry.
    query.setResultHandler(new QueryResultBlitzHandler());

    try
    {
      query.run();
    }
    catch(NotificationException ne)
    {
      // NotificationException is rethrown as it is; any other failure, checked or not, is wrapped
      // in a new NotificationException.
      throw ne;
    }
    catch(Exception e)
    {
      String errorMsg = "Error attempting to load notificications by status";
      throw new NotificationException(errorMsg, e);
    }

    // Returns null when the query yields no results, otherwise the single batch built by the
    // handler.
    List<NotificationDigestBatch> results = query.getResults();
    if(results != null && !results.isEmpty())
    {
      batch = (NotificationDigestBatch)results.get(0);
    }
    return batch;
  }

  /**
   * QueryResultBlitzHandler
   */
  private static class QueryResultBlitzHandler implements ResultHandler
  {
    /**
     * @param query
     * @param rst
     * @return
     * @throws SQLException
     * @throws PersistenceException
     */
    public List<Object> processResults(SelectQuery query, ResultSet rst)
        throws SQLException, PersistenceException
    {
      // Passes the raw result set to createBlitzDigestBatch and returns it as a one-element list,
      // the shape query.getResults hands back.
      NotificationDigestBatch notificationBatch = new NotificationBatchHelper().createBlitzDigestBatch(rst);
      List<Object> results = new ArrayList<Object>();
      results.add(notificationBatch);
      return results;

    }
  }

  /**
   * loadReadyNotificationsForDigestEmail
   *
   * @return
   */
  public NotificationDigestBatch loadReadyNotificationsForDigestEmail() 
  {
    NotificationDigestBatch batch = null;
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "nautilus/nautilus_db_specific/load.ready.notifications.for.digest.email");

    // Registers the NotificationItem mapping with the query before it runs.
    query.addMap(notificationMapping);

    query.setResultHandler(new QueryResultDigestHandler());

    try
    {
      query.run();
    }
    catch(NotificationException ne)
    {
      throw ne;
    }
    catch(Exception e)
    {
      String errorMsg = "Error attempting to load notificications by status";
      throw new NotificationException(errorMsg, e);
    }

    List<NotificationDigestBatch> results = query.getResults();
    if(results != null && !results.isEmpty())
    {
      batch = (NotificationDigestBatch)results.get(0);
    }
    return batch;
  }

  /**
   * QueryResultDigestHandler
   */
  private static class QueryResultDigestHandler implements ResultHandler
  {
    /**
     * @param query
     * @param rst
     * @return
     * @throws SQLException
     * @throws PersistenceException
     */
    public List<Object> processResults(SelectQuery query, ResultSet rst)
        throws SQLException, PersistenceException
    {
      // Unlike the blitz handler, the query is also passed, so the batch helper can use its
      // registered maps while reading rows.
      NotificationDigestBatch notificationBatch = new NotificationBatchHelper().createDigestBatch(query, rst);
      List<Object> results = new ArrayList<Object>();
      results.add(notificationBatch);
      return results;

    }
  }

  /**
   * Loads the next batch of notifications ready for distribution.
   * @return batch of notifications
   */
  public NotificationBatch loadReadyNotifications()
  {
    NotificationBatch batch = null;
    // Starts at the default and is overwritten only once the property parses, so any failure
    // leaves 10000.
    int notificationsPerDistribution = DEFAULT_NOTIFICATIONS_PER_DISTRIBUTION;

    try
    {
      // A missing property gives null, which parseInt rejects; that exception and a non-string
      // value are both caught below.
      String notificationsPerDistributionStr = (String) NautilusToolbox.getNautilusProperties().get("nautilus.distribution.notificationsPerDistribution");
      notificationsPerDistribution = Integer.parseInt(notificationsPerDistributionStr);
    } 
    catch (Exception e)
    {
      // The failure is logged as a warning and loading carries on with the default size.
      NautilusToolbox.logWarning("Could not get value for nautilus.distribution.notificationsPerDistribution property", e);
    }
    
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
       "nautilus/nautilus_db_specific/load.ready.notifications");

    // The batch size goes to the named query as a value named notificationsPerDistribution.
    query.setValue("notificationsPerDistribution", notificationsPerDistribution);
    
    query.addMap(notificationMapping);

    query.setResultHandler(new QueryResultHandler());

    try
    {
      query.run();
    }
    catch(NotificationException ne)
    {
      throw ne;
    }
    catch(Exception e)
    {
      String errorMsg = "Error attempting to load notificications by status";
      throw new NotificationException(errorMsg, e);
    }

    List<NotificationBatch> results = query.getResults();
    if(results != null && !results.isEmpty())
    {
      batch = (NotificationBatch)results.get(0);
    }
    return batch;
  }

  /**
   * QueryResultHandler
   */
  private static class QueryResultHandler implements ResultHandler
  {
    /**
     * @param query
     * @param rst
     * @return
     * @throws SQLException
     * @throws PersistenceException
     */
    public List<Object> processResults(SelectQuery query, ResultSet rst)
        throws SQLException, PersistenceException
    {
      // Calls createBatch with true; the by-item handler uses the same helper with false.
      NotificationBatch notificationBatch = new NotificationBatchHelper().createBatch(query, rst, true);
      List<Object> results = new ArrayList<Object>();
      results.add(notificationBatch);
      return results;

    }
  }

  /**
   * 
   * The load query expects a notification id
   * @param notificationItemId
   * @return batch of notifications
   */
  public NotificationBatch loadNotificationsByNotificationItemId(Id notificationItemId)
  {
    NotificationBatch batch = null;
    
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
       "nautilus/nautilus_db_specific/load.notifications.by.notification.id");

    // The item Id is passed to the named query as the notificationId value.
    query.setValue("notificationId", notificationItemId);

    query.setResultHandler(new QueryResultByNotificationItemIdHandler());

    try
    {
      query.run();
    }
    catch(NotificationException ne)
    {
      throw ne;
    }
    catch(Exception e)
    {
      String errorMsg = "Error attempting to load notificications by status";
      throw new NotificationException(errorMsg, e);
    }

    List<NotificationBatch> results = query.getResults();
    if(results != null && !results.isEmpty())
    {
      batch = (NotificationBatch)results.get(0);
    }
    return batch;
  }

  /**
   * QueryResultByNotificationItemIdHandler
   */
  private static class QueryResultByNotificationItemIdHandler implements ResultHandler
  {
    /**
     * @param query
     * @param rst
     * @return
     * @throws SQLException
     * @throws PersistenceException
     */
    public List<Object> processResults(SelectQuery query, ResultSet rst)
        throws SQLException, PersistenceException
    {
      // Same as QueryResultHandler except that createBatch receives false.
      NotificationBatch notificationBatch = new NotificationBatchHelper().createBatch(query, rst, false);
      List<Object> results = new ArrayList<Object>();
      results.add(notificationBatch);
      return results;

    }
  }

  /**
   * insertByCourseIdAndEntitlement
   *
   * @param item
   * @param entitlements
   * @param status
   * @param type
   * @param uuid
   * @throws PersistenceRuntimeException
   * @throws PersistenceException
   */
  public void insertByCourseIdAndEntitlement(NotificationItem item, Set<String> entitlements, NotificationItemRecipient.Status status, NotificationItemRecipient.Type type, String uuid) throws PersistenceRuntimeException, PersistenceException
  {
    // Item, status and type must be non-null and the entitlement set non-empty; the uuid is not
    // checked.
    NautilusToolbox.assertNotNull(item, "item");
    NautilusToolbox.assertNotEmpty(entitlements, "entitlements");
    NautilusToolbox.assertNotNull(status, "status");
    NautilusToolbox.assertNotNull(type, "type");

    // Roles are resolved once in the query constructor; the field read right after comes from that
    // constructor.
    InsertByCourseIdAndEntitlementQuery query = new InsertByCourseIdAndEntitlementQuery(item, entitlements, status, type, uuid, getDAOSupport().getMap().getTableName());
    // Entitlements that no course role holds select no one, so there is nothing to insert.
    if (query._roles.isEmpty())
      return;
    // Runs only with at least one role, which the placeholder list in getSql needs.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
  }

  /**
   * Inserts recipients for the members of a set of groups in the
   * notification's course.
   *
   * @param item
   * @param groups
   * @param status
   * @param type
   * @param uuid
   * @throws PersistenceException
   */
  public void insertByCourseIdAndGroups(NotificationItem item, Set<Id> groups, NotificationItemRecipient.Status status, NotificationItemRecipient.Type type, String uuid) throws PersistenceRuntimeException, PersistenceException
  {
    NautilusToolbox.assertNotNull(item, "item");
    // A non-empty group set is required because the group placeholder list in
    // InsertByCourseIdAndGroupsListQuery cannot be closed with zero groups.
    NautilusToolbox.assertNotEmpty(groups, "groups");
    NautilusToolbox.assertNotNull(status, "status");
    NautilusToolbox.assertNotNull(type, "type");

    InsertByCourseIdAndGroupsListQuery query = new InsertByCourseIdAndGroupsListQuery(item, groups, status, type,uuid, getDAOSupport().getMap().getTableName());
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
  }

  /**
   * Load NotificationItemRecipient for given notificationId and userId
   *
   * @param notificationItemId
   * @param userId
   * @return
   */
  public NotificationItemRecipient loadByItemAndUser(Id notificationItemId, Id userId) throws KeyNotFoundException
  {
    // Returns one row for the item and user with DELETED excluded; the query goes through
    // getDAOSupport().load, which declares KeyNotFoundException.
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_ITEM_RECIPIENT_ALIAS);
    query.addWhere("eudItemId", notificationItemId);
    query.addWhere("userId", userId);
    query.getCriteria().add(
       query.getCriteria().notEqual("status", NotificationItemRecipient.Status.DELETED));
    return (NotificationItemRecipient)getDAOSupport().load(query);
  }

  /**
   * Lists the item's non-deleted recipients of one type.
   */
  public List<NotificationItemRecipient> loadByItemAndType(Id notificationItemId, NotificationItemRecipient.Type type)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), EUD_ITEM_RECIPIENT_ALIAS);
    query.addWhere("eudItemId", notificationItemId);
    query.addWhere("type", type);
    query.getCriteria().add(
       query.getCriteria().notEqual("status", NotificationItemRecipient.Status.DELETED));
    return getDAOSupport().loadList(query);
  }

  /**
   * InsertByCourseIdAndEntitlementQuery
   */
  private static class InsertByCourseIdAndEntitlementQuery extends ModificationQuery
  {
    /**
     * Holds the item plus the resolved role set so getSql and prepareStatement agree on the number
     * of role placeholders.
     */
    private final NotificationItem _item;
    private final NotificationItemRecipient.Status _status;
    private final NotificationItemRecipient.Type _type;
    private final String _tableName;
    private final String _uuid;
    private final Set<String> _entitlements;
    private final Set<CourseMembership.Role> _roles;

    public InsertByCourseIdAndEntitlementQuery(NotificationItem item, Set<String> entitlements, NotificationItemRecipient.Status status, NotificationItemRecipient.Type type, String uuid, String tableName)
    {
      _item = item;
      _status = status;
      _type = type;
      _tableName = tableName;
      _uuid=uuid;
      _entitlements = entitlements;
      _roles = RoleUtil.getAllCourseRolesWithEntitlements(_entitlements);
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      // The Oracle branch adds pk1 from the table's sequence; both branches emit four placeholders
      // in the select list.
      if (!getBbDatabase().isOracle())
      {
        sql.append(" INSERT INTO eud_item_recipient ( eud_item_pk1, user_pk1, status,type,uuid ) ");
        sql.append(" SELECT ?, cu.users_pk1, ?,?,? ");
      }
      else
      {
        sql.append(" INSERT INTO eud_item_recipient ( eud_item_pk1, user_pk1, status, type, pk1,uuid) ");
        sql.append(" SELECT ?, cu.users_pk1, ?, ?, " + _tableName + "_seq.nextval,?");
      }

      sql.append(" FROM course_users cu ");
      sql.append(" WHERE cu.crsmain_pk1 = ? ");
      sql.append(" AND cu.row_status = 0 ");
      // Placeholders make the duplicate check bind the item id and type as parameters 6 and 7.
      sql.append("AND " + buildRecipientExclusionClause(this, "?", "?"));
      sql.append(" AND cu.role IN ( ");
      for(int i = 0; i < _roles.size(); i++)
      {
        sql.append("?, ");
      }
      // The last placeholder's comma becomes ") "; insertByCourseIdAndEntitlement runs this only
      // when the entitlements map to at least one role.
      sql.replace(sql.lastIndexOf(","), sql.lastIndexOf(",") + 1, ") ");
      // Items with overridden settings skip the delivery filter and its bind parameters entirely.
      if (!_item.getOverrideSettings())
        addCustomizationExclusions(sql, null, null);

      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
    {
      String sql = getSql();

      PreparedStatement stmt = con.prepareStatement(sql);
      int bindIndex = 1;

      // Order: item id, status, type, uuid, course id, item id and type for the duplicate check,
      // role identifiers, then customization values.
      Bb5Util.setId(stmt, bindIndex++, _item.getId());
      stmt.setString(bindIndex++, _status.getStatusKey());
      stmt.setString(bindIndex++,_type.getTypeKey());
      stmt.setString(bindIndex++,_uuid);
      Bb5Util.setId(stmt, bindIndex++, _item.getCourseId());
      Bb5Util.setId(stmt, bindIndex++, _item.getId());
      stmt.setString(bindIndex++,_type.getTypeKey());

      for(CourseMembership.Role role : _roles)
      {
        DbUtil.setNString(stmt, bindIndex++, role.getIdentifier(),_bbDatabase.isOracle());
      }

      if (!_item.getOverrideSettings())
        prepareCustomizationExclusions(stmt, bindIndex, _item, _item.getCourseId());

      return stmt;
    }
  }

  /**
   * Appends a SQL fragment to the supplied StringBuilder that keeps only
   * recipients for whom at least one registered or internal distributor is
   * enabled.  For each distributor the user's course setting is used first,
   * then the administrator's setting for the context type, then the
   * distributor's default.
   *
   * This fragment expects to come after the "where" clause and is anded with
   * the other criteria.  When an item alias is given, items whose
   * override_setting_ind is 'Y' are not filtered.  Where an alias is null, the
   * corresponding values are bound as parameters by
   * {@link #prepareCustomizationExclusions(PreparedStatement,int,NotificationItem,Id)}.
   *
   * @param sql where to append the fragment
   * @param itemAlias the alias for the eud_item table
   * @param courseAlias the alias for the course_main table
   */
  private static void addCustomizationExclusions(StringBuilder sql, String itemAlias, String courseAlias)
  {
    // With no alias the source and event types become placeholders filled from the item; with an
    // alias they are read from the joined eud_item row.
    final String sourceType = itemAlias == null ? "?" : itemAlias + ".source_type";
    final String eventType = itemAlias == null ? "?" : itemAlias + ".event_type";
    // With a course alias the context comes from service_level, 'F' giving 'C' and anything else
    // 'O'; without one it is a placeholder.
    final String contextType = courseAlias == null ? "?" : "( case " + courseAlias + ".service_level when 'F' then 'C' else 'O' END ) ";
    // The user template looks up the member's own setting for the course; its course id is a
    // placeholder in both modes, so every distributor binds at least one value.
    final String userTemplate = "(SELECT enabled_ind " + " FROM eud_method_setting " + " WHERE  source_type = " +
      sourceType + " AND " + "        event_type  = " + eventType + " AND " + "        method_type = %method% AND " +
      "        (owner_pk1 = cu.users_pk1 AND crsmain_pk1 = ?)) ";
    // The admin template reads the course-independent setting, recognised by a NULL owner, for the
    // context type.
    final String adminTemplate =
      "(SELECT enabled_ind " + " FROM   eud_method_setting " + " WHERE  source_type = " + sourceType + " AND " +
      "        event_type  = " + eventType + " AND " + "        context_type = " + contextType + " AND " +
      "        method_type = %method% AND " + "        owner_pk1 IS NULL) ";

    sql.append("AND ");

    // With an item alias, an override_setting_ind of 'Y' short-circuits the whole filter for that
    // item.
    if(itemAlias != null)
    {
      sql.append("(" + itemAlias + ".override_setting_ind = 'Y' OR ");
    }

    // The distributor list is fetched again in prepareCustomizationExclusions, and both must
    // iterate the same list for placeholders and binds to line up.
    final List<Distributor> distributors = DistributorFactory.getRegisteredAndInternalDistributors();
    sql.append("(");
    for(Distributor distributor : distributors)
    {
      final String methodType = distributor.getDistributorCharacteristics().getKey();
      sql.append("COALESCE ");
      sql.append("(");
      // The method key is quoted into the template as a literal, so it adds no bind parameter.
      sql.append(" (" + StringUtil.replace(userTemplate, "%method%", "'" + methodType + "'") + "), ");
      sql.append(" (" + StringUtil.replace(adminTemplate, "%method%", "'" + methodType + "'") + "), ");
      // The distributor's default counts only when neither a user nor an admin setting exists,
      // since COALESCE takes the first non-null value.
      sql.append("'" + (distributor.getDistributorCharacteristics().isAvailableByDefault() ? "Y" : "N") + "' ");
      sql.append(") = 'Y' OR ");
    }

    // Removes the "OR " left after the last distributor; two distributors give "(COALESCE(...) =
    // 'Y' OR COALESCE(...) = 'Y')".
    sql.delete(sql.length() - 3, sql.length());
    sql.append(")");

    // Closes the parenthesis opened with the override_setting_ind test.
    if(itemAlias != null)
    {
      sql.append(") ");
    }
  }

  /**
   * Prepares all of the required parameters for the fragment generated by
   * {@link #addCustomizationExclusions(StringBuilder,String,String)}.
   *
   * @param stmt source statement
   * @param bindIndex starting point
   * @param item notification that is being distributed
   * @param courseId in which the item is being distributed
   * @return index of first binding that follows this fragment
   * @throws SQLException
   * @throws PersistenceException
   */
  private static int prepareCustomizationExclusions(
    PreparedStatement stmt, int bindIndex, NotificationItem item, Id courseId) throws SQLException, PersistenceException
  {
    // The course is loaded to derive the context type bound in the item branch.
    final Course course = CourseManagerFactory.getInstance().getCourse(courseId);
    final List<Distributor> distributors = DistributorFactory.getRegisteredAndInternalDistributors();
    // A non-null item means getSql used null aliases: six values per distributor, in placeholder
    // order: source type, event type and course id for the user template, then source type, event
    // type and context for the admin template.
    if(item != null)
    {
      // The event type is first mapped through NotificationSettingsHelper.getRegisteredEventType
      // before binding, while the source type is bound as stored on the item.
      final String eventType = NotificationSettingsHelper.getRegisteredEventType(item.getSourceType(), item.getEventType());
      for(int i = 0; i < distributors.size(); i++)
      {
        stmt.setString(bindIndex++, item.getSourceType());
        stmt.setString(bindIndex++, eventType);
        Bb5Util.setId(stmt, bindIndex++, courseId);
        stmt.setString(bindIndex++, item.getSourceType());
        stmt.setString(bindIndex++, eventType);
        // A COMMUNITY service level binds "O" and every other level binds "C".
        stmt.setString(bindIndex++, course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY ? "O" : "C");
      }
    }
    else
    {
      // The aliased fragment keeps only the user template's course-id placeholder, so one value
      // per distributor is bound.
      for(int j = 0; j < distributors.size(); j++)
      {
        Bb5Util.setId(stmt, bindIndex++, courseId);
      }
    }

    // With three distributors and an item, starting at 8, the next free index is 26.
    return bindIndex;
  }

  /**
   * Builds a clause that checks whether the user matched to cu.users_pk1 is
   * already a recipient of the notification matched to the item value.  If no
   * such record exists, the clause is true.
   *
   * @param query
   * @param itemValue
   * @param typeValue
   * @return
   */
  private static String buildRecipientExclusionClause(Query query, String itemValue, String typeValue)
  {
    // Oracle uses NVL and needs FROM DUAL; other databases use ISNULL with a bare SELECT.
    final String isNullFunction = query.getBbDatabase().isOracle() ? "NVL" : "ISNULL";

    StringBuilder fragment = new StringBuilder();
    // A missing row makes the inner select null, which becomes 0, so the comparison is true only
    // when the user has no row for that item and type.
    fragment.append(" 0 = ( SELECT " + isNullFunction + "(");
    fragment.append("        (SELECT pk1 ");
    fragment.append("         FROM eud_item_recipient ");
    // itemValue and typeValue are inserted as raw SQL text, either column references or "?"
    // placeholders that the caller must bind in this position.
    fragment.append("         WHERE eud_item_pk1=" + itemValue + " AND type=" + typeValue + " AND user_pk1=cu.users_pk1), 0) ");
    if(query.getBbDatabase().isOracle())
    {
      fragment.append(" FROM DUAL ");
    }
    fragment.append(") ");

    return fragment.toString();
  }
}
