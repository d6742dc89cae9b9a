/*
 * Drives rubric services against the test database. newDefinition builds an in-memory numeric
 * rubric of two rows by two columns, create stores it through the helper's create transaction, and
 * each test then loads, copies, associates, grades, archives, deletes or searches its own rubric.
 * Every rubric made here shares the work context and creator ids set once in start, so the search
 * tests tell their rubric apart by a nanosecond-stamped title. Associations point at ids built on
 * the fly for templates, portfolios and grade columns; no rows for those entities are saved here.
 */
package blackboard.platform.rubric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricColumn;
import blackboard.data.rubric.RubricRow;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.persist.rubric.RubricDbPersister;
import blackboard.persist.rubric.RubricDefinitionXmlLoader;
import blackboard.persist.rubric.RubricDefinitionXmlPersister;
import blackboard.persist.rubric.RubricSearch;
import blackboard.persist.SearchOperator;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.persist.rubric.RubricEvaluationDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;
import blackboard.platform.rubric.common.RubricMemberResult;
import blackboard.platform.rubric.common.RubricDefinition;
import blackboard.platform.rubric.common.RubricNoLongerExistsException;
import blackboard.platform.workctx.WorkContext;
import blackboard.data.user.User;
import blackboard.xml.XmlUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Rubric jobs from the program's start: definitions (create, load, copy), associations, course
 * rubrics, archive XML, deletion; and the status rule they rest on.
 */
public class RubricJobsTest
{
  /**
   * Ids shared by every rubric created in this class; only the last search test uses a second work
   * context id.
   */
  private static Id WORK_CTX;
  private static Id CREATOR;

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
    // Ids built from a data type and a number; no work context or user row is created for them
    // here.
    WORK_CTX = Id.generateId(WorkContext.DATA_TYPE, 9001);
    CREATOR = Id.generateId(User.DATA_TYPE, 9001);
  }

  /** Two criteria (rows) by two levels (columns); points 1 and 4, 2 and 3. */
  private static RubricDefinition newDefinition(String title)
  {
    Rubric rubric = new Rubric();
    rubric.setTitle(title);
    rubric.setWorkContextId(WORK_CTX);
    rubric.setCreatorId(CREATOR);
    rubric.setType(Rubric.Type.NUMERIC);
    rubric.setStatus(Rubric.Status.COMPLETE);
    List<RubricRow> rows = new ArrayList<RubricRow>();
    List<RubricColumn> columns = new ArrayList<RubricColumn>();
    Map<Integer, Map<Integer, RubricCell>> cells = new HashMap<Integer, Map<Integer, RubricCell>>();
    // points[r][c] is the score of column c in row r: row 0 holds 1 and 4, row 1 holds 2 and 3, so
    // the highest of each row are 4 and 3.
    int[][] points = { { 1, 4 }, { 2, 3 } };
    // Each pass adds one row and one column, so the loop yields two of each and four cells keyed
    // by row index, then column index.
    for (int r = 0; r < 2; r++)
    {
      RubricRow row = new RubricRow();
      row.setHeader("criterion " + r);
      rows.add(row);
      RubricColumn column = new RubricColumn();
      column.setHeader("level " + r);
      columns.add(column);
      Map<Integer, RubricCell> rowCells = new HashMap<Integer, RubricCell>();
      for (int c = 0; c < 2; c++)
      {
        RubricCell cell = new RubricCell();
        cell.setDescription("cell " + r + c);
        cell.setNumericPoints(points[r][c]);
        rowCells.put(c, cell);
      }
      cells.put(r, rowCells);
    }
    // The cells map is keyed by row index, then column index, matching the positions in the rows
    // and columns lists.
    return new RubricDefinition(rubric, cells, rows, columns);
  }

  private static Id create(String title) throws Exception
  {
    // The rubric id is read back from the definition after the transaction runs, so the
    // transaction sets ids on the objects it was given.
    RubricDefinition definition = newDefinition(title);
    ConnectionManager.getDefaultInstance().performTransaction(new RubricDefinitionHelper().getCreateRubricTxn(definition));
    return definition.getRubric().getId();
  }

  @Test
  public void createLoadAndCopyDefinition() throws Exception
  {
    Id rubricId = create("create and copy");
    RubricDefinition loaded = RubricDefinitionFactory.getInstance().getRubricDefinitionByRubricId(rubricId);
    assertEquals("create and copy", loaded.getRubric().getTitle());
    assertEquals(2, loaded.getRowList().size());
    // Four cells: two rows by two columns.
    assertEquals(4, loaded.getCellIdToCellMap().size());
    // the highest cell of each row: 4 + 3
    assertEquals(Integer.valueOf(7), loaded.getRubric().getMaxValue());

    RubricDefinitionHelper helper = new RubricDefinitionHelper();
    // The transaction is cast to CopyRubricTxn so the new definition can be read after it has run;
    // the copy targets the same work context and creator.
    RubricDefinitionHelper.CopyRubricTxn copy = (RubricDefinitionHelper.CopyRubricTxn) helper.getCopyRubricTxn(rubricId, WORK_CTX, CREATOR);
    ConnectionManager.getDefaultInstance().performTransaction(copy);
    Id copyId = copy.getNewRubricDefinition().getRubric().getId();
    // The copy gets a new id but keeps all four cells.
    assertFalse(copyId.equals(rubricId));
    assertEquals(4, RubricDefinitionFactory.getInstance().getRubricDefinitionByRubricId(copyId).getCellIdToCellMap().size());
  }

  @Test
  public void associateCountAndRemove() throws Exception
  {
    Id rubricId = create("associated");
    // The template id is built, not saved; the association stores only this id.
    Id templateId = Id.generateId(EPortfolioTemplate.DATA_TYPE, 9002);
    BaseRubricAssocComposite composite = RubricAssociationManager.getInstance().createNewRubricAssociation(rubricId, templateId);
    assertEquals(templateId, composite.getAssociationEntity().getEntityId());
    assertEquals(1, RubricAssociationManager.getInstance().getRubricAssociationCountByRubricId(rubricId, null));

    List<Id> rubricIds = new ArrayList<Id>();
    rubricIds.add(rubricId);
    // Removal takes a list of rubric ids and one entity id, so several rubrics can be unlinked
    // from one entity in a single call.
    RubricDeletionManager.getInstance().removeRubricAssociations(rubricIds, templateId);
    assertEquals(0, RubricAssociationManager.getInstance().getRubricAssociationCountByRubricId(rubricId, null));
  }

  /**
   * Saves a user whose user name is made unique per call by a nanosecond suffix; no password is
   * set.
   */
  private static User newUser(String name) throws Exception
  {
    User user = new User();
    user.setUserName(name + System.nanoTime());
    user.setGivenName(name);
    user.setFamilyName("Rubric");
    UserDbPersister.Default.getInstance().persist(user);
    return user;
  }

  @Test
  public void gradingResultSavedWithChosenCells() throws Exception
  {
    Id rubricId = create("graded");
    Id portfolioId = Id.generateId(Portfolio.DATA_TYPE, 9004);
    RubricAssociationManager.getInstance().createNewRubricAssociation(rubricId, portfolioId);
    // The evaluation entity is looked up for the portfolio id through the association created just
    // above.
    Id evalEntityId = RubricAssociationFactory.getInstance().getEvaluationEntity(portfolioId).getId();
    Id reviewer = newUser("reviewer").getId();
    Id respondent = newUser("respondent").getId();

    RubricMemberResult result = RubricMemberResultFactory.getInstance().getRubricMemberResult(rubricId, evalEntityId,
                                                                                              reviewer, respondent);
    // A reviewer and respondent created just now have no earlier grading, so the result is new.
    assertTrue(result.isNewGrading());
    result.setRubricEvaluation(new RubricEvaluation());
    // the second level of each criterion: 4 and 3 points
    RubricDefinition definition = RubricDefinitionFactory.getInstance().getRubricDefinitionByRubricId(rubricId);
    Map<Id, RubricCellEvaluation> chosen = new HashMap<Id, RubricCellEvaluation>();
    // row.get(1) is the column-1 cell of each row; the map is keyed by row id, so each criterion
    // gets exactly one chosen cell.
    for (Map<Integer, RubricCell> row : definition.getRowIndexToColumnIndexToCellMap().values())
    {
      RubricCellEvaluation cellEval = new RubricCellEvaluation();
      cellEval.setRubricRowId(row.get(1).getRubricRowId());
      cellEval.setRubricCellId(row.get(1).getId());
      chosen.put(cellEval.getRubricRowId(), cellEval);
    }
    result.setRowIdToCellEvaluationMap(chosen);
    RubricMemberResultManager.getInstance().saveRubricMemberResult(result, null);

    RubricEvaluation saved = RubricEvaluationDbLoader.Default.getInstance()
        .loadByRubricLinkIdReviewerIdAndRespondentId(result.getRubricLink().getId(), reviewer, respondent);
    // The evaluation is read back by the result's rubric link and the two users; 7 is the sum of
    // the chosen cells, 4 + 3, and completed is expected with both rows graded.
    assertEquals(Integer.valueOf(7), saved.getTotalValue());
    assertTrue(saved.getCompleted());
  }

  @Test
  public void courseRubricJoinsGradeColumn() throws Exception
  {
    Id rubricId = create("graded column");
    // The column number is 100000 plus the epoch seconds modulo 800000, so it stays between 100000
    // and 899999 and changes every second, e.g. 1700000123 seconds gives 123 and column number
    // 100123.
    Id columnId = Id.generateId(GradableItem.DATA_TYPE, 100000 + (int) (System.currentTimeMillis() / 1000 % 800000));
    CourseRubricManagerFactory.getInstance().addAssociation(rubricId, columnId);
    assertTrue(CourseRubricManagerFactory.getInstance().doesAssociationExist(rubricId, columnId));
    // The first rubric linked to the column is expected to be this one; the fresh column id keeps
    // links from earlier runs out of the list.
    assertEquals(rubricId, RubricDbLoader.Default.getInstance().loadAllRubricsByAssociatedColumnId(columnId).get(0).getId());
    // Removal is by rubric id, which also clears this rubric's link to the column.
    CourseRubricManagerFactory.getInstance().deleteAssociationsByRubricId(rubricId);
    assertFalse(CourseRubricManagerFactory.getInstance().doesAssociationExist(rubricId, columnId));
  }

  @Test
  public void archiveXmlRoundTrip() throws Exception
  {
    RubricDefinition definition = RubricDefinitionFactory.getInstance().getRubricDefinitionByRubricId(create("archived"));
    Document doc = XmlUtil.buildDocument();
    // The definition is written into a DOM document, serialised to UTF-8 bytes and parsed back by
    // the XML loader, so the test covers both directions.
    RubricDefinitionXmlPersister.Default.getInstance().persist(definition, doc);
    byte[] xml = XmlUtil.createStringFromDoc(doc).getBytes("UTF-8");
    RubricDefinition read = RubricDefinitionXmlLoader.Default.getInstance().load(new ByteArrayInputStream(xml));
    assertEquals("archived", read.getRubric().getTitle());
    // Two entries in the row-to-cells map; the maximum value of 7 survives the round trip.
    assertEquals(2, read.getRowIndexToColumnIndexToCellMap().size());
    assertEquals(Integer.valueOf(7), read.getMaxValue());
  }

  @Test
  public void archiveXmlOfRubricWithoutRows() throws Exception
  {
    // Keeps the rubric from newDefinition but replaces the cells, rows and columns with empty
    // collections, to check that a rubric without rows still serialises and reads back.
    RubricDefinition definition = newDefinition("no rows");
    definition = new RubricDefinition(definition.getRubric(), new HashMap<Integer, Map<Integer, RubricCell>>(),
        new ArrayList<RubricRow>(), new ArrayList<RubricColumn>());
    Document doc = XmlUtil.buildDocument();
    RubricDefinitionXmlPersister.Default.getInstance().persist(definition, doc);
    byte[] xml = XmlUtil.createStringFromDoc(doc).getBytes("UTF-8");
    RubricDefinition read = RubricDefinitionXmlLoader.Default.getInstance().load(new ByteArrayInputStream(xml));
    assertEquals("no rows", read.getRubric().getTitle());
    assertTrue(read.getRowList().isEmpty());
  }

  @Test
  public void deletedRubricNoLongerExists() throws Exception
  {
    Id rubricId = create("deleted");
    // Only the deleted flag is set, so the default lookup returns null while the ANY deleted type
    // still finds the rubric.
    RubricDbPersister.Default.getInstance().updateDeletedInd(rubricId, true);
    assertNull(RubricDefinitionFactory.getInstance().getRubricDefinitionByRubricId(rubricId));
    assertNotNull(RubricDefinitionFactory.getInstance().getRubricDefinitionByRubricId(rubricId,
        RubricDefinitionFactory.RubricDeletedType.ANY, null));
    try
    {
      // checkRubricStatus reports a deleted rubric by throwing RubricNoLongerExistsException.
      RubricDefinitionManager.checkRubricStatus(rubricId, null);
      fail("a deleted rubric passed the status check");
    }
    catch (RubricNoLongerExistsException expected)
    {
    }
  }

  @Test
  public void searchFindsRubricOfTheWorkContextByTitle() throws Exception
  {
    String title = "searched " + System.nanoTime();
    Id rubricId = create(title);
    // The search is scoped by the external string of the shared work context.
    RubricSearch search = new RubricSearch(WORK_CTX.toExternalString());
    // substring(3) drops the first three characters, so Contains must match a fragment rather than
    // the whole title; the stamp keeps the match count at one.
    search.addSearchParameter(RubricSearch.SearchKey.Title, title.substring(3), SearchOperator.Contains);
    List<Rubric> found = RubricDbLoader.Default.getInstance().loadBySearch(search);
    assertEquals(1, found.size());
    assertEquals(rubricId, found.get(0).getId());
  }

  @Test
  public void searchLeavesOutPrivateRubricOfAnotherWorkContext() throws Exception
  {
    String title = "private " + System.nanoTime();
    create(title);
    // A work context id (9002) other than the one the rubric was created in; even an exact title
    // match must find nothing there.
    RubricSearch search = new RubricSearch(Id.generateId(WorkContext.DATA_TYPE, 9002).toExternalString());
    search.addSearchParameter(RubricSearch.SearchKey.Title, title, SearchOperator.Equals);
    assertTrue(RubricDbLoader.Default.getInstance().loadBySearch(search).isEmpty());
  }
}
