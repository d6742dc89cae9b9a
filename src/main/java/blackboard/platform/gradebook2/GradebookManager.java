package blackboard.platform.gradebook2;

import blackboard.base.Metadata;
import blackboard.data.course.Course;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.gradebook2.impl.SimpleGradeInfo;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <code>GradebookManager</code> is a domain object manager that handles the gradebook and
 * its related data objects, such as {@link GradableItem}, {@link GradingSchema},
 * {@link GradingPeriod} and {@link GradebookCustomView}.
 */
public interface GradebookManager extends GradeManager
{
    /**
     * Loads the book data for the given request.
     * @param request the book data request
     * @return the book data
     * @throws GradebookException
     * @throws BbSecurityException
     */
    @Transaction
    BookData getBookData(BookDataRequest request) throws GradebookException, BbSecurityException;

    /**
     * Loads the course user row through the security-checked or unchecked manager, depending on
     * which factory instance is used.
     */
    CourseUserInformation getCourseUserInfo( Id courseUserId ) throws KeyNotFoundException,
        blackboard.platform.security.authentication.BbSecurityException;

    List<Metadata> setAllB2navItems();

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Gradebook Characteristics ---------------------------------------------------------------//
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Get all gradebook types for the course
     *
     * @param courseId The id of the course to fetch gradebook types for
     * @return A list of {@link GradebookType}s.
     * @throws PersistenceRuntimeException
     *          If a persistence error occurs
     */
    List<GradebookType> getGradebookTypeForCourse( Id courseId )
        throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException;

    GradebookType getGradebookType( Id gradebookTypeId )
        throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException;

    void removeUserDefinedGradebookType( Id courseId, Id gradebookTypeId ) 
    	throws BbSecurityException;

    void persist( final GradebookType gradebookType) throws BbSecurityException;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Gradebook Schemas -----------------------------------------------------------------------//
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Get all the grading schemas for the course
     *
     * @param courseId The id of the course
     * @return A list of {@link GradingSchema} objects.
     * @throws PersistenceRuntimeException
     *          If a persistence error occurs
     */
    List<GradingSchema> getGradingSchemaForCourse( Id courseId )
        throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException;
    
    /**
     * Get the grading schemas for the course that have symbols
     *
     * @param courseId The id of the course
     * @param gradingPeriodId
     * @return A list of {@link GradingSchema} objects.
     * @throws PersistenceRuntimeException
     *          If a persistence error occurs
     */
    List<GradingSchema> getGradingSchemasWithSymbols( Id courseId, long gradingPeriodId )
        throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Gradebook Items -------------------------------------------------------------------------//
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Transaction
    void persistGradebookItem( GradableItem gradebookItem )
        throws BbSecurityException;

    /**
     * When publishSqlEvent is false, persisting the item does not publish the change event that
     * the single-argument form may publish.
     */
    @Transaction
    void persistGradebookItem( GradableItem gradebookItem, boolean publishSqlEvent )
        throws BbSecurityException;

    /**
     * Compares the previous and new item states to decide which notifications to send.
     */
    @Transaction
    void handlesNotification( final GradableItem previousItem, boolean publishSqlEvent,
        final GradableItem newItem);

    /**
     * Moves an item in one course user's layout to the given row and column.
     */
    @Transaction
    void updateGradebookItemLayout( Id gradebookItemId, Id courseUserId, int row, Id columnId,
        boolean parentIsRoot, boolean itemTobePublished )
        throws BbSecurityException;

    @Transaction
    void deleteGradebookItem( Id id )
        throws PersistenceRuntimeException, BbSecurityException;    
        

    GradableItem getGradebookItem( Id gradebookItemId )
        throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException;

    GradableItem getGradebookItemByContentId( Id contentId )
        throws PersistenceRuntimeException, BbSecurityException;

    GradableItem getGradebookItemByAssessmentId (  Id assessmentId )  
        throws PersistenceRuntimeException, BbSecurityException;

    List<GradableItem> getGradebookItems( Id courseId )
        throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException;

    List<GradableItem> getGradebookItemsByGradingPeriod( Id courseId, long gradingPeriodId )
        throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException;
    
    List<String> getGradingSchemaNames ( Id courseId, String schemaName)
    throws PersistenceRuntimeException, BbSecurityException;
    
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Grading Schemas -------------------------------------------------------------------------//
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Transaction
    void copyGradingSchema( Id copyFromId, String copyToMatchingName )
        throws PersistenceRuntimeException, KeyNotFoundException, BbSecurityException;

    @Transaction
    void createGradingSchema( GradingSchema gradingSchema )
        throws BbSecurityException;

    /**
     * Update the default grading schema for a course to be the grading schema
     * that matches the id of the specified <code>defaultGradingSchema</code>
     * 
     * @param defaultGradingSchema the <code>DefaultGradingSchema</code> object to set. 
     */
    @Transaction
    void modifyDefaultGradingSchema( final DefaultGradingSchema defaultGradingSchema )
        throws BbSecurityException;

    @Transaction
    void removeGradingSchema( Id gradingSchemaId )
        throws BbSecurityException;


    GradingSchema getGradingSchema( Id gradingSchemaId )
        throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException;

    /**
     * Get the default grading schema
     *
     * @return the default grading schema
     * @throws PersistenceRuntimeException if an error occurs retrieving the
     *                                     <code>DefaultGradingSchema</code> object.
     * @throws KeyNotFoundException if the default grading schema does not exist
     */
    DefaultGradingSchema getDefaultGradingSchema()
        throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException; 

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Grade History ---------------------------------------------------------------------------//
    ///////////////////////////////////////////////////////////////////////////////////////////////

    List<GradeHistoryEntry> getCourseGradeHistory( Id courseId, Calendar sinceCalendar )
    		throws BbSecurityException;
    /**
     * Returns only the count of history entries, for callers that do not need the entries
     * themselves.
     */
    int getNumCourseGradeHistory( Id courseId )
    		throws BbSecurityException;
    
    
    /////////////////////////////////////////////////////////////////
    // Grading Periods							////////////////////
    /////////////////////////////////////////////////////////////////
	public void createGradingPoint(GradingPeriod gradingPeriod,boolean isNew) throws BbSecurityException;
	/**
	 * Removes a grading period
	 * @param gradingPeriod
	 * @throws BbSecurityException
	 */
	@Transaction
	public void removeGradingPeriod(Id gradingPeriod)throws BbSecurityException;
	/**
	 * Changes the ordinal position of a grading period within its course.
	 */
	@Transaction
	public  void updateGradingPeriodPostion(final Id gradingPeriodId, final int newPositon)throws BbSecurityException; 
	public GradingPeriod getGradingPoint( Id id ) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException;
	public List<GradingPeriod> getGradingPeriods(Id id) throws BbSecurityException;
    
 
    
    // custom views

    List<GradebookCustomView> getCustomViews( Id courseId, long userId )
        throws BbSecurityException;

    /**
     * Throws KeyNotFoundException when no view has the given id.
     */
    GradebookCustomView getCustomView( Id id )
        throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException;

    void createCustomView( GradebookCustomView gradebookCustomView )
        throws BbSecurityException; 

    @Transaction
    void removeCustomView(Id gradebookCustomViewId) 
        throws BbSecurityException;
    
    /**
     * Only the favorite flag is changed; the view's other fields are left as stored.
     */
    @Transaction
    void setSmartViewFavorite( Id gradebookCustomViewId, boolean isFavorite ) 
        throws BbSecurityException;

    List<GradebookCustomView> getFavoriteSmartViews( Id courseId )
        throws BbSecurityException;
    
    /**
	 * Shows all students of the course except the indicated users
	 * @param courseId course to operate on
	 * @param excludeUserList users to exclude
	 */
    @Transaction
	public void showAllStudentsExcluding(Id courseId, Collection<Id> excludeUserList) throws BbSecurityException;
	
	/**
	 * Updates a user's state
	 * @param userId user to update
	 * @param isVisible set true if visible and false if hidden
	 */
    @Transaction
	public void updateUserVisibility(long userId, boolean isVisible) throws BbSecurityException;
	
	/**
	 * Sets a visibility state for an entire student column
	 * @param columnId gradebook column id
	 * @param isVisible true if visible and false if not
	 * @return map containing the results of operation
	 */
    @Transaction
	public Map<String, Object> setColumnStudentVisibility(long columnId, boolean isVisible) throws BbSecurityException;
	
	/**
	 * Import grades from csv
	 * @param gradebookData gradebook data
	 * @param csvItems csv items
	 * @param courseId course Id
	 * @param gradeInfos grade info
	 * @return results of the import
	 */
    @Transaction
	public Map<String, Object> importGradebook(CsvGradebookData gradebookData, List<CsvGradableItem> csvItems, Id courseId, Set<SimpleGradeInfo> gradeInfos) throws BbSecurityException;

	/**
	 * The visible flag selects shown or hidden layouts; hidden columns are returned only when
	 * requested.
	 */
	@Transaction
	public List<GradebookStudentInfoLayout> getStudentInfoLayouts(Id courseId, boolean visible, boolean includeHiddenColumns) throws BbSecurityException;
	
	@Transaction
	public void createStudentInfoLayout(GradebookStudentInfoLayout studentInfoLayout) throws BbSecurityException;
	
	@Transaction
	public void updateStudentInfoLayoutPosition(Id studentInfoLayoutId, int position, boolean visible) throws BbSecurityException;
	
	public GradebookSettings getGradebookSettings( Id courseId ) throws BbSecurityException;

	/**
	 * Sets how many leading columns stay fixed in the grade center grid for the course.
	 */
	@Transaction
	public void updateNumFrozenColumnsSetting(Id courseId, int numFrozenColumns) throws BbSecurityException;
	@Transaction
	public void updatePublicItemId(Id courseId, Id publicItemId) throws BbSecurityException;

	/**
	 * The second form also takes a course name to narrow the ownership transfer.
	 */
	public void transferOwnershipToGradeCenter ( Id uniqueGradeCenterOwnerId );
	public void transferOwnershipToGradeCenter ( Id uniqueGradeCenterOwnerId, String uniqueCourseName );
	
	/**
	 * Switches the default view to nextViewId for the given course and group.
	 */
	@Transaction
	void updateDefaultView(final Id courseId, final Id groupId, final Id nextViewId)
			throws BbSecurityException;
	/**
	 * Clear grade center history
	 * @param courseId course Id
	 * @throws BbSecurityException if there is an error accessing the security manager
	 */
	void clearHistory(Id courseId) throws BbSecurityException;
	
	/**
	 * hides an item
	 * @param courseId course to operate on
	 * @param itemId item to operate on
	 */
    @Transaction
	public void hideItem(long courseId, String itemId) throws BbSecurityException;

	/**
	 * Fetch the formula for a cumulative grade item
	 * @param gradableItemId ID of the grade item to which the formula pertains
	 * @return {@link CumulativeGradingFormula} object containing the formula
	 * @throws PersistenceRuntimeException
	 * @throws KeyNotFoundException 
	 * @throws BbSecurityException
	 */
	CumulativeGradingFormula getCumulativeFormulaForItem( Id gradableItemId ) 
		throws PersistenceRuntimeException, KeyNotFoundException, BbSecurityException;
	
	/**
	 * Create a grade item whose score will be formed by a cumulative grading formula
	 * @param gradableItem GradableItem for the new item's basic attributes
	 * @param formulaText text configuration for the new item's grading formula
	 * @param symbolToGradableItemId Map linking symbols back to the
	 *        id of the gradable item from whence they came
	 * @throws PersistenceRuntimeException
	 * @throws KeyNotFoundException
	 * @throws BbSecurityException
	 */
    @Transaction
	public void createCumulativeFormulaItem(GradableItem gradableItem, 
			String formulaText, Map<String,Id> symbolToGradableItemId) 
		throws PersistenceRuntimeException, KeyNotFoundException, BbSecurityException;
    
	/**
	 * Gets all group views associated with a course.
	 * @param courseId course Id
	 * @param includeEmptyGroups whether empty groups are included
	 * @return list of group views
	 * @throws BbSecurityException if there is a problem accessing the security manager
	 */
	public List<GroupView> getGroups( Id courseId, boolean includeEmptyGroups ) throws BbSecurityException;
	
	/**
	 * Fetch raw grade data necessary to generate downloadable reports
	 * @param courseId course to operate on
	 * @param includeHiddenColumns whether hidden columns should be returned
	 * @return Map containing the report data
	 */
	public Map<String,Object> getInfoForReport(Id courseId, boolean includeHiddenColumns) 
			throws BbSecurityException;
	
	/**
	 * Check whether logging control is available for the service level
	 */
	public boolean isLoggingControlAvailable( Course.ServiceLevel serviceLevel ) 
			throws BbSecurityException;
	
	/**
	 * Check if logging is globally enabled
	 */
	public boolean isLoggingEnabledForSystem( Course.ServiceLevel serviceLevel ) 
			throws BbSecurityException;
	
	/**
	 * Check if course-level logging is enabled
	 */
	public boolean isLoggingEnabledForCourse( Id courseId, Course.ServiceLevel serviceLevel ) 
			throws BbSecurityException;
	
	/**
	 * Set course's logging state
	 * @param courseId course Id
	 * @param serviceLevel service level
	 * @param enabled whether the logs are enabled
	 */
	@Transaction
	public void setGradebookCourseAvailability(Id courseId, Course.ServiceLevel serviceLevel, boolean enabled) throws BbSecurityException;


	
	/**
	 *  Handles grade attempt notification
  * @param userId
  * @param contentId
  * @param gradableItemId
  * @param displayGrade
	 */
	@Transaction
	public void handleGradeAttemptNotification(final Id userId, final Id contentId, final Id gradableItemId, boolean displayGrade);

	/**
	 *  Handles grade attempt notification
  * @param userId
  * @param gradeAttemptDetail
  * @param gradableItemId
  * @param displayGrade
	 */
	@Transaction
	public void handleGradeAttemptNotification(final Id userId, final AttemptDetail gradeAttemptDetail,
			final Id gradableItemId, boolean displayGrade);
	
	/**
	 * Handles grade detail notification
	 * @param userId
  * @param gradeDetailId
  * @param gradableItemId
	 */
	@Transaction
	public void handleGradeDetailNotification(final Id userId, final Id gradeDetailId,
	      final Id gradableItemId);


	/**
	 *  Handles grade detail notification
  * @param userId
  * @param gradeDetail
  * @param gradableItemId
	 */
	@Transaction
	public void handleGradeDetailNotification(final Id userId, final GradeDetail gradeDetail,
			final Id gradableItemId);


	/**
	 * Handles grade item delete notification
  * @param gradableItem
	 */
	@Transaction
	public void handleGradeItemDeleteNotification(final GradableItem gradableItem);

	/**
	 * Handles clear grade attempt notification
  * @param userId
  * @param contentId
  * @param gradableItemId
	 */
	@Transaction
	public void handleClearAttemptNotification(final Id userId, final Id contentId,
	      final Id gradableItemId);

	/**
	 * Handles clear grade attempt grade notification
  * @param userId
  * @param contentId
  * @param gradableItemId
	 */
	@Transaction
	public void handleClearAttemptGradeNotification(final Id userId, final Id contentId,
	      final Id gradableItemId);

	/**
	 * Create a basic, plain gradable item using a grading schema by the specified name
	 * @param title
	 * @param courseId
	 * @param points
	 * @param linkId
	 * @param scoreProviderHandle
	 * @param categoryTitle
	 * @param schemaTitle
	 * @param isLimitedAttendance
	 * @return the GradableItem object that was created.
	 */
    @Transaction
	public GradableItem createGradableItem(String title, Id courseId, double points, String linkId, String scoreProviderHandle, String categoryTitle, String schemaTitle, boolean isLimitedAttendance);
    
}
