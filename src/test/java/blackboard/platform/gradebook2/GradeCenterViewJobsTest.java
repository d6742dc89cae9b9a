/*
 * The first three tests store and reload rows through the gradebook manager and its DAOs against
 * the started platform. The last two build an in-memory BookData with the book helper and evaluate
 * category and weighted grading on it without touching storage. Every id comes from Id.generateId
 * with a fixed base plus the shared run number, so repeated runs against one database start from
 * fresh courses.
 */
package blackboard.platform.gradebook2;

import static org.junit.Assert.assertEquals;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.gradebook2.cumulative.CategoryGrading;
import blackboard.platform.gradebook2.cumulative.WeightedCumulativeElement;
import blackboard.platform.gradebook2.cumulative.WeightedGrading;
import blackboard.platform.gradebook2.impl.GradebookCustomViewDAO;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Grade Center set-up from the program's start: a smart view made a favourite of its course, the
 * course's system status views, and a total column whose formula and symbols are stored and
 * loaded back.
 */
public class GradeCenterViewJobsTest
{
  /**
   * Seconds since the epoch modulo 800000, so always below 800000; for example, with _run = 123456
   * the favourite test's course is 3000000 + 246912 = 3246912, and the total test's course is
   * 3246913.
   */
  private static int _run = (int) (System.currentTimeMillis() / 1000 % 800000);

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void smartViewMadeFavourite() throws Exception
  {
    // The even offset pairs with the odd one in the total-column test, so the two courses never
    // share an id within a run.
    Id courseId = Id.generateId(Course.DATA_TYPE, 3000000 + 2 * _run);
    GradebookManager manager = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradebookCustomView view = new GradebookCustomView();
    view.setCourseId(courseId);
    view.setTitle("At risk");
    view.setViewType(GradebookCustomView.SmartViewType.CUSTOM);
    view.setJsonText("{}");
    // createCustomView gives the view its id, which setSmartViewFavorite uses; a new view is not a
    // favourite, which the zero count checks.
    manager.createCustomView(view);
    assertEquals(0, manager.getFavoriteSmartViews(courseId).size());

    manager.setSmartViewFavorite(view.getId(), true);
    List<GradebookCustomView> favourites = manager.getFavoriteSmartViews(courseId);
    assertEquals(1, favourites.size());
    assertEquals("At risk", favourites.get(0).getTitle());
  }

  @Test
  public void systemStatusViewsAdded() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 4700000 + _run);
    // Called on the DAO directly; the manager then reads back the two views it added, and the
    // first is of SYSTEM type.
    GradebookCustomViewDAO.get().addSystemStatusCustomViews(courseId);

    List<GradebookCustomView> views = GradebookManagerFactory.getInstanceWithoutSecurityCheck().getCustomViews(courseId, 0);
    assertEquals(2, views.size());
    assertEquals(GradebookCustomView.SmartViewType.SYSTEM, views.get(0).getViewType());
  }

  @Test
  public void totalColumnFormulaStoredWithItsSymbols() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 3000000 + 2 * _run + 1);
    GradebookManager manager = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradableItem quiz = manager.createGradableItem("Quiz", courseId, 10.0, null, null, "Tests", null, false);
    GradableItem total = new GradableItem();
    total.setCourseId(courseId);
    total.setTitle("Total");
    total.setCalculatedInd(GradableItem.CalculationType.TOTAL);
    String formula = "{\"running\":true,\"selected\":{\"average\":false,\"elements\":[{\"type\":\"item\",\"alias\":\"i_1\"}]}}";
    // The formula names the quiz only by the alias i_1, and the map binds that alias to the quiz's
    // id; after reloading, the JSON text must match exactly and the alias must resolve to the same
    // id.
    manager.createCumulativeFormulaItem(total, formula, Collections.singletonMap("i_1", quiz.getId()));

    CumulativeGradingFormula loaded = manager.getCumulativeFormulaForItem(total.getId());
    assertEquals(formula, loaded.getJsonFormula());
    assertEquals(quiz.getId(), loaded.getAliases().get("i_1"));
  }

  /**
   * An averaged category set to its lowest or highest column picks by percentage: 9 of 10 (90%)
   * against 50 of 100 (50%).
   */
  @Test
  public void averagedCategoryLowestAndHighestPickByPercentage() throws Exception
  {
    // These ids only have to match the items and grades inside the book; nothing here is stored.
    Id categoryId = Id.generateId(GradebookType.DATA_TYPE, 4800000 + _run);
    Id studentId = Id.generateId(CourseUserInformation.DATA_TYPE, 4800000 + _run);
    // Item ids start at 4800000 + 2 * _run, so the two columns get consecutive ids.
    BookData book = book(categoryId, studentId, 4800000 + 2 * _run, new double[] { 10.0, 100.0 }, new double[] { 9.0, 50.0 });

    // Comparing raw scores would make 9 the lowest; by percentage 50/100 = 50% is below 9/10 =
    // 90%, so LOWEST yields 50.
    assertEquals(50.0, new CategoryGrading(categoryId, null, false, false, CategoryGrading.Settings.LOWEST, 0, 0)
        .evaluate(studentId, book, null).getScore(), 0.001);
    // HIGHEST picks 9 of 10, and the score comes back as 90, the percentage, not the raw 9 points.
    assertEquals(90.0, new CategoryGrading(categoryId, null, false, false, CategoryGrading.Settings.HIGHEST, 0, 0)
        .evaluate(studentId, book, null).getScore(), 0.001);
  }

  /**
   * A weighted total, not running, over a category with a column and a category with none: the
   * empty category counts its weight as zero, 9 of 10 at half weight giving 45%.
   */
  @Test
  public void weightedTotalWithAnEmptyCategory() throws Exception
  {
    Id categoryId = Id.generateId(GradebookType.DATA_TYPE, 4900000 + _run);
    Id studentId = Id.generateId(CourseUserInformation.DATA_TYPE, 4900000 + _run);
    // The book holds one column, in the first category only; the second category's id has no
    // columns in it.
    BookData book = book(categoryId, studentId, 4900000 + _run, new double[] { 10.0 }, new double[] { 9.0 });

    // Each category carries weight 0.5: 0.5 × 0.9 + 0.5 × 0 = 0.45, whereas dropping the empty
    // category and rescaling would give 0.9.
    WeightedGrading total = new WeightedGrading(Arrays.asList(
        new WeightedCumulativeElement(new CategoryGrading(categoryId, null, false, false, CategoryGrading.Settings.DEFAULT, 0, 0), 0.5f),
        new WeightedCumulativeElement(new CategoryGrading(Id.generateId(GradebookType.DATA_TYPE, 4950000 + _run), null, false, false,
                                                          CategoryGrading.Settings.DEFAULT, 0, 0), 0.5f)), false);
    assertEquals(0.45, total.evaluate(studentId, book, null).getNormalizedScore(), 0.001);
  }

  /**
   * A book of the student's grades in the category's columns, numbered from firstItem: scores[i] of
   * points[i] in column i.
   */
  private static BookData book(Id categoryId, Id studentId, int firstItem, double[] points, double[] scores) throws Exception
  {
    BookData book = new BookData(null);
    book.setAttemptStatus(new HashMap<Id, AttemptStatus>());
    GradableItem[] items = new GradableItem[points.length];
    GradeWithAttemptScore[] grades = new GradeWithAttemptScore[points.length];
    // The loop runs over points, so a scores array shorter than points throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < points.length; i++)
    {
      items[i] = new GradableItem();
      // Column ids are firstItem, firstItem + 1, and so on.
      items[i].setId(Id.generateId(GradableItem.DATA_TYPE, firstItem + i));
      items[i].setCategoryId(categoryId);
      items[i].setPoints(points[i]);
      grades[i] = new GradeWithAttemptScore();
      // Each grade is tied to its column by id and to the student by the course user id; these
      // links are how evaluate matches scores to points.
      grades[i].setGradableItemId(items[i].getId());
      grades[i].setCourseUserId(studentId);
      grades[i].setAttemptScore(scores[i]);
    }
    book.setGradableItems(Arrays.asList(items));
    book.setGradeWithAttemptScore(Arrays.asList(grades));
    return book;
  }
}
