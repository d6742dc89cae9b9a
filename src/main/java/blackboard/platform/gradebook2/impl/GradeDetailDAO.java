/*
 * Reads and writes gradebook grade rows as GradeDetail objects. Lookups filter the grade map,
 * aliased "g", either directly or joined to gradable items, attempts, course memberships or
 * gradebook settings; single-row loads return null when nothing matches. The persistGrade variants
 * write through a copy of the grade map with some mappings removed, so columns the caller did not
 * mean to change are left out of the write. After each of these writes, cached item statistics are
 * cleared. The three trimmed maps are built once and kept in static fields.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleJoinQuery.Join;
import blackboard.persist.impl.SimpleJoinQuery.JoinType;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradebookSettings;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.Reference;
import blackboard.platform.security.impl.SimpleProcedureQuery;

import java.util.List;

public class GradeDetailDAO extends SimpleDAO<GradeDetail> {
	
	/**
	 * Trimmed copies of the grade map, built on first use. They are static, so they are shared by
	 * every instance, including the new one that get() returns on each call.
	 */
	private static DbObjectMap onlyGrade;
	private static DbObjectMap gradeWithForStudentComments;
	private static DbObjectMap gradeWithInstructorComments;
	
	/**
	 * Table aliases for join queries. Criteria use them to tell the grade table apart from the
	 * joined tables, and Reference uses them to point at a column of a given table.
	 */
	private static final String GRADEBOOK_GRADE_ALIAS = "g";
	private static final String COURSE_USERS_ALIAS = "c";
	private static final String GRADEBOOK_SETTIINGS_ALIAS = "s";

	/**
	 * Private, so instances come only from get().
	 */
	private GradeDetailDAO() {
		super(GradeDetail.class, 
		      "GradeDetail"
		      );
	}

  /**
   * Load a list of GradeDetails using the specific gradable item ids and the course user Ids.
   * @param gradableItemId
   * @param courseUserIds
   * @return List
   * @throws PersistenceRuntimeException
   */
  public List<GradeDetail> getGradeDetailByItemIdAndCourseUserIds( Id gradableItemId, Id[] courseUserIds )
    throws PersistenceRuntimeException
  {
    // The alias lets the builder at 56 name grade columns.
    SimpleSelectQuery query = new SimpleSelectQuery( this.getDAOSupport().getMap(), GRADEBOOK_GRADE_ALIAS );
    Criteria criteria = query.getCriteria();
    CriterionBuilder builder = criteria.createBuilder( GRADEBOOK_GRADE_ALIAS );
    // Courses-user ids and the item id are both required. For example, item X with users [A, B]
    // loads the grades of A and B on item X.
    criteria.add( builder.in( "courseUserId", (Object[]) courseUserIds ) );
    criteria.add( builder.equal( "gradableItemId", gradableItemId ) );
    
    return this.getDAOSupport().loadList( query );
  }
  
	/**
	 * Return the DB Map for the GradeDetail class.
	 * 
	 */
	public DbObjectMap getMap() {
	  return getDAOSupport().getMap();
	}

	public DbObjectMap getGradeDetailMap() {
	  return getDAOSupport().getMap();
	}

        /**
         * Runs the stored procedure update_gradebook_grade with gradeId as its only input, bound
         * to the parameter gradebook_grade_pk1.
         */
        public void updateGrade ( Id gradeId ) {
           SimpleProcedureQuery q = new SimpleProcedureQuery("update_gradebook_grade");
           q.addInputParameter( new DbIdMapping("gradebook_grade_pk1", 
                                                GradeDetail.DATA_TYPE, 
                                                "gradebook_grade_pk1",
                                                DbMapping.Use.INPUT,
                                                DbMapping.Use.INPUT,
                                                false),
                    gradeId ) ;
           getDAOSupport().execute( q );
       }

  public List<GradeDetail> getGradeDetailByCourse( Id courseId )
  {
    // Fails fast on a null or unset id, putting the value in the exception message.
    if ( courseId == null || !courseId.isSet() )
    {
      throw new IllegalArgumentException( "courseId=" + courseId );
    }
    
    SimpleJoinQuery q = new SimpleJoinQuery( getDAOSupport().getMap(), GRADEBOOK_GRADE_ALIAS );
    q.setSingleObject( true );
    // Inner join to gradable items under alias "m". Grades whose item is deleted or in another
    // course are dropped.
    Criteria c = q.addJoin( SimpleJoinQuery.JoinType.Inner, GradableItemDAO.get().getMap(), "m", false ).getCriteria();
    CriterionBuilder m = c.createBuilder( "m" );
    c.add( m.equal( "courseId", courseId ) );
    c.add( m.equal( "deleted", false ) );
    // This Reference is what links the joined item to the grade: the item's id must equal
    // g.gradableItemId.
    c.add( m.equal( "id", new Reference( GRADEBOOK_GRADE_ALIAS, "gradableItemId" ) ) );
    return getDAOSupport().loadList( q );
  }

  /**
   * Get a grade by attempt ID.
   * 
   * @return the grade or null if none exists.
   */
  public GradeDetail getGradeDetailByAttempt( Id attemptId )
  {
    SimpleJoinQuery q = new SimpleJoinQuery( getDAOSupport().getMap(), GRADEBOOK_GRADE_ALIAS );
    q.setSingleObject( true );
    // Inner join to attempts under alias "a", linked at 116 by the attempt's gradeId matching the
    // grade's id.
    Criteria c = q.addJoin( SimpleJoinQuery.JoinType.Inner, AttemptDAO.get().getMap(), "a", false ).getCriteria();
    CriterionBuilder a = c.createBuilder( "a" );
    c.add( a.equal( "id", attemptId ) );
    c.add( a.equal( "gradeId", new Reference( GRADEBOOK_GRADE_ALIAS, "id" ) ) );
    
    try
    {
      // load expects a single row. No match surfaces as KeyNotFoundException, which is turned into
      // null.
      return getDAOSupport().load( q );
    }
    catch ( KeyNotFoundException e )
    {
      // No grades for the specified attemptId
      return null;
    }
  }
  
  /**
   * Finds a grade by item and course membership. Returns null when none matches.
   */
  public GradeDetail getGradeDetail ( Id gradableItemId,  Id courseUserId){
      SimpleSelectQuery q = new SimpleSelectQuery( getMap() );
      q.addWhere("gradableItemId", gradableItemId );
      q.addWhere("courseUserId",  courseUserId);
      try {
          return getDAOSupport().load(q);
      } catch (KeyNotFoundException knfe ){
          return null;
      }
  }

  public GradeDetail getGradeDetailByItemAndUserId (Id gradableItemId, Id userId){
    SimpleJoinQuery query = new SimpleJoinQuery( getMap(), GRADEBOOK_GRADE_ALIAS );
    query.setSingleObject(true);
    // Joins course-user records under alias "c", linked through their id and the grade's
    // courseUserId. This lets a plain user id, rather than a membership id, select the grade.
    Join j = query.addJoin(JoinType.Inner,
              AnnotationMappingFactory.getMap(CourseUserInformation.class),
              COURSE_USERS_ALIAS, "id", "courseUserId", false);
    Criteria joinCriteria = j.getCriteria();
    CriterionBuilder m = joinCriteria.createBuilder(COURSE_USERS_ALIAS);
    // The user filter sits on the join criteria, while the item filter is on the main query
    // criteria.
    joinCriteria.add( m.equal("userId", userId ));

    Criteria mainCriteria = query.getCriteria();
    CriterionBuilder g = mainCriteria.createBuilder( GRADEBOOK_GRADE_ALIAS );
    mainCriteria.add(g.equal("gradableItemId", gradableItemId));

    try {
      return getDAOSupport().load(query);
    } catch (KeyNotFoundException e) {
      return null;
    }
  }

  /**
   * Returns the user's grades in every course, through each of the user's memberships.
   */
  public List<GradeDetail> getGradeDetailByUserId (Id userId){
    SimpleJoinQuery query = new SimpleJoinQuery( getMap(), GRADEBOOK_GRADE_ALIAS );
    query.setSingleObject(true);
    Join j = query.addJoin(JoinType.Inner,
              AnnotationMappingFactory.getMap(CourseUserInformation.class),
              COURSE_USERS_ALIAS, "id", "courseUserId", false);
    Criteria joinCriteria = j.getCriteria();
    CriterionBuilder m = joinCriteria.createBuilder(COURSE_USERS_ALIAS);
    joinCriteria.add( m.equal("userId", userId ));

    return getDAOSupport().loadList(query);
  }
  public List<GradeDetail> getGradeDetailForExternalGradeByCourseId (Id courseId){
    SimpleJoinQuery query = new SimpleJoinQuery( getMap(), GRADEBOOK_GRADE_ALIAS );
    query.setSingleObject( true );
    // Keeps only grades on the item that a course's gradebook settings name as publicItemId,
    // linked to the grade's gradableItemId. The course filter is applied on the settings row.
    Join joinToSettings = query.addJoin( JoinType.Inner,
              AnnotationMappingFactory.getMap(GradebookSettings.class), GRADEBOOK_SETTIINGS_ALIAS,
              "publicItemId", "gradableItemId", false);
    Criteria joinCriteria = joinToSettings.getCriteria();
    CriterionBuilder m = joinCriteria.createBuilder(GRADEBOOK_SETTIINGS_ALIAS);
    joinCriteria.add(m.equal("courseId", courseId));
    return getDAOSupport().loadList(query);

  }
  /**
   * Combines both joins: the user's grades on the publicItemId item of each course in which the
   * user has a membership.
   */
  public List<GradeDetail> getGradeDetailForExternalGradeByUserId (Id userId){
    SimpleJoinQuery query = new SimpleJoinQuery( getMap(), GRADEBOOK_GRADE_ALIAS );
    query.setSingleObject( true );
    query.addJoin( JoinType.Inner, 
              AnnotationMappingFactory.getMap(GradebookSettings.class), GRADEBOOK_SETTIINGS_ALIAS, 
              "publicItemId", "gradableItemId", false);
    Join joinToCourseUsers = query.addJoin(JoinType.Inner, 
                                                AnnotationMappingFactory.getMap(CourseUserInformation.class), 
                                                COURSE_USERS_ALIAS, 
                                                "id", 
                                                "courseUserId", 
                                                false);
    Criteria joinCriteria = joinToCourseUsers.getCriteria();
    CriterionBuilder m = joinCriteria.createBuilder(COURSE_USERS_ALIAS);
    joinCriteria.add(m.equal("userId", userId));
    return getDAOSupport().loadList(query);
  }

  public List<GradeDetail> getGradeDetailByCourseUser( Id courseUserId )
  {
    SimpleSelectQuery q = new SimpleSelectQuery( getDAOSupport().getMap() );
    q.addWhere("courseUserId", courseUserId );
    return getDAOSupport().loadList( q );
  }
  
  public List<GradeDetail> getGradeDetails ( Id gradeableItemId ){
    SimpleSelectQuery q = new SimpleSelectQuery( getMap() );
    q.addWhere("gradableItemId",  gradeableItemId );
    return getDAOSupport().loadList(q);
  }

	/**
	 * Stores a grade with only its membership and item set. Returns the id read from the object
	 * after persist.
	 */
	public Id createNullGrade( Id courseUserId, Id itemId ) {
		GradeDetail grade = new GradeDetail();
		grade.setCourseUserId( courseUserId );
		grade.setGradableItemId( itemId );
    persist( grade );
    return grade.getId();
	}

	/**
	 * Omits both comment columns. The private persistGrade sets comments to null, and this map
	 * keeps those nulls from reaching the stored comments.
	 */
	private DAOSupport<GradeDetail> getOnlyGradeDAOSupport()
	{
		if(onlyGrade == null) {
			// Cloned so the DAO's own map keeps every mapping.
			DbObjectMap map = (DbObjectMap)getDAOSupport().getMap().clone();
			map.removeMapping("instructorComments");
			map.removeMapping("studentComments");
			onlyGrade = map;
		}
		
		return new DAOSupport(onlyGrade);
	}

	/**
	 * Omits instructor comments, so only the student-facing comment is written.
	 */
	private DAOSupport<GradeDetail> getGradeWithStudentCommentsDAOSupport()
	{
		if(gradeWithForStudentComments == null) {
			DbObjectMap map = (DbObjectMap)getDAOSupport().getMap().clone();
			map.removeMapping("instructorComments");
			gradeWithForStudentComments = map;
		}
		
		return new DAOSupport(gradeWithForStudentComments);
	}
	
	/**
	 * Omits student comments, so only the instructor comment is written.
	 */
	private DAOSupport<GradeDetail> getGradeWithInstructorCommentsDAOSupport()
	{
		if(gradeWithInstructorComments == null) {
			DbObjectMap map = (DbObjectMap)getDAOSupport().getMap().clone();
			map.removeMapping("studentComments");
			gradeWithInstructorComments = map;
		}
		
		return new DAOSupport(gradeWithInstructorComments);
	}
		
	public void persistGrade(GradeDetail gd, 
			boolean exemptChanged, boolean notesChanged, boolean commentsChanged) {
		// A fresh clone on every call, because which mappings to drop depends on the flags.
		DbObjectMap map = (DbObjectMap)this.getMap().clone();
		if( !exemptChanged) 
			map.removeMapping("exempt");
		
		/**
		 * Blank the manual score, grade and comments when the grade is either "-" or blank.
		 */
		String textInput = gd.getManualGrade();
		// When the grade is cleared, the comment mappings stay in place, so the nulls set below
		// are actually written.
		if ("-".equals(textInput) || "".equals(textInput))
		{
			gd.setManualScore( null );
			gd.setManualGrade( null );
			gd.setInstructorComments( null );
			gd.setStudentComments( null );
		}
		else {
			// Comments are written only when flagged. For example, manualGrade "B" with
			// notesChanged false and commentsChanged true drops instructorComments and writes
			// studentComments.
			if( !notesChanged )
				map.removeMapping( "instructorComments" ); 
			if( !commentsChanged ) 
				map.removeMapping( "studentComments" ); 
		}
		
		DAOSupport<GradeDetail> daoSupport = new DAOSupport( map );
		daoSupport.persist( gd );
		// Clears cached statistics by item, since any grade change on the item can change them.
		CachedItemStatDAO.get().deleteByItemId( gd.getGradableItemId() );
	}

	public GradeDetail persistGrade(Id gradeId, double score, String textInput, String comments, String forStudentComments ) {
		// Uses the full map, so both comment columns are written, nulls included.
		return persistGrade(this.getDAOSupport(), gradeId, score, textInput, comments, forStudentComments);
	}

	public GradeDetail persistGrade(Id gradeId, double score, String textInput) {
		DAOSupport<GradeDetail> daoSupport = getOnlyGradeDAOSupport();
		return persistGrade(daoSupport, gradeId, score, textInput, null, null);
	}

	/**
	 * Routes the one comment text to the column the flag picks. The other column is left out of
	 * the map and passed as null.
	 */
	public GradeDetail persistGrade(Id gradeId, double score, String textInput, String comments, boolean isForStudentComments) {
		if(isForStudentComments) {
			return persistGrade(getGradeWithStudentCommentsDAOSupport(), gradeId, score, textInput, null, comments);
		}
		else {
			return persistGrade(getGradeWithInstructorCommentsDAOSupport(), gradeId, score, textInput, comments, null);
		}
	}
	
	private GradeDetail persistGrade(DAOSupport<GradeDetail> daoSupport, Id gradeId, double score, String textInput, String comments, String forStudentComments) {
		// A new object carrying only the id, so only fields present in the chosen map's columns
		// are overwritten.
		GradeDetail grade = new GradeDetail();
		grade.setId(gradeId);
		if (!textInput.equals("-") && !textInput.equals(""))
		{
			// NaN means no numeric score. For example, score NaN with text "A" stores a null score
			// and grade "A", while text "-" or "" clears all four fields.
			grade.setManualScore( Double.isNaN( score ) ? null : score );
			grade.setManualGrade( textInput );
			grade.setStudentComments( forStudentComments );
			grade.setInstructorComments( comments );
		}
		else {
			grade.setManualScore(null);
			grade.setManualGrade(null);
			grade.setStudentComments( null );
			grade.setInstructorComments( null );
		}

		daoSupport.persist( grade );

		// Statistics are cleared by grade id here, whereas the other persistGrade clears them by
		// item id.
		CachedItemStatDAO.get().deleteByGradeId( gradeId );
		return grade;
	}
	
    /**
     * Performs a no-op DB update which will increase the version of the
     * specified grade object.
     * 
     * @param gradeId
     */
    public void increaseVersion(Id gradeId) {
        // Setting status to itself leaves the row's data unchanged, yet it still counts as an
        // update of the row whose pk1 is gradeId, bound at position 1.
        JdbcQueryHelper noopUpdate = new JdbcQueryHelper("UPDATE gradebook_grade SET status = status WHERE pk1 = ?");
        noopUpdate.setId(1, gradeId);
        noopUpdate.executeUpdate();
    }
  
  /**
   * Get the DAO instance. 
   * 
   */
  public static GradeDetailDAO get() { return new GradeDetailDAO(); }
}
