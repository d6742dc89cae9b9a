package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.List;
import java.util.Map;

/**
 * Manages gradable items and their cumulative formulas, checking
 * gradebook entitlements when security checks are enabled.
 */
public class GradableItemManagerImpl
{
  /**
   * member information for a user in a course
   */
  CourseUserInformationDAO memberDAO;
  /**
   * DAO for gradable items
   */
  GradableItemDAO gradableItemDAO;
  DefaultGradingSchemaDAO defaultGradingSchemaDAO;
  DefaultGradingSchemeSymbolDAO defaultGradebookSymDAO;
  GradebookTypeDAO gradeTypeDAO;
  GradebookCustomViewDAO customViewDAO;
  GradingPeriodDAO gradingPeriodDAO;
  GradebookStudentInfoLayoutDAO gradebookStudentInfoLayoutDAO;
  GradebookSettingsDAO gradebookSettingsDAO;

  /**
   * Gets the Group information
   */
  GroupViewDAO groupDAO;

  /**
   * Group Membership information
   */
  GroupMembershipViewDAO groupMembershipDAO;
  CumulativeGradingFormulaDAO cumulativeGradingFormulaDAO;

  /**
   * DAO for the grade table
   */
  GradeDAO gradeDAO;

  /**
   * DAO to expose the grade details
   */
  GradeDetailDAO gradeDetailDAO;

  GradeHistoryDAO gradeHistoryDAO;

  /**
   * DAO for the attempt table
   */
  AttemptDAO attemptDAO;
	/**
	 * System logger
	 */
	LogService logger = LogServiceFactory.getInstance();

  /**
   * Flag to show if security checks should be done for getting items
   */
  protected boolean securityCheck;

  /**
   * Constructor
   * 
   * @param securityCheck Flag to show if security checks should be done for getting items
   */
  GradableItemManagerImpl(boolean securityCheck)
  {
    memberDAO = CourseUserInformationDAO.get();
    gradableItemDAO= GradableItemDAO.get();
    defaultGradingSchemaDAO= new DefaultGradingSchemaDAO();
    defaultGradebookSymDAO= new DefaultGradingSchemeSymbolDAO();
    gradeTypeDAO = new GradebookTypeDAO();
    gradingPeriodDAO = new GradingPeriodDAO();
    gradebookStudentInfoLayoutDAO= new GradebookStudentInfoLayoutDAO();
    gradebookSettingsDAO=new GradebookSettingsDAO();
    customViewDAO=new GradebookCustomViewDAO();
    groupDAO= GroupViewDAO.get();
    groupMembershipDAO= GroupMembershipViewDAO.get();
    cumulativeGradingFormulaDAO = CumulativeGradingFormulaDAO.get();
    gradeDAO = GradeDAO.get();
    gradeDetailDAO = GradeDetailDAO.get();
    gradeHistoryDAO = GradeHistoryDAO.get();
    attemptDAO = AttemptDAO.get();
    this.securityCheck = securityCheck;
  }

  /**
   * Saves the item first, then, when the primary schema changed, rescores stored grades under the
   * item's current schema. Manual grades and attempt grades are each converted to a score against
   * the item's points. A failure on one grade is logged and skipped, so the remaining grades are
   * still translated.
   */
  public void persistGradebookItem(GradableItem g, boolean primarySchemaChanged) throws BbSecurityException
  {
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      throw new BbSecurityException();
    // save the item
    persistGradebookItem(g);
    // conditionally translate the existing grades into
    // the new schema format
    if (primarySchemaChanged)
    {
      // max points possible
      double maxPossible = g.getPoints();

      // grading schema to translate to
      GradingSchema gs;
      try
      {
        // The schema is loaded with its symbols attached because getScore needs them to map text
        // grades to scores. If the schema id is missing, the error is rethrown as an unchecked
        // exception after the item has already been saved.
        gs = GradingSchemaDAO.get().loadById(g.getGradingSchemaId());
        gs.setSymbols(GradingSchemeSymbolDAO.get().getSymbolsForSchema(gs.getId()));
      }
      catch (KeyNotFoundException e)
      {
        throw new PersistenceRuntimeException(e);
      }

      Id gId = g.getId();

      // query for all attempts for this item.  This map is keyed
      // by GradeDetail ID
      Map<Id, List<AttemptDetail>> attemptsByGrade = attemptDAO.getAttemptsByGradeForItem(gId); 
      // query for all current grades for this item
      List<GradeDetail> gradeDetails = gradeDetailDAO.getGradeDetails(gId);
      
      
      // process each grade detail and lookup and translate the old score data
      for (GradeDetail gd: gradeDetails)
      {
        // translate the manual grade, if one is set
        String grade = gd.getManualGrade();
        // Null, empty and "-" manual grades are left untouched. A null result from getScore also
        // leaves the stored score unchanged, and nothing is persisted.
        if (grade != null && !"".equals(grade) && !"-".equals(grade))
        {
          try
          {
            Double d = gs.getScore(gd.getManualGrade(), maxPossible);
            if (d != null)
            {
              gd.setManualScore(d);
              gradeDetailDAO.persist(gd);
            }
          }
          catch (Throwable t)
          {
        		StringBuilder sb = new StringBuilder();
        		sb.append("Error translating grade when primary schema changed from TEXT: item='");
        		sb.append(g.getId().getExternalString());
        		sb.append(" (");
        		sb.append(g.getTitle());
        		sb.append(")', schema='");
        		sb.append(gs.getId().getExternalString());
        		sb.append(" (");
        		sb.append(gs.getTitle());
        		sb.append(")', grade='");
        		sb.append(gd.getId().getExternalString());
        		sb.append("' (");
        		sb.append(gd.getManualGrade());
        		sb.append(")'");
        		logger.logError(sb.toString(), t);
          }
        }
        
        // translate the attempts of this grade, if any
        List<AttemptDetail> attempts = attemptsByGrade.get(gd.getId());
        // Attempts are looked up by the grade detail id. A grade with no attempts has no entry in
        // the map and is skipped.
        if (attempts != null && attempts.size() > 0)
        {
          for (AttemptDetail ad: attempts)
          {
            try
            {
              Double d = gs.getScore(ad.getGrade(), maxPossible);
              if (d != null)
              {
                ad.setScore(d);
                attemptDAO.persist(ad);
              }
            }
            catch (Throwable t)
            {
              StringBuilder sb = new StringBuilder();
              sb.append("Error translating grade when primary schema changed from TEXT: item='");
              sb.append(g.getId().getExternalString());
              sb.append(" (");
              sb.append(g.getTitle());
              sb.append(")', schema='");
              sb.append(gs.getId().getExternalString());
              sb.append(" (");
              sb.append(gs.getTitle());
              sb.append(")', attempt='");
              sb.append(ad.getId().getExternalString());
              sb.append("' (");
              sb.append(ad.getGrade());
              sb.append(")'");
              logger.logError(sb.toString(), t);
            }
          }
        }
      }
    }
  }
  /**
   * Saves an item without translating existing grades. A new item, meaning a null or UNSET id, is
   * placed after the highest position in its course. An existing item that is no longer scorable
   * has every formula alias that points to it removed. Cached item statistics for the whole course
   * are always dropped before the save.
   */
  public void persistGradebookItem(GradableItem g) throws BbSecurityException
  {
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY"))
      throw new BbSecurityException();

    // If we're adding a new GradebookItem then set the position to the next available one.
    if (g.getId()==null || g.getId().equals(Id.UNSET_ID))
    {
      // The new item goes one past the current maximum, so if the highest position in the course
      // is 7, it is saved at 8.
      g.setPosition(gradableItemDAO.getMaxPosition(g.getCourseId()) + 1);
    }
    // If this item is not scorable then we should remove any aliases that point to it in the
    // formulas. This may happen if you edit an item and turn off scorability.
    else if (!g.isScorable())
    {
      CumulativeGradingFormulaDAO.get().deleteAliasesForItem(g.getId());
    }

    // Cached statistics are deleted for the whole course, not just for this item, because any
    // change here can alter course-wide aggregates.
    CachedItemStatDAO.get().deleteByCourseId(g.getCourseId());
    // The grade version is updated before the persist, while the stored row still holds the old
    // values to compare against.
    gradableItemDAO.updateGradeVersionOnAggregationModelChange(g);
    gradableItemDAO.persist(g);
  }
  
  /**
   * Deletes a {@link GradableItem} from the persistence store
   * 
   * @param id GradableItem id to delete
   * @throws PersistenceRuntimeException on failure to delete item from persistence store
   * @throws BbSecurityException 
   */
  public void deleteGradebookItem(Id id) throws PersistenceRuntimeException, BbSecurityException 
  {
    if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
       
    gradableItemDAO.deleteById(id);



  }

  /**
   * Loads the {@link GradableItem} based on the given id
   * 
   * @param gradeableItemId id of the GradableItem to load
   */
  public GradableItem getGradebookItem(Id gradeableItemId) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    return gradableItemDAO.loadById(gradeableItemId);
  }
  
  /**
   * Load a gradable item for the given content id
   * @param contentId content id
   * @return {@link GradableItem}
   * @throws PersistenceRuntimeException on persistence failure
   * @throws BbSecurityException 
   */
  public GradableItem getGradebookItemByContentId(Id contentId) throws PersistenceRuntimeException, BbSecurityException {
	  if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
		      throw new BbSecurityException();
	  }
	  return gradableItemDAO.loadByContentId(contentId);
  }

  /**
   * This read requires only the VIEW entitlement, while the other getters here require MODIFY.
   */
  public GradableItem getGradebookItemByAssessmentId(Id assessmentId) throws PersistenceRuntimeException, BbSecurityException {
      if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.VIEW")) {
          throw new BbSecurityException();
      }
      return gradableItemDAO.getGradableItemByAssessmentId(assessmentId);
  }
  
  /**
   * Loads a list of {@link GradableItem}s for the given course
   * 
   * @param courseId course id for which to load the GradableItems 
   */
  public List<GradableItem> getGradebookItems(Id courseId) throws PersistenceRuntimeException, BbSecurityException
  {
    if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    // Zero is passed as the book version number.
    return  gradableItemDAO.loadCourseGradebook(courseId, 0L);
  }
  
  /**
   * Load a list of gradable items for the given grading period
   * @param gradingPeriodId grading period id
   * @return {@link List} of {@link GradableItem}
   * @throws PersistenceRuntimeException on persistence failure
   * @throws BbSecurityException 
   */
  public List<GradableItem> getGradebookItemsByGradingPeriod(Id gradingPeriodId, long bookVersionNumber) throws PersistenceRuntimeException, BbSecurityException {
	  if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
		      throw new BbSecurityException();
	  }
	  return gradableItemDAO.getGrdableItemByGradingPeriod(gradingPeriodId, bookVersionNumber);
  }
  
  /**
   * Set the public itemId
   * 
   */
  public void updatePublicItemId(Id courseId, Id publicItemId) throws BbSecurityException {
    if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    gradebookSettingsDAO.updatePublicItemId(courseId, publicItemId);
  }
  
  /**
   * Loads the {@link CumulativeGradingFormula} based on the given item id
   * 
   * @param itemId id of the item whose {@link CumulativeGradingFormula} to load
   */
  public CumulativeGradingFormula getCumulativeFormulaForItem(Id itemId) throws PersistenceRuntimeException, BbSecurityException
  {
    if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    
    return cumulativeGradingFormulaDAO.loadByItemId(itemId);
  }
  
  /**
   * Persists Gradebook item in db,
   * then updates its formula or creates a new one.
   * 
   * @param item
   * @param formula
   * @param aliasMap
   */
  public void createCumulativeFormulaItem(GradableItem item, String formula, Map<String, Id> aliasMap)
  throws PersistenceRuntimeException, BbSecurityException
  {
    if(securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    
    // Persist gradebook item
    persistGradebookItem(item);
    
    // Persist formula after creating gradeable item
    CumulativeGradingFormula existingFormula;
    // Either updates the item's existing formula or creates one. A null result from loadByItemId
    // is turned into KeyNotFoundException, so both "not found" cases end up on the create path.
    // The item must be persisted first so that its id exists for the new formula.
    try {
      existingFormula = cumulativeGradingFormulaDAO.loadByItemId(item.getId());
      if (existingFormula == null)
      {
        throw new KeyNotFoundException("test");
      }
      // Formula exists, update.
      existingFormula.setJsonFormula(formula);
      existingFormula.setAliases(aliasMap);
      cumulativeGradingFormulaDAO.persist(existingFormula);
    } catch (KeyNotFoundException ke) {
      // No formula yet, create new formula 
          CumulativeGradingFormula cFormula = new CumulativeGradingFormula();
          cFormula.setItemId(item.getId());
          cFormula.setJsonFormula(formula);
          cFormula.setAliases(aliasMap);
          cumulativeGradingFormulaDAO.persist(cFormula);
    }  
  }
  
  /**
   * Creates and persists a gradable item, creating its category if needed
   * @param title title of the GradableItem to create
   * @param courseId course id of the GradableItem to create
   * @param points points of the GradableItem to create
   * @param linkId linkid of the GradableItem to create
   * @param scoreProviderHandle score provider handle of the GradableItem to create
   * @param categoryTitle category of the GradableItem to create
   * @param schemaTitle schema title of the GradableItem to create
   */
public GradableItem createGradableItem(String title, Id courseId, double points, String linkId,
                String scoreProviderHandle, String categoryTitle, String schemaTitle, boolean isLimitedAttendance)
{

    // Unlike persistGradebookItem, this path makes no entitlement check and does not assign a
    // position.
    GradableItem gradableItem = new GradableItem();

    gradableItem.setLinkId(linkId);
    gradableItem.setCourseId(courseId);
    gradableItem.setVisibleToStudents(true);
    gradableItem.setScoreProviderHandle(scoreProviderHandle);
    gradableItem.setTitle(title);
    gradableItem.setPoints(points);
    gradableItem.setLimitedAttendance(isLimitedAttendance);

    List<GradingSchema> schemas = GradingSchemaDAO.get().loadByCourseIdAndTitle(courseId, schemaTitle, true);

    // Only the first schema that matches the title is used. If none match, the grading schema id
    // is left unset.
    if (schemas != null && schemas.size() > 0)
    {
      gradableItem.setGradingSchemaId(schemas.get(0).getId());
    }

    GradebookType category = null;
    List<GradebookType> types = GradebookTypeDAO.get().getGradebookTypeByCourseAndTitle(courseId, categoryTitle);

    if (types != null && types.size() > 0)
    {
      category = types.get(0);
    }

    // The first category whose title matches is reused; otherwise a new one is created and saved
    // so that its id can be assigned to the item.
    if (null == category)
    {
      category = new GradebookType();

      category.setTitle(categoryTitle);
      category.setCourseId(courseId);

      GradebookTypeDAO.get().persist(category);
    }

    gradableItem.setCategoryId(category.getId());

    GradableItemDAO.get().persist(gradableItem);

    return gradableItem;
}

	/**
	 * Clears the external references of the given gradable item,
	 * handing its ownership to the grade center.
	 * 
	 * @param gradableItemId
	 */
	public void transferOwnershipToGradeCenter(Id gradableItemId)
	{
		// Clears the item's external references by its id.
		GradableItemDAO.get().clearExternalReferences(gradableItemId);
	}
	
	/**
	 * Clears the external references of the gradable item found by course id and link reference id,
	 * handing its ownership to the grade center.
	 * 
	 * @param courseId
	 * @param linkrefid
	 */
	public void transferOwnershipToGradeCenter(Id courseId, String linkrefid)
	{
		GradableItemDAO.get().clearExternalReferences(courseId, linkrefid);
	}
}
