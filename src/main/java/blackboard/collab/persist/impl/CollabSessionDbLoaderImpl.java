package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.collab.data.CollabSession;
import blackboard.collab.persist.CollabArchiveDescriptorDbLoader;
import blackboard.collab.persist.CollabSessionDbLoader;
import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Loader for collab sessions. Every list method except loadAvailableByCourseId with heavy false
 * sets the has-archives flag on each result, which costs one archive lookup per session, so a list
 * of 50 sessions means 50 extra loader calls after the main query.
 */
public class CollabSessionDbLoaderImpl extends NewBaseDbLoader<CollabSession> implements CollabSessionDbLoader
  {


    /**
     * Loads a collab session by its key (Id).
     *
     * @param id - the collab session Id for which to search
     * @return Returns the CollabSession object
     * @throws KeyNotFoundException if there isn't a session matching the specified Id
     * @throws PersistenceException in case of a problem persisting
     */
    public CollabSession loadById(final Id id)
            throws KeyNotFoundException,
                   PersistenceException
      {
        return loadById(id,
                        null);
      }
   
    /**
     * Loads a collab session by its key (Id).
     *
     * @param id - the collab session Id for which to search
     * @return Returns the CollabSession object
     * @throws KeyNotFoundException if there isn't a session matching the specified Id
     * @throws PersistenceException in case of a problem persisting
     */
    public CollabSession loadById(final Id id,
                                  Connection con)
            throws KeyNotFoundException,
                   PersistenceException
      { 	         
        SimpleSelectQuery query = new SimpleSelectQuery(CollabSessionDbMap.MAP);
        query.addWhere("id",
                       id);
        // The archive flag is looked up without the caller's connection, so it runs outside any
        // transaction held on con.
        CollabSession session = super.loadObject(query, con);

        /* Set an indicator that shows whether there are archives for the given session */
        session.setHasArchives(hasArchives(id));
        return session;
      }

   
    /**
     * Gets collab sessions based on the specified course id.
     *
     * @param courseId - the course's Id
     * @param collabToolId - the collab tool type Id
     * @param getAvailableOnly gets only sessions made available by the instructor
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no sessions were found matching the user's criteria
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadByCourseIdAndToolTypeId(final Id courseId,
                                                           final Id collabToolId,
                                                           final boolean getAvailableOnly)
            throws KeyNotFoundException,
                   PersistenceException
      {
        return loadByCourseIdAndToolTypeId(courseId,
                                           collabToolId,
                                           getAvailableOnly,
                                           null);
      }

   
    /**
     * Gets collab sessions based on the specified course Id.
     *
     * @param courseId - the course's Id
     * @param collabToolId - the collab tool type Id
     * @param getAvailableOnly gets only sessions made available by the instructor
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no sessions were found matching the user's criteria
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadByCourseIdAndToolTypeId(final Id courseId,
                                                           final Id collabToolId,
                                                           final boolean getAvailableOnly,
                                                           Connection con)
            throws KeyNotFoundException,
                   PersistenceException
      {
        SimpleSelectQuery query = new SimpleSelectQuery(CollabSessionDbMap.MAP);
        query.addWhere("CourseId",
                       courseId);
        query.addWhere("ToolTypeId",
                       collabToolId);
 	
        if(getAvailableOnly)
            query.addWhere("IsAvailable",
                           true);
       
        /* Get only sessions that belong to a course and do not belong to a group */
        query.addNullWhere("GroupId"); 

        // Archive flags are filled in after the query, one lookup per loaded session.
        List<CollabSession> sessions = super.loadList(query, con);

        return setHasArchives(sessions);
      }

      
   
    /**
     * Gets collab sessions based on the specified course id.
     *
     * @param courseId - the course's Id
     * @param getAvailableOnly gets only sessions made available by the instructor
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no sessions were found matching the user's criteria
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadByCourseId(final Id courseId,
                                              final boolean getAvailableOnly)
            throws KeyNotFoundException,
                   PersistenceException
      {
        return loadByCourseId(courseId,
                              getAvailableOnly,
                              null);
      }

   
    /**
     * Gets collab sessions based on the specified course Id.
     *
     * @param courseId - the course's Id
     * @param getAvailableOnly gets only sessions made available by the instructor
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no sessions were found matching the user's criteria
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadByCourseId(final Id courseId,
                                              final boolean getAvailableOnly,
                                              Connection con)
            throws KeyNotFoundException,
                   PersistenceException
      {
        SimpleSelectQuery query = new SimpleSelectQuery(CollabSessionDbMap.MAP);
        query.addWhere("CourseId",
                       courseId);
                 	
        if(getAvailableOnly)
            query.addWhere("IsAvailable",
                           true);
       
        /* Get only sessions that belong to a course and do not belong to a group */
        query.addNullWhere("GroupId");

        List<CollabSession> sessions = super.loadList(query, con);

        return setHasArchives(sessions);
      }
   
    /**
     * Gets collab sessions based on the specified course id.
     *
     * @param courseId - the course's Id
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no sessions were found matching the user's criteria
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadAvailableByCourseId(final Id courseId, boolean heavy)
            throws KeyNotFoundException,
                   PersistenceException
      {
        return loadAvailableByCourseId(courseId,
                                       heavy,
                                       null);
      }

   
    /**
     * Gets collab sessions based on the specified course Id.
     *
     * @param courseId - the course's Id
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no sessions were found matching the user's criteria
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadAvailableByCourseId(final Id courseId,
                                                       boolean heavy,
                                                       Connection con)
            throws KeyNotFoundException,
                   PersistenceException
      {
        SimpleSelectQuery query = new SimpleSelectQuery(CollabSessionDbMap.MAP);
        query.addWhere("CourseId",
                       courseId);

        query.addWhere("IsAvailable", true);
       
	// DateCheck maps to the is_date_in_range function, so only sessions whose scheduled range
	// contains the current database time are returned.
	query.addWhere("DateCheck", true); 
       
        /* Get only sessions that belong to a course and do not belong to a group */
        query.addNullWhere("GroupId");

        List<CollabSession> sessions = super.loadList(query, con);

        /* Only load the archive attribute when asked for, as it costs a database call
           per session. */
        if(heavy)
          return setHasArchives(sessions);
        else
          return sessions;
      }

   
    /**
     * Gets collab sessions based on the specified course Id.
     *
     * @param courseId - the course's Id
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no sessions were found matching the user's criteria
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadAllByCourseId(final Id courseId)
            throws KeyNotFoundException,
                   PersistenceException
      {
        return loadAllByCourseId(courseId,
                                 null);
      }

   
    /**
     * Gets collab sessions based on the specified course Id.
     *
     * @param courseId - the course's Id
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no sessions were found matching the user's criteria
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadAllByCourseId(final Id courseId,
                                                 Connection con)
            throws KeyNotFoundException,
                   PersistenceException
      {
        SimpleSelectQuery query = new SimpleSelectQuery(CollabSessionDbMap.MAP);
        query.addWhere("CourseId",
                       courseId);

        // Unlike the other course loads, this keeps group sessions and unavailable ones too.
        List<CollabSession> sessions = super.loadList(query, con);

        return setHasArchives(sessions);
      }
   
    /**
     * Gets collab sessions based on the specified course id and search criteria (title or date).
     *
     * @param courseId - the course's Id
     * @param searchBy - searching criteria - title or date
     * @param searchPhrase - phrase to search
     * @param getAvailableOnly gets only sessions made available by the instructor
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no session matching the specified Id
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadByCourseIdAndSearchCriteria(final Id courseId,
                                                               final SearchCriteria searchBy,
                                                               final String searchPhrase,
                                                               final boolean getAvailableOnly)
            throws KeyNotFoundException,
                   PersistenceException
      {
        return loadByCourseIdAndSearchCriteria(courseId,
                                               searchBy,
                                               searchPhrase,
                                               getAvailableOnly,
                                               null);
      }

   
    /**
     * Gets collab sessions based on the specified course id and search criteria (title or date).
     *
     * @param courseId - the course's Id
     * @param searchBy - searching criteria - title or date
     * @param searchPhrase - phrase to search
     * @param getAvailableOnly gets only sessions made available by the instructor
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no session matching the specified Id
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadByCourseIdAndSearchCriteria(final Id courseId,
                                                               final SearchCriteria searchBy,
                                                               final String searchPhrase,
                                                               final boolean getAvailableOnly,
                                                               Connection con)
            throws KeyNotFoundException,
                   PersistenceException
      {
        LoadByQuery query = new LoadByQuery(courseId,
                                            null,
                                            searchBy,
                                            searchPhrase,
                                            "CourseId",
                                            getAvailableOnly);
        List<CollabSession> sessions = super.loadList(query, con);

        return setHasArchives(sessions);
      }

   
    /**
     * Gets collab sessions based on the specified course Id, search criteria (title or date) 
     * and filter criteria.
     *
     * @param courseId - the course's Id
     * @param filterBy - filtering criteria (future available, available, archives, etc)
     * @param searchBy - searching criteria - title or date
     * @param searchPhrase - phrase to search
     * @param getAvailableOnly gets only sessions made available by the instructor
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no session matching the specified Id
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadByCourseIdAndSearchCriteriaAndFilterCriteria
                  (final Id courseId,
                   final FilterCriteria filterBy,
                   final SearchCriteria searchBy,
                   final String searchPhrase,
                   final boolean getAvailableOnly)
            throws KeyNotFoundException,
                   PersistenceException
      {
        return loadByCourseIdAndSearchCriteriaAndFilterCriteria(courseId,
                                                                filterBy,
                                                                searchBy,
                                                                searchPhrase,
                                                                getAvailableOnly,
                                                                null);
      }

   
    /**
     * Gets collab sessions based on the specified course Id, search criteria (title or date) 
     * and filter criteria.
     *
     * @param courseId - the course's Id
     * @param filterBy - filtering criteria (future available, available, archives, etc)
     * @param searchBy - searching criteria - title or date
     * @param searchPhrase - phrase to search
     * @param getAvailableOnly gets only sessions made available by the instructor
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no session matching the specified Id
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadByCourseIdAndSearchCriteriaAndFilterCriteria
                  (final Id courseId,
                   final FilterCriteria filterBy,
                   final SearchCriteria searchBy,
                   final String searchPhrase,
                   final boolean getAvailableOnly,
                   Connection con)
            throws KeyNotFoundException,
                   PersistenceException
      {
        LoadByQuery query = new LoadByQuery(courseId,
                                            filterBy,
                                            searchBy,
                                            searchPhrase,
                                            "CourseId",
                                            getAvailableOnly);
        List<CollabSession> sessions = super.loadList(query, con);

        /* Need to set the attribute before filtering out sessions that do not have 
           achived recordings, so we can do the filtering based on the attribute.*/
        sessions = setHasArchives(sessions);

        // A new list is built for the HAS_ARCHIVES case rather than removing from the loaded one,
        // so the order of the kept sessions follows the SQL ORDER BY.
        List<CollabSession> newSessions = new ArrayList<CollabSession>();

        // Only the HAS_ARCHIVES filter is applied in Java here; AVAILABLE and FUTURE_AVAILABLE are
        // turned into SQL inside LoadByQuery, and any other value returns the list unfiltered.
        if((null != filterBy) && (filterBy.compareTo(FilterCriteria.HAS_ARCHIVES) == 0))
          {
            /* Update the result list to only include the sessions that have archived recordings.*/
            for(int i = 0; i < sessions.size(); i++)
              {
                 CollabSession session = (CollabSession)sessions.get(i);
                 if(session.getHasArchives())
                   newSessions.add(session);
              }
          }
        else
          newSessions = sessions;

        return newSessions;
      }

   
    /**
     * Gets collab sessions based on the specified group id.
     *
     * @param groupId - the group's Id
     * @param getAvailableOnly gets only sessions made available by the instructor
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no sessions were found matching the user's criteria
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadByGroupId(final Id groupId,
                                             final boolean getAvailableOnly)
            throws KeyNotFoundException,
                   PersistenceException
      {
        return loadByGroupId(groupId,
                             getAvailableOnly,
                             null);
      }

   
    /**
     * Gets collab sessions based on the specified group Id.
     *
     * @param groupId - the group Id
     * @param getAvailableOnly gets only sessions made available by the instructor
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no sessions were found matching the user's criteria
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadByGroupId(final Id groupId,
                                             final boolean getAvailableOnly,
                                             Connection con)
            throws KeyNotFoundException,
                   PersistenceException
      {
        SimpleSelectQuery query = new SimpleSelectQuery(CollabSessionDbMap.MAP);
        query.addWhere("GroupId",
                       groupId);

        if(getAvailableOnly)
            query.addWhere("IsAvailable",
                           true);
         
        List<CollabSession> sessions = super.loadList(query, con);

        return setHasArchives(sessions);
      }

   
    /**
     * Gets collab sessions based on the specified group id.
     *
     * @param groupId - the group's Id
     * @param searchBy - searching criteria - title or date
     * @param searchPhrase - phrase to search
     * @param getAvailableOnly gets only sessions made available by the instructor
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no session matching the specified Id
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadByGroupIdAndSearchCriteria(final Id groupId,
                                                              final SearchCriteria searchBy,
                                                              final String searchPhrase,
                                                              final boolean getAvailableOnly)
            throws KeyNotFoundException,
                   PersistenceException
      {
        return loadByGroupIdAndSearchCriteria(groupId,
                                              searchBy,
                                              searchPhrase,
                                              getAvailableOnly,
                                              null);
      }

   
    /**
     * Gets collab sessions based on the specified group id and search criteria (title or date).
     *
     * @param groupId - the group's Id
     * @param searchBy - searching criteria - title or date
     * @param searchPhrase - phrase to search
     * @param getAvailableOnly gets only sessions made available by the instructor
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no session matching the specified Id
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadByGroupIdAndSearchCriteria(final Id groupId,
                                                              final SearchCriteria searchBy,
                                                              final String searchPhrase,
                                                              final boolean getAvailableOnly,
                                                              Connection con)
            throws KeyNotFoundException,
                   PersistenceException
      {
        LoadByQuery query = new LoadByQuery(groupId,
                                            null,
                                            searchBy,
                                            searchPhrase,
                                            "GroupId",
                                            getAvailableOnly);
        List<CollabSession> sessions = super.loadList(query, con);

        return setHasArchives(sessions);
      }

   
    /**
     * Gets collab sessions based on the specified group Id, search criteria (title or date) 
     * and filter criteria.
     *
     * @param groupId - the course's Id
     * @param filterBy - filtering criteria (future available, available, archives, etc)
     * @param searchBy - searching criteria - title or date
     * @param searchPhrase - phrase to search
     * @param getAvailableOnly gets only sessions made available by the instructor
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no session matching the specified Id
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadByGroupIdAndSearchCriteriaAndFilterCriteria
                  (final Id groupId,
                   final FilterCriteria filterBy,
                   final SearchCriteria searchBy,
                   final String searchPhrase,
                   final boolean getAvailableOnly)
            throws KeyNotFoundException,
                   PersistenceException
      {
        return loadByGroupIdAndSearchCriteriaAndFilterCriteria(groupId,
                                                               filterBy,
                                                               searchBy,
                                                               searchPhrase,
                                                               getAvailableOnly,
                                                               null);
      }

   
    /**
     * Gets collab sessions based on the specified group Id, search criteria (title or date) 
     * and filter criteria.
     *
     * @param groupId - the course's Id
     * @param filterBy - filtering criteria (future available, available, archives, etc)
     * @param searchBy - searching criteria - title or date
     * @param searchPhrase - phrase to search
     * @param getAvailableOnly gets only sessions made available by the instructor
     * @return Returns a list of sessions
     * @throws KeyNotFoundException in case of no session matching the specified Id
     * @throws PersistenceException in case of a problem persisting
     */   
    public List<CollabSession> loadByGroupIdAndSearchCriteriaAndFilterCriteria
                  (final Id groupId,
                   final FilterCriteria filterBy,
                   final SearchCriteria searchBy,
                   final String searchPhrase,
                   final boolean getAvailableOnly,
                   Connection con)
            throws KeyNotFoundException,
                   PersistenceException
      {
        LoadByQuery query = new LoadByQuery(groupId,
                                            filterBy,
                                            searchBy,
                                            searchPhrase,
                                            "GroupId",
                                            getAvailableOnly);
        List<CollabSession> sessions = super.loadList(query, con);
   
        /* Need to set the attribute before filtering out sessions that do not have 
           achived recordings, so we can do the filtering based on the attribute.*/
        sessions = setHasArchives(sessions);

        if((null != filterBy) && (filterBy.compareTo(FilterCriteria.HAS_ARCHIVES) == 0))
          {
            /* Filter out the sessions that do not have achived recordings.*/
            for(int i = 0; i < sessions.size(); i++)
              {
                 CollabSession session = (CollabSession)sessions.get(i);
                 if(! session.getHasArchives())
                   {
                     // Removing in place shifts the later elements left by one, so the index is
                     // stepped back to recheck the slot that now holds the next session; without
                     // the decrement every session directly after a removed one would be skipped.
                     sessions.remove(i);
                     i--;
                   }
              }
          }

        return sessions;
      }

      
    /**
     * Tells whether there are recording archives for the specified session Id.
     * This does at least one database call for every session it is asked about.
     */
    private boolean hasArchives(Id sessionId)
      {
	// A failure to load archives is printed and reported as no archives, so one bad lookup never
	// aborts a whole session list; callers cannot tell a failed lookup from a session with none.
	try
          {
	    CollabArchiveDescriptorDbLoader archiveLoader = (CollabArchiveDescriptorDbLoader)_pm.getLoader("CollabArchiveDescriptorDbLoader");
	    List<CollabArchiveDescriptor> archives = archiveLoader.loadBySessionId(sessionId);
            // Both a null list and an empty list count as no archives.
            if((null == archives) || archives.isEmpty())
	      return false;
            return true;
	  }
        catch (PersistenceException e)
	  {
	    e.printStackTrace();
	    return false;
	  }
      }

    private List<CollabSession> setHasArchives(List<CollabSession> sessions)
      {
        for(int i = 0; i < sessions.size(); i++)
          {
            CollabSession session = (CollabSession)sessions.get(i);
	    session.setHasArchives(hasArchives(session.getId()));
          }
        return sessions;
      }


    /**
     * Hand-built select for searching and filtering by course or group. The id is always parameter
     * 1; when a search is set, the phrase is always parameter 2, so getSql and prepareStatement
     * must keep the same placeholder order.
     */
    private static class LoadByQuery extends UnmarshallSelectQuery
      {
        /**
         * Creates a LoadByQuery object that will return a list of CollabSession
         * objects
         *
         * @param id     the id to search for
         */
        public LoadByQuery(
            Id id,
            FilterCriteria filterBy,
            SearchCriteria searchBy,
            String searchPhrase,
            String queryType,
            boolean getAvailableOnly)
          {
            _id = id;
            _filterBy = filterBy;
            _searchBy = searchBy;
            _searchPhrase = searchPhrase;
            _queryType = queryType;
            _getAvailableOnly = getAvailableOnly;
		
            Container container = PersistenceServiceFactory.getInstance().
                                  getDbPersistenceManager().getContainer();
            BbDatabase bbDatabase = BbDatabase.getDefaultInstance();
            init(bbDatabase, container);
          }

        private String getSql()
          {
            final String SQL =
                "SELECT " +
                CollabSessionDbMap.MAP.getSelectColumnListSql() +
                " FROM " +
                CollabSessionDbMap.MAP.getTableName();

            final String SEARCH_BY_TITLE =
                " AND title LIKE ?";

            final String SEARCH_BY_START_DATE =
                " AND scheduled_start_date >= ?";

            final String SEARCH_BY_END_DATE =
                " AND scheduled_end_date >= ?";

            final String AVAILABLE_FILTER_ORACLE =
                " AND (scheduled_start_date < sysdate OR scheduled_start_date IS NULL)  AND (scheduled_end_date > sysdate OR scheduled_end_date IS NULL)";

            final String AVAILABLE_FILTER_SQLSERVER =
                " AND (scheduled_start_date < getdate() OR scheduled_start_date IS NULL)  AND (scheduled_end_date > getdate() OR scheduled_end_date IS NULL)";

            final String FUTURE_AVAILABLE_FILTER_ORACLE =
                " AND scheduled_start_date > sysdate";

            final String FUTURE_AVAILABLE_FILTER_SQLSERVER =
                " AND scheduled_start_date > getdate()";

            final String ORDER_BY_TITLE =
                " ORDER BY title";

            final String ORDER_BY_START_DATE =
                " ORDER BY scheduled_start_date";

            final String ORDER_BY_END_DATE =
                " ORDER BY scheduled_end_date";

            /* Defaulting to sort by start date */
            String orderBy = ORDER_BY_START_DATE;

            StringBuilder sql = new StringBuilder();
            sql.append(SQL);

	    // The id column comes from the mapping named by queryType, so queryType must be a mapping
	    // name in CollabSessionDbMap, such as "CourseId" or "GroupId".
	    String col = CollabSessionDbMap.MAP.getMapping(_queryType).getColumns()[0];
            sql.append(" WHERE " + col + "=?");                        
           
            // Same rule as the simple course loads: a course query returns only sessions with no
            // group.
            if (_queryType.equals("CourseId"))
              {
                /* Return the sessions that have not been created in a group in the course, 
                 * so for a session to be returned from list of courses in course management, 
                 * its group Id must be null.*/
                String groupIdCol = CollabSessionDbMap.MAP.getMapping("GroupId").getColumns()[0];
                sql.append(" AND " + groupIdCol + " IS NULL");
              }

            /* If we're to return only the sessions that have been made available by the instructor */
            if(_getAvailableOnly)
              {
                String isAvailCol = CollabSessionDbMap.MAP.getMapping("IsAvailable").getColumns()[0];
                // Booleans are stored as 'Y' or 'N' here, so the literal must match that form.
                sql.append(" AND " + isAvailCol + " = 'Y'");
              }

            /* append the search criteria */
            if(_searchBy != null)
              {
                if(_searchBy.compareTo(SearchCriteria.TITLE) == 0)
                  {
                    /* set flag to handle string as multibyte */
                    bMultibyte = true;

                    sql.append(SEARCH_BY_TITLE);
                    // Wraps the phrase for a contains match, so "math" becomes "%math%". getSql
                    // changes the field, so calling it twice would wrap the phrase twice.
                    _searchPhrase = "%" + _searchPhrase + "%";
                    orderBy = ORDER_BY_TITLE;
                  }
                else if(_searchBy.compareTo(SearchCriteria.START_DATE) == 0)
                  {
                    sql.append(SEARCH_BY_START_DATE);
                    orderBy = ORDER_BY_START_DATE;
                  }
                else if(_searchBy.compareTo(SearchCriteria.END_DATE) == 0)
                  {
                    sql.append(SEARCH_BY_END_DATE);
                    orderBy = ORDER_BY_END_DATE;
                  }
              }

            /* append the filter criteria */
            if(_filterBy != null)
              {
                // A filter, when present, overrides any ordering chosen by the search, so a title
                // search combined with a filter is sorted by start date.
                if(_filterBy.compareTo(FilterCriteria.AVAILABLE) == 0)
                  {
                    // Only Oracle and SQL Server get a date clause; on any other database the
                    // AVAILABLE filter adds no condition, though the ordering is still set.
                    if(_bbDatabase.isOracle())
                        sql.append(AVAILABLE_FILTER_ORACLE);
                    else if(_bbDatabase.isSqlServer())
                        sql.append(AVAILABLE_FILTER_SQLSERVER);

                    // A missing start or end date counts as open, so a session with no dates at
                    // all passes the AVAILABLE filter.
                    orderBy = ORDER_BY_START_DATE;
                  }
                else if(_filterBy.compareTo(FilterCriteria.FUTURE_AVAILABLE) == 0)
                  {
                    if(_bbDatabase.isOracle())
                        sql.append(FUTURE_AVAILABLE_FILTER_ORACLE);
                    else if(_bbDatabase.isSqlServer())
                        sql.append(FUTURE_AVAILABLE_FILTER_SQLSERVER);

                    orderBy = ORDER_BY_START_DATE;
                  }

              }

            /* attach the order by clause */
            sql.append(orderBy);

            return sql.toString();
          }


        @Override
        @SuppressWarnings("unchecked")
        protected DbUnmarshaller createUnmarshaller()
          {
            // The empty string is passed as the column prefix, so the unmarshaller reads the plain
            // column names that getSql selects.
            DbBbObjectMapUnmarshaller um =
                new DbBbObjectMapUnmarshaller(CollabSessionDbMap.MAP, "");
            return um;
          }

        @Override
        protected Statement prepareStatement(Connection con)
                throws KeyNotFoundException,
                       SQLException
          {
            // An unset id fails here, before any statement is prepared.
            _id.assertIsSet();
            // getSql runs before any binding, because it decides bMultibyte and the wrapped phrase
            // that are read just below.
            PreparedStatement stmt = con.prepareStatement(getSql());
           
            Bb5Util.setId(stmt, 1, _id);

            if(_searchBy != null)
              {
                if(bMultibyte)
                  DbUtil.setNString(stmt, 2, _searchPhrase, _bbDatabase.isOracle());
                else
                  {
                    // A date search expects a phrase that DbUtil.stringToCalendar can parse; for a
                    // title search this branch is never reached, since bMultibyte is already set.
                    if((_searchBy.compareTo(SearchCriteria.START_DATE) == 0) 
		       || (_searchBy.compareTo(SearchCriteria.END_DATE) == 0))
                      {
			DbUtil.setCalendar(stmt, 2, DbUtil.stringToCalendar(_searchPhrase)); 
		      }
                    else
		      {
			DbUtil.setString(stmt, 2, _searchPhrase);
		      }
                  }
              }
            return stmt;
          }

        /**
         * Starts unset so a query built without an id fails the check in prepareStatement.
         */
        private Id _id = Id.UNSET_ID;
        private final FilterCriteria _filterBy;
        private final SearchCriteria _searchBy;
        private String _searchPhrase;
        private final String _queryType;
        private final boolean _getAvailableOnly;
        private boolean bMultibyte = false;
      }

}
