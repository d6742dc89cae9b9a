package blackboard.platform.gradebook2;

import static org.junit.Assert.assertEquals;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.gradebook2.impl.GradebookCustomViewDAO;

import java.util.Collections;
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
  private static int _run = (int) (System.currentTimeMillis() / 1000 % 800000);

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void smartViewMadeFavourite() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 3000000 + 2 * _run);
    GradebookManager manager = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradebookCustomView view = new GradebookCustomView();
    view.setCourseId(courseId);
    view.setTitle("At risk");
    view.setViewType(GradebookCustomView.SmartViewType.CUSTOM);
    view.setJsonText("{}");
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
    manager.createCumulativeFormulaItem(total, formula, Collections.singletonMap("i_1", quiz.getId()));

    CumulativeGradingFormula loaded = manager.getCumulativeFormulaForItem(total.getId());
    assertEquals(formula, loaded.getJsonFormula());
    assertEquals(quiz.getId(), loaded.getAliases().get("i_1"));
  }
}
