/*
 * Stores, finds, deletes and updates notification item rows, and builds per-user notification
 * lists and system-wide counts from them. Simple lookups, deletes and updates go through query
 * builders from getDAOSupport(), using the mapped property names of NotificationItem. Set-based
 * deletes and the expired-pending lookup write their own SQL and bind values by position. Named
 * external queries plug in row or result handlers that turn each row into a domain object. When
 * available notifications are loaded, the row handler keeps one cache of ancestor availability for
 * the whole run, and areAncestorsAvailable and getFullPathIsAvailable both read and fill it.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.platform.nautilus.BaseSourceId;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.ExtendedNotificationItem;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemGroup;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.security.impl.SimpleProcedureQuery;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * DAO for notification items.
 */
public class NotificationItemDAO extends SimpleDAO<NotificationItem>
{
  /**
   * Number of minutes after dtcreated before an item whose data is still pending counts as
   * expired; the expired-pending query adds it with DATEADD in minutes, or divides it by 1440 to
   * get a fraction of a day on Oracle.
   */
  public final static int DATE_PENDING_EXPIRATION_TIME = 15;
  
  public NotificationItemDAO()
  {
    super(NotificationItem.class, "EudItem");
  }

  /**
   * Runs the stored procedure that removes stale notification data.
   */
  public void deleteStaleNotificationRecipients()
  {
    SimpleProcedureQuery q = new SimpleProcedureQuery("eud_stale_data_rm");
    
    getDAOSupport().execute(q);
  }
  
  /**
   * Runs the housekeeping procedure and passes it the literal event types OVERDUE and DUE, the
   * same pair that loadBySourceId treats as one when exact is false.
   */
  public void performDueNotificationHousekeeping()
  {
    SimpleProcedureQuery q = new SimpleProcedureQuery("eud_due_notif_housekeeping");

    q.addInputParameter(new DbStringMapping("", "v_overdue_event_type", DbMapping.Use.INPUT, DbMapping.Use.NONE, false), "OVERDUE");
    q.addInputParameter(new DbStringMapping("", "v_due_event_type", DbMapping.Use.INPUT, DbMapping.Use.NONE, false), "DUE");       
    
    getDAOSupport().execute(q);
  }
  
  
  /**
   * Returns the items that have at least one recipient row in the given status; the status filter
   * sits on the join, not on the item table.
   */
  public List<NotificationItem>loadByRecipientStatus(NotificationItemRecipient.Status status)
  {
    SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), NotificationItemDAO.EUD_ITEM_ALIAS);
    
    q.setSingleObject(true);
    
    // Inner join from item to recipient where the recipient's eudItemId equals the item's id;
    // items with no recipient rows can never match.
    SimpleJoinQuery.Join join = q.addJoin(SimpleJoinQuery.JoinType.Inner,
                          AnnotationMappingFactory.getMap(NotificationItemRecipient.class),
                          NotificationItemDAO.EUD_ITEM_RECIPIENT_ALIAS,
                          "eudItemId",
                          "id",
                          false);
    
    Criteria joinCriteria = join.getCriteria();
    
    CriterionBuilder builder = joinCriteria.createBuilder(NotificationItemDAO.EUD_ITEM_RECIPIENT_ALIAS);
    
    joinCriteria.add(builder.equal("status", status));
 
    return getDAOSupport().loadList(q);
  }
  
  /**
   * Finds the item that owns one recipient row by joining to recipients and filtering on the
   * recipient's own id; load reports a missing match with KeyNotFoundException.
   */
  public NotificationItem loadByRecipientId(Id recipientId)
    throws KeyNotFoundException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), NotificationItemDAO.EUD_ITEM_ALIAS);
    
    query.setSingleObject(true);
    
    SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner,
                              AnnotationMappingFactory.getMap(NotificationItemRecipient.class),
                              NotificationItemDAO.EUD_ITEM_RECIPIENT_ALIAS,
                              "eudItemId",
                              "id", 
                              false);
    
    Criteria joinCriteria = join.getCriteria();
    
    CriterionBuilder builder = joinCriteria.createBuilder(NotificationItemDAO.EUD_ITEM_RECIPIENT_ALIAS);
    
    joinCriteria.add(builder.equal("id", recipientId));

    return getDAOSupport().load(query);
  }
  
  /**
   * Non-exact lookup, so a DUE or OVERDUE source id matches an item stored under either of the two
   * event types.
   */
  public NotificationItem loadBySourceId(SourceId sourceId)
    throws KeyNotFoundException
  {
    return loadBySourceId(sourceId, false);
  }

  /**
   * Returns the items linked to a group by joining item to group rows on the group's eudItemId; an
   * empty list means no item is linked to that group.
   */
  public List<NotificationItem> loadByGroupId(Id groupId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), NotificationItemDAO.EUD_ITEM_ALIAS);

    SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner,
                              AnnotationMappingFactory.getMap(NotificationItemGroup.class),
                              NotificationItemDAO.EUD_ITEM_GROUP_ALIAS,
                              "eudItemId",
                              "id", 
                              false);

    Criteria joinCriteria = join.getCriteria();
    CriterionBuilder builder = joinCriteria.createBuilder(NotificationItemDAO.EUD_ITEM_GROUP_ALIAS);

    joinCriteria.add(builder.equal("groupId", groupId));

    query.setSingleObject(true);

    return getDAOSupport().loadList(query);
  }


  /**
   * Matches on parent, source id, source type and event type. When exact is false, a due-date
   * event type widens the match to both due-date types.
   */
  public NotificationItem loadBySourceId(SourceId sourceId, boolean exact)
    throws KeyNotFoundException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), NotificationItemDAO.EUD_ITEM_ALIAS);
    
    Criteria criteria = query.getCriteria();
    
    // An empty or null parent string means the item has no parent, so the query asks for a NULL
    // parentId rather than comparing with an empty value.
    if(StringUtil.notEmpty(sourceId.getParentIdString()))
    {
      criteria.add(criteria.equal("parentId", sourceId.getParentIdString()));
    }
    else
    {
      criteria.add(criteria.isNull("parentId"));
    }
    
    criteria.add(criteria.equal("sourceId", sourceId.getSourceIdString()));
    criteria.add(criteria.equal("sourceType", sourceId.getSourceType()));
    
    // For example, a source id with event type OVERDUE and exact false also finds the stored DUE
    // item for the same source; with exact true only OVERDUE matches. Any other event type is
    // always compared exactly.
    if(!exact && (sourceId.getEventType().equals("DUE") || sourceId.getEventType().equals("OVERDUE")))
    {
      criteria.add(criteria.or(criteria.equal("eventType", "DUE"), criteria.equal("eventType", "OVERDUE")));
    }
    else
    {
      criteria.add(criteria.equal("eventType", sourceId.getEventType()));
    }

    // A single match is expected; when nothing matches, load throws the declared
    // KeyNotFoundException.
    return getDAOSupport().load(query);
  }
  
  /**
   * Finds all notifications by a course.
   * 
   * @param courseId
   * @return
   */
  public List<NotificationItem> loadByCourse(Id courseId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), NotificationItemDAO.EUD_ITEM_ALIAS);
    
    query.addWhere("courseId", courseId);
    
    return getDAOSupport().loadList(query);
  }
  
  /**
   * Delete notifications by source. Unless allEventTypes is set, only the items with the source's event type
   * are deleted; otherwise all items of the source are deleted regardless of the event type.
   * 
   * @param source
   * @param allEventTypes
   */
  public void removeBySource(SourceId source, boolean allEventTypes)
  {
    // Parent id is not part of the filter, so items of this source are removed under every parent.
    SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
    
    query.addWhere("sourceId", source.getSourceIdString());
    query.addWhere("sourceType", source.getSourceType());
    
    if(!allEventTypes)
    {
      query.addWhere("eventType", source.getEventType());
    }
    
    getDAOSupport().delete(query);
  }
  
  
  /**
   * Removes every item of the given source id and type, across all parents, event types and
   * owners.
   */
  public void removeBySourcePk1AndSourceType(String sourceId, String sourceType)
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
    
    query.addWhere("sourceId", sourceId);
    query.addWhere("sourceType", sourceType);
    
    getDAOSupport().delete(query);
  }
  
  /**
   * Like removeBySourcePk1AndSourceType, but only the items whose owner is the given user are
   * removed.
   */
  public void removeBySourcePk1AndSourceTypeAndOwnerId(String sourceId, String sourceType, Id ownerId)
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
    
    query.addWhere("sourceId", sourceId);
    query.addWhere("sourceType", sourceType);
    query.addWhere("ownerUserId", ownerId);
    
    getDAOSupport().delete(query);
  }
  
  /**
   * With an empty or null parentId no parent filter is added, so every item of the source type is
   * deleted.
   */
  public void removeByParentAndSourceType(String parentId, String sourceType)
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
    
    if(StringUtil.notEmpty(parentId))
    {
      query.addWhere("parentId", parentId);
    }
    
    query.addWhere("sourceType", sourceType);
    
    getDAOSupport().delete(query);
  }
  
  /**
   * Deletes, in one statement, the items of one source type whose parent is any id in the set; it
   * goes straight to the persistence manager instead of through DAO support.
   */
  public void removeByParentIdSetAndSourceType(Set<Id> parentIdSet, String sourceType) 
  throws PersistenceRuntimeException,
         PersistenceException
  {
    // A null or empty set or an empty source type makes the call do nothing; the query's
    // constructor would reject these inputs with IllegalArgumentException.
    if ( (parentIdSet!=null) && (parentIdSet.size()>0) && StringUtil.notEmpty(sourceType) )
    {
      DeleteByParentIdsAndSourceType query = new 
        DeleteByParentIdsAndSourceType(parentIdSet, sourceType);
      
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
    }
  }
  
  /**
   * Deletes, in one statement, the items of one source type whose source id is any id in the set;
   * the same no-op rules for empty input apply.
   */
  public void removeBySourcePk1SetAndSourceType(Set<Id> sourcePk1Set, String sourceType) 
  throws PersistenceRuntimeException,
         PersistenceException
  {
    if ( (sourcePk1Set!=null) && (sourcePk1Set.size()>0) && StringUtil.notEmpty(sourceType) )
    {
      DeleteBySourcePk1sAndSourceType query = new 
        DeleteBySourcePk1sAndSourceType(sourcePk1Set, sourceType);
      
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
    }
  }
  
  /**
   * Same as removeByParentAndSourceType, but also narrowed to one event type; an empty parentId
   * again drops the parent filter.
   */
  public void removeByParentAndSourceTypeAndEventType(String parentId, String sourceType, String eventType)
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());

    if(StringUtil.notEmpty(parentId))
    {
      query.addWhere("parentId", parentId);
    }

    query.addWhere("sourceType", sourceType);
    query.addWhere("eventType", eventType);

    getDAOSupport().delete(query);
  }

  /**
   * Loads the notifications whose data_pending_ind matches the given value.
   * 
   * @param isDataPending
   * @return
   * @throws PersistenceRuntimeException
   */
  public List<NotificationItem> loadByDataPendingInd(boolean isDataPending) 
    throws PersistenceRuntimeException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), 
                                                    NotificationItemDAO.EUD_ITEM_ALIAS);
    query.addWhere("data_pending_ind", isDataPending);
    
    return getDAOSupport().loadList(query);
  }
  
  /**
   * Loads the items whose ids are in the array and whose important flag equals the argument; the
   * builder alias n matches EUD_ITEM_ALIAS given to the query.
   */
  public List<NotificationItem> loadByIdListAndImportantInd(Id[] notificationIds, 
                                                            boolean important) 
    throws PersistenceRuntimeException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), 
                                                    NotificationItemDAO.EUD_ITEM_ALIAS);
    
    Criteria criteria = query.getCriteria();   
    CriterionBuilder builder = criteria.createBuilder("n");
    criteria.add(builder.in("id", (Object[])notificationIds));
    criteria.add(builder.equal("important_ind", important));
    
    return getDAOSupport().loadList(query);
  }
  
  /**
   * Sets the data-pending flag on one item by id and leaves all other columns as they are.
   */
  public void updateDataPendingIndByNotificationId(Id eudItemId, 
                                                   boolean isDataPending) 
    throws PersistenceRuntimeException
  {
    GenericUpdateQuery query = new GenericUpdateQuery(getDAOSupport().getMap());
    query.set("data_pending_ind", isDataPending);
    
    //filter based on eudItemId
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", eudItemId));
    
    getDAOSupport().execute(query);
  }
  
  /**
   * Renames every item that points at the content id. A blank title, a null content id or an unset
   * content id makes the call do nothing.
   */
  public void updateTitleByContentId(String title, Id contentId) throws PersistenceRuntimeException
  {
    if(StringUtil.notEmpty(title) && contentId != null && contentId.getIsSet())
    {
      GenericUpdateQuery query = new GenericUpdateQuery(getDAOSupport().getMap());
      query.set("title", title);
      
      Criteria crit = query.getCriteria();
      crit.add(crit.equal("courseContentId", contentId));
      
      getDAOSupport().execute(query);
    }
    
  }
  
  /**
   * Moves every item from the old content id to the new one. Content id and event URL are always
   * written, even when null, while title and source type are written only when non-empty. An old
   * content id that is null or unset does nothing.
   */
  public void updateCourseContentIdAndSourceType(Id oldCourseContentId,
                                                 Id newCourseContentId,
                                                 String newSourceType,
                                                 String newEventUrl,
                                                 String newTitle)
    throws PersistenceRuntimeException
  {
    if(oldCourseContentId != null && oldCourseContentId.getIsSet())
    {
      GenericUpdateQuery query = new GenericUpdateQuery(getDAOSupport().getMap());

      query.set("courseContentId", newCourseContentId);
      query.set("eventUrl", newEventUrl);

      if (StringUtil.notEmpty(newTitle))
        query.set("title", newTitle);

      if(StringUtil.notEmpty(newSourceType))
        query.set("sourceType", newSourceType);
      
      Criteria crit = query.getCriteria();
      crit.add(crit.equal("courseContentId", oldCourseContentId));

      getDAOSupport().execute(query);
    }
  }
  
  /**
   * Returns items created more than DATE_PENDING_EXPIRATION_TIME minutes ago whose data is still
   * pending; each has only its key and source fields filled.
   */
  public List<NotificationItem> loadItemsWithExpiredPendingData()
  { 
    NotificationItemDAO.LoadItemsWithExpiredDataPendingQuery query = 
      new NotificationItemDAO.LoadItemsWithExpiredDataPendingQuery();
    
    return getDAOSupport().loadList(query);
  }
  
  /**
   * Hand-written select over eud_item that chooses the date arithmetic by database type and builds
   * partly filled items from each row.
   */
  private static class LoadItemsWithExpiredDataPendingQuery extends SelectQuery
  {

    public LoadItemsWithExpiredDataPendingQuery()
    {
      super();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // The SQL has no placeholders; the expiration minutes are written into the text, so nothing
      // is bound.
      PreparedStatement stmt = con.prepareStatement(getSql());
      return stmt;
    }
    
    private String getSql()
    {   
      StringBuilder sql = new StringBuilder();

      // Only these columns are selected, so processRow can fill only the matching fields of each
      // item.
      sql.append(" SELECT pk1, crsmain_pk1, parent_id, source_id, source_type, event_type, owner_pk1 ");
      sql.append(" FROM   eud_item ");
      
      // Both branches test the same window. With the value 15, an item created at 10:00 qualifies
      // once the database clock reaches 10:15: DATEADD(n, 15, dtcreated) on SQL Server, or
      // dtcreated + 15/1440 of a day on Oracle.
      if (!getBbDatabase().isOracle())
      {
        sql.append(" WHERE (DATEADD(n, ");
        sql.append(NotificationItemDAO.DATE_PENDING_EXPIRATION_TIME);
        sql.append(", dtcreated) <= GETDATE()) ");
      }
      else
      {
        sql.append(" WHERE (dtcreated + ");
        sql.append(NotificationItemDAO.DATE_PENDING_EXPIRATION_TIME);
        sql.append("/1440 <= SYSDATE) ");
      }
      
      //data is still pending
      sql.append(" AND (data_pending_ind = 'Y') ");

      return sql.toString();
    }

    /**
     * Builds one item per row with typed ids for the item, course and owner and raw strings for
     * parent, source and event; every other field keeps its default.
     */
    @Override
    protected void processRow(ResultSet rst) throws SQLException,
                                                    PersistenceException
    {
      // ResultSet.getInt returns 0 for a SQL NULL, so a null course or owner column turns into an
      // id built from 0.
      Id id =  Id.generateId(NotificationItem.DATA_TYPE,
          rst.getInt("pk1"));
      Id courseId =  Id.generateId(Course.DATA_TYPE,
          rst.getInt("crsmain_pk1"));
      String parentId = rst.getString("parent_id");
      String sourceId = rst.getString("source_id");
      String sourceType = rst.getString("source_type");
      String eventType = rst.getString("event_type");
      Id ownerId = Id.generateId(User.DATA_TYPE,
          rst.getInt("owner_pk1"));
      
      
      //create an item with only these fields being set
      NotificationItem item = new NotificationItem();
      item.setId(id);
      item.setCourseId(courseId);
      item.setParentId(parentId);
      item.setSourceId(sourceId);
      item.setSourceType(sourceType);
      item.setEventType(eventType);
      item.setOwnerUserId(ownerId);

      addResult(item);
    }
   
  }

  /**
   * loadSourceIdsForFirstLevelNotificationsByCourseId, finds sourceIds of first level notifications of
   * given courseId. It groups sourceIds according to their sourceTypes. It writes the output result
   * to a map which looks like that:
   * <p><code>Map&lt;sourceType, Map&lt;sourceIdStr, sourceId&gt;&gt;</code></p>
   *
   * @param courseId
   * @return
   */
  public Map<String, Map<String, SourceId>> loadSourceIdsForFirstLevelNotificationsByCourseId(Id courseId)
  {
    // Stays null when the query finds no key or returns no results, so callers must check for null
    // before use.
    Map<String, Map<String, SourceId>> sourceTypeToSourceIdMap = null;

    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("nautilus/nautilus"
        + "/load.source.ids.of.first.level.notifications.by.courseid");
    query.setResultHandler(new SourceIdQueryResultHandler());
    query.setValue("courseId", courseId);

    try
    {
      // The named query's SQL lives in an external definition; the handler reads the whole result
      // set in one pass.
      query.run();
    }
    catch (Exception e)
    {
      // A KeyNotFoundException is swallowed and leads to a null return; any other failure is
      // wrapped in PersistenceRuntimeException.
      if (!(e instanceof KeyNotFoundException))
        throw new PersistenceRuntimeException(e);
    }

    List results = query.getResults();

    // The handler always returns exactly one element, the grouped map, which may be empty.
    if (results != null && !results.isEmpty())
      sourceTypeToSourceIdMap = (Map<String, Map<String, SourceId>>) results.get(0);

    return sourceTypeToSourceIdMap;
  }

  /**
   * Folds all rows into one map of source type to a map of source id string to SourceId, and
   * returns that map as the only element of the result list.
   */
  private static class SourceIdQueryResultHandler implements ResultHandler
  {

    public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
    {
      List<Object> results = new ArrayList<Object>();

      Map<String, Map<String, SourceId>> sourceTypeToSourceIdMap = new HashMap<String, Map<String, SourceId>>();

      Map<String, SourceId> sourceIdStrToSourceId;
      // Each row's SourceId also carries the content id from crs_contents_pk1, and a NULL there
      // becomes an id built from 0.
      while (rst.next())
      {
        String parentIdStr = rst.getString("parent_id");
        String sourceIdStr = rst.getString("source_id");
        String sourceType = rst.getString("source_type");
        String eventType = rst.getString("event_type");
        Id contentId = Id.generateId(Content.DATA_TYPE, rst.getInt("crs_contents_pk1"));
        SourceId sourceId = new SourceId(parentIdStr, sourceIdStr, sourceType, eventType);
        sourceId.setContentId(contentId);
        sourceIdStrToSourceId = sourceTypeToSourceIdMap.get(sourceType);
        if (sourceIdStrToSourceId == null)
        {
          sourceIdStrToSourceId = new HashMap<String, SourceId>();
          sourceTypeToSourceIdMap.put(sourceType, sourceIdStrToSourceId);
        }
        // When two rows share a source type and source id string, the later row replaces the
        // earlier one, so each source id appears once per type.
        sourceIdStrToSourceId.put(sourceIdStr, sourceId);
      }

      results.add(sourceTypeToSourceIdMap);
      return results;
    }
  }

  /**
   * Table aliases used by the join and select builders; criteria builders must use the same alias
   * strings to address each table.
   */
  private final static String EUD_ITEM_RECIPIENT_ALIAS = "r";
  private final static String EUD_ITEM_GROUP_ALIAS = "G";
  private final static String EUD_ITEM_ALIAS = "n";
  
  /**
   * Mapping for recipient rows, added to the available-notification queries and used by the row
   * handler to read recipient columns from each row.
   */
  final static DbObjectMap recipientMapping = AnnotationMappingFactory.getMap(NotificationItemRecipient.class);
  final static DbObjectMap contentMapping = ContentDbMap.BASE_MAP;
  /**
   * One shared list instance, returned whenever no available notification is found.
   */
  final static ArrayList<ExtendedNotificationItem> EMPTY_EXTENDED_NOTIFICATION_LIST = new ArrayList<ExtendedNotificationItem>();
  
  /**
   * Loads the user's notifications in one course, each with its recipient data, and drops items
   * whose content ancestors are not available to the user.
   */
  @SuppressWarnings("unchecked")
  public List<ExtendedNotificationItem> loadAvailableNotifications(Id userId, Id courseId)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("nautilus/nautilus_db_specific/load.available.notifications");
    query.addMap(getDAOSupport().getMap());
    query.addMap(recipientMapping);    
    query.setRowHandler(new NotificationItemDAO.ExtendedNotificationRowHandler(userId));
    query.setValue("userId", userId);
    
    try
    {
      // A null course is replaced by a course id built from 0 before binding, so the query always
      // has a course value.
      if (null == courseId)
        courseId = Id.generateId(Course.DATA_TYPE, 0);
      query.setValue("courseId", courseId);
      query.run();
      List<ExtendedNotificationItem> results = query.getResults();
      
      // An empty or null result falls through to the shared empty list. Any failure, including a
      // failure from the ancestor checks, is rethrown as NotificationException.
      if (!CollectionUtils.isEmpty(results))
        return results;
    }
    catch (Exception e)
    {
      throw new NotificationException("Error attempting to load available notificications", e);
    }
    
    return EMPTY_EXTENDED_NOTIFICATION_LIST;    
  }
  
  /**
   * Group variant of loadAvailableNotifications with the same row handling; here courseId is bound
   * as given, with no default for null.
   */
  @SuppressWarnings("unchecked")
  public List<ExtendedNotificationItem> loadAvailableNotificationsForGroup(Id userId, Id courseId, Id groupId)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("nautilus/nautilus_db_specific/load.available.notifications.for.group");
    query.addMap(getDAOSupport().getMap());
    query.addMap(recipientMapping);    
    query.setRowHandler(new NotificationItemDAO.ExtendedNotificationRowHandler(userId));
    query.setValue("userId", userId);
    query.setValue("courseId", courseId);
    query.setValue("groupId", groupId);
    
    try
    {
      query.run();
      List<ExtendedNotificationItem> results = query.getResults();
      
      if (!CollectionUtils.isEmpty(results))
        return results;
    }
    catch (Exception e)
    {
      throw new NotificationException("Error attempting to load available notificications", e);
    }
    
    return EMPTY_EXTENDED_NOTIFICATION_LIST;    
  }
  
  /**
   * Converts each row into an ExtendedNotificationItem, or null when its content path is
   * unavailable. One handler serves one query run, so its ancestor cache lasts only for that run.
   */
  private static class ExtendedNotificationRowHandler implements RowHandler
  {    
    Id _userId = null;
    /**
     * Maps a content id to whether the path down to that content is available; it is filled by
     * getFullPathIsAvailable and read by areAncestorsAvailable.
     */
    HashMap<Id, Boolean> _existingAncestors = new HashMap<Id, Boolean>();
    
    public ExtendedNotificationRowHandler(Id userId)
    {
      _userId = userId;
    }

    
    @SuppressWarnings("unchecked")
    public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
    {      
      DbUnmarshaller um = ((ExternalSelectQuery)query).getUnmarshaller();
      NotificationItem item = (NotificationItem)um.unmarshall();
      // Recipient id, group id and type come from recipient columns in the same row, read through
      // recipientMapping rather than the item unmarshaller.
      Id recipientId = (PkId)recipientMapping.getMapping("id").unmarshall(query.getContainer(), rst, null);
      Id groupId = (PkId)recipientMapping.getMapping("groupId").unmarshall(query.getContainer(), rst, null);
      NotificationItemRecipient.Type recipientType = (NotificationItemRecipient.Type)recipientMapping.getMapping("type").unmarshall(query.getContainer(), rst, null);
      int receiverCount = rst.getInt("receiver_count");
      
      //Ancestor checking is expensive for every processed notification; when there is no ancestor
      //content, the check returns early.
      if (areAncestorsAvailable(item, _userId, _existingAncestors))
      {
        return new ExtendedNotificationItem(item, recipientId, recipientType, groupId, receiverCount);
      }
      
      // A null return marks a row whose content ancestors failed the availability check.
      return null;
    }
  }
  
  /**
   * An item with no course content id or no parent content id is always available. Otherwise a
   * cached answer for its parent is used, and only on a cache miss is the full path loaded from
   * the database.
   */
  public static boolean areAncestorsAvailable(NotificationItem item, Id userId, HashMap<Id, Boolean> existingAncestors)
    throws KeyNotFoundException, PersistenceException
  {
    if (null == item.getCourseContentId() || null == item.getParentContentId())
      return true;
    
    // The cache key is the parent content id. getFullPathIsAvailable stores each ancestor's
    // running result, and the parent is the last one it stores, so a hit gives the same answer a
    // full check would.
    Boolean existingDetermination = existingAncestors.get(item.getParentContentId());
    if ( null != existingDetermination)
      return existingDetermination.booleanValue();
    
    return getFullPathIsAvailable(item.getCourseContentId(), userId, existingAncestors);    
  }
  
  
  /**
   * Walks the content's path from the top and keeps availability as a running AND: the top-level
   * table-of-contents entry must be enabled, and each ancestor must pass its status rule. It
   * records each ancestor's running result in the cache and returns the result for the last
   * ancestor.
   */
  private static boolean getFullPathIsAvailable(Id contentId, Id userId, HashMap<Id, Boolean> existingAncestors)
  throws PersistenceException, KeyNotFoundException
  {

    ContentDbLoader loaderContent = ContentDbLoader.Default.getInstance();
    
    // The list runs from the top-level content down to the content itself, which comes last, along
    // with each entry's status for the user.
    List<Content> ancestors = loaderContent.loadPathAndStatus(contentId, userId, null);
    
    //will need the following to determine if top-level is enabled
    Id topAncestor = ancestors.get(0).getId();

    
    //verify that the top-level is enabled
    boolean isAvailable = true;
    // A disabled top-level entry, or none at all, makes the whole path unavailable, and every
    // ancestor is cached as false.
    try
    {
      CourseToc toc = CourseTocDbLoader.Default.getInstance().loadByContentId(topAncestor);
      if (! (toc.getIsEnabled()))
      {
        isAvailable = false;
      }
    } 
    catch (KeyNotFoundException knfe)
    {
      //no ToC for the top-level content: treat it as not enabled
      isAvailable = false;
    }

    
    //only verify that parents are available, not this content (the last one in the list)
    for (Content parentContent : ancestors.subList(0, ancestors.size() - 1))
    {
      // Once one ancestor fails, it and every ancestor below it are cached as false. For path A,
      // B, C, item where only B fails, A is cached true, B and C false, and the result is false.
      if (!(isAvailable && parentContent.getContentStatus().getPassesRule()))
      {
        isAvailable = false;
      }
      existingAncestors.put(parentContent.getId(), isAvailable);
    }
    
    return isAvailable;
  }
  
  /**
   * Delete statement built for a set of parent ids of any size. The constructor rejects a null or
   * empty set and an empty source type, so getSql always has at least one id.
   */
  private static class DeleteByParentIdsAndSourceType extends ModificationQuery
  {
    private Set<Id> _parentIds;
    private String _sourceType;
    
    public DeleteByParentIdsAndSourceType(Set<Id> parentIds, String sourceType)
    {
      if ( (parentIds!=null) && (parentIds.size()>0) && StringUtil.notEmpty(sourceType) )
      {
        _parentIds = parentIds;
        _sourceType = sourceType;
      }
      else
      {
        throw new IllegalArgumentException(
                      "Invalid arguments passed to DeleteByParentIdsAndSourceType of " +
                      "NotificationItemDAO.");
      }
    }
    
    /**
     * For two parent ids the text ends with "AND parent_id IN ( 0,? ,? ))", one placeholder for
     * each set element after the fixed 0.
     */
    private String getSql()
    {
      StringBuilder sql = new StringBuilder();
      sql.append(" DELETE FROM eud_item ");
      sql.append(" WHERE pk1 IN ( ");
        sql.append(" SELECT pk1 FROM eud_item ");
        sql.append(" WHERE source_type=? ");
        
        //parent_id 0 is always matched as well
        sql.append(" AND parent_id IN ( 0");
        
          // The placeholder count comes from the set size, and prepareStatement binds the same set
          // in its own iteration order, so the counts always agree.
          for (int i=0; i<_parentIds.size(); i++)
          {
            sql.append(",? ");
          }
        sql.append("))");
        
      return sql.toString();
    }
    
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();
      PreparedStatement stmt = con.prepareStatement(sql);
      
      //source_type
      stmt.setString(1, _sourceType);
      
      // Index 1 holds source_type, so parent ids bind from 2 up to size + 1.
      int bindIndex = 2;
      
      for (Id parentId : _parentIds)
      {
        // Each parent id is bound as the string from BaseSourceId.getIdAndDataType, the form this
        // code compares against parent_id.
        stmt.setString(bindIndex++, BaseSourceId.getIdAndDataType(parentId));
      }
      
      return stmt;
    }
    
  }
  
  /**
   * Delete statement for a set of source ids of one source type, with the same constructor checks,
   * so at least one placeholder is always written.
   */
  private static class DeleteBySourcePk1sAndSourceType extends ModificationQuery
  {
    private Set<Id> _sourcePk1s;
    private String _sourceType;
    
    public DeleteBySourcePk1sAndSourceType(Set<Id> sourcePk1s, String sourceType)
    {
      if ( (sourcePk1s!=null) && (sourcePk1s.size()>0) && StringUtil.notEmpty(sourceType) )
      {
        _sourcePk1s = sourcePk1s;
        _sourceType = sourceType;
      }
      else
      {
        throw new IllegalArgumentException(
                      "Invalid arguments passed to DeleteBySourcePk1sAndSourceType of " +
                      "NotificationItemDAO.");
      }
    }
    
    /**
     * For three ids the loop writes "?,?,?," and the trailing comma is then removed, giving
     * "source_id IN ( ?,?,?))". The non-empty check in the constructor ensures that the character
     * removed is a comma.
     */
    private String getSql()
    {
      StringBuilder sql = new StringBuilder();
      sql.append(" DELETE FROM eud_item ");
      sql.append(" WHERE pk1 IN ( ");
        sql.append(" SELECT pk1 FROM eud_item ");
        sql.append(" WHERE source_type=? ");
        sql.append(" AND source_id IN ( ");
        
          for (int i=0; i < _sourcePk1s.size(); i++)
          {
            sql.append("?,");
          }
          //remove the last comma
          sql.deleteCharAt(sql.length() - 1);
        sql.append("))");
        
      return sql.toString();
    }
    
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();
      PreparedStatement stmt = con.prepareStatement(sql);
      
      //source_type
      stmt.setString(1, _sourceType);
      
      int bindIndex = 2;

      for (Id sourceId : _sourcePk1s)
      {
        // Source ids bind from index 2 in set order, as strings from
        // BaseSourceId.getIdAndDataType.
        stmt.setString(bindIndex++, BaseSourceId.getIdAndDataType(sourceId));
      }
      
      return stmt;
    }
    
  }

  /**
   * Removes every item of the course, whatever its source, parent or event type.
   */
  public void deleteByCourseId(Id courseId)
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());

    query.addWhere("courseId", courseId);
    
    getDAOSupport().delete(query);
  }

  /**
   * Finds the notifications associated with a particular event.
   * 
   * @param sourceType
   * @param eventType
   * @return
   */
  public List<NotificationItem> loadBySourceAndEventType(String sourceType,
      String eventType)
  {
    // Matches by type only, across all courses, parents and source ids.
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), NotificationItemDAO.EUD_ITEM_ALIAS);

    query.addWhere("sourceType", sourceType);
    query.addWhere("eventType", eventType);

    return getDAOSupport().loadList(query);
  }

  /**
   * Reads system-wide totals for courses, items, recipients and users from the first row of a
   * named query.
   */
  public NautilusStatistics getNautilusStatistics() throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("nautilus/" +
        "nautilus_db_specific/load.notification_system_counts");

    query.setResultHandler(new ResultHandler()
    {

      public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
      {
        ArrayList<Object> list = new ArrayList<Object>();
        // Only the first row is read; the handler expects the query to return one row of totals.
        rst.next();
        NautilusStatistics statistics = new NautilusStatistics(
            rst.getLong("course_count"),
            rst.getLong("item_count"),
            rst.getLong("recipient_count"),
            rst.getLong("user_count"));
        list.add(statistics);
        return list;
      }

    });

    query.run();

    List<Object> results = query.getResults();

    // The handler puts exactly one statistics object in the list, so index 0 is that object.
    return (NautilusStatistics) results.get(0);
  }

  /**
   * Returns item and recipient counts per course. Each course is loaded to get its title, and a
   * course that cannot be found is left out.
   */
  @SuppressWarnings("unchecked")
  public List<NautilusCourseStatistics> getNautilusCourseStatistics() throws PersistenceException
   {
     ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("nautilus/" +
         "nautilus/load.notification_counts_by_course");
     
     query.setResultHandler(new ResultHandler()
     {
       public List<Object> processResults(SelectQuery selectQuery, ResultSet rst) throws SQLException, PersistenceException
       {
         ArrayList<Object> list = new ArrayList<Object>();
         while (rst.next())
         {
           Id courseId = Bb5Util.unmarshallId(rst, "crsmain_pk1", Course.DATA_TYPE, selectQuery.getContainer());
           
           try
           {            
             // One course load runs per result row, so the cost grows with the number of courses
             // that have items.
             Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
             if (null != course)
             {
               String courseName = course.getTitle();
               list.add(new NautilusCourseStatistics(courseId, courseName, rst.getLong("item_count"), rst.getLong("recipient_count")));  
             }
           }
           catch (KeyNotFoundException e)
           {
           }
         }
         // Rows whose course is missing or loads as null add nothing, so the list can be shorter
         // than the result set.
         return list;
       }
     });
     
     query.run();
 
     return (List<NautilusCourseStatistics>)query.getResults();
   }
  
  /**
   * Returns one entry per source type and event type pair, with item and recipient counts, in the
   * order the query returns them.
   */
  @SuppressWarnings("unchecked")
  public List<NautilusEventStatistics> getNautilusEventStatistics() throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("nautilus/" +
        "nautilus/load.notification_counts_by_event");
    
    query.setResultHandler(new ResultHandler()
    {
      public List<Object> processResults(SelectQuery selectQuery, ResultSet rst) throws SQLException, PersistenceException
      {
        ArrayList<Object> list = new ArrayList<Object>();
        while (rst.next())
        {
          list.add(new NautilusEventStatistics(rst.getString("source_type"),
              rst.getString("event_type"), rst.getLong("item_count"),
              rst.getLong("recipient_count")));
        }
        return list;
      }
    });
    
    query.run();

    return (List<NautilusEventStatistics>)query.getResults();
  }
  
  /**
   * Returns one entry per user row, with the user's typed id, user_id string and item count.
   */
  @SuppressWarnings("unchecked")
  public List<NautilusUserStatistics> getNautilusUserStatistics() throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("nautilus/" +
        "nautilus/load.notification_counts_by_user");
    
    query.setResultHandler(new ResultHandler()
    {
      public List<Object> processResults(SelectQuery selectQuery, ResultSet rst) throws SQLException, PersistenceException
      {
        ArrayList<Object> list = new ArrayList<Object>();
        while (rst.next())
        {
          list.add(new NautilusUserStatistics(
              Bb5Util.unmarshallId(rst, "pk1", User.DATA_TYPE, selectQuery.getContainer()),
              rst.getString("user_id"),
              rst.getLong("item_count")));
        }
        return list;
      }
    });
    
    query.run();

    return (List<NautilusUserStatistics>)query.getResults();
  }
  
  /**
   * Value holder for the system-wide totals that getNautilusStatistics reads.
   */
  public static class NautilusStatistics
  {
    public NautilusStatistics(long courseCount, long notificationCount,
        long recipientCount, long userCount)
    {
      _courseCount = courseCount;
      _notificationCount = notificationCount;
      _recipientCount = recipientCount;
      _userCount = userCount;
    }

    public long getCourseCount()
    {
      return _courseCount;
    }

    public long getNotificationCount()
    {
      return _notificationCount;
    }

    public long getRecipientCount()
    {
      return _recipientCount;
    }

    public long getUserCount()
    {
      return _userCount;
    }

    public void setCourseCount(long courseCount)
    {
      _courseCount = courseCount;
    }

    public void setNotificationCount(long notificationCount)
    {
      _notificationCount = notificationCount;
    }

    public void setRecipientCount(long recipientCount)
    {
      _recipientCount = recipientCount;
    }

    public void setUserCount(long userCount)
    {
      _userCount = userCount;
    }

    private long _notificationCount;
    private long _recipientCount;
    private long _courseCount;
    private long _userCount;
  }
  
  /**
   * Counts for one source type and event type pair, filled from one row of the by-event query.
   */
  public static class NautilusEventStatistics
  {
    public NautilusEventStatistics(String sourceType, String eventType, long count, long recipientCount)
    {
      _sourceType = sourceType;
      _eventType = eventType;
      _notificationCount = count;
      _recipientCount = recipientCount;
    }

    public void setEventType(String eventType)
    {
      _eventType = eventType;
    }

    public void setNotificationCount(long count)
    {
      _notificationCount = count;
    }

    public void setRecipientCount(long recipientCount)
    {
      _recipientCount = recipientCount;
    }

    public void setSourceType(String sourceType)
    {
      _sourceType = sourceType;
    }

    public String getEventType()
    {
      return _eventType;
    }

    public long getNotificationCount()
    {
      return _notificationCount;
    }

    public long getRecipientCount()
    {
      return _recipientCount;
    }

    public String getSourceType()
    {
      return _sourceType;
    }

    private String _sourceType;
    private String _eventType;
    private long _notificationCount;
    private long _recipientCount;
  }
  
  /**
   * Counts for one course, together with the course title loaded at the time the statistics were
   * read.
   */
  public static class NautilusCourseStatistics
  {
    public NautilusCourseStatistics(Id courseId, String courseName, long count, long recipientCount)
    {  
      _courseId = courseId;
      _courseName = courseName;
      _notificationCount = count;
      _recipientCount = recipientCount;
    }

    public Id getCourseId()
    {
      return _courseId;
    }

    public String getCourseName()
    {
      return _courseName;
    }

    public long getNotificationCount()
    {
      return _notificationCount;
    }

    public long getRecipientCount()
    {
      return _recipientCount;
    }

    public void setCourseId(Id courseId)
    {
      _courseId = courseId;
    }

    public void setCourseName(String courseName)
    {
      _courseName = courseName;
    }

    public void setNotificationCount(long count)
    {
      _notificationCount = count;
    }

    public void setRecipientCount(long recipientCount)
    {
      _recipientCount = recipientCount;
    }

    private String _courseName;
    private Id _courseId;
    private long _notificationCount;
    private long _recipientCount;
  }
  
  /**
   * Per-user count built by getNautilusUserStatistics; the constructor's third argument is kept in
   * _recipientCount and read back through getRecipientCount.
   */
  public static class NautilusUserStatistics
  {
    public NautilusUserStatistics(Id userId, String userName, long notificationCount)
    {
      _recipientCount = notificationCount;
      _userId = userId;
      _userName = userName;
    }

    public long getRecipientCount()
    {
      return _recipientCount;
    }

    public String getUserName()
    {
      return _userName;
    }

    public Id getUserId()
    {
      return _userId;
    }

    public void setRecipientCount(long notificationCount)
    {
      _recipientCount = notificationCount;
    }

    public void setUserId(Id userId)
    {
      _userId = userId;
    }

    public void setUserName(String userName)
    {
      _userName = userName;
    }

    private long _recipientCount;
    private String _userName;
    private Id _userId;
  }
  
  
}
