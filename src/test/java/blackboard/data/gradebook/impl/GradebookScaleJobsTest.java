/*
 * Stores an old gradebook letter scale and a course's gradebook settings through their persisters,
 * loads them back, and checks how the loaded scale turns scores into letters and letters into
 * scores. It also checks which loader type the scale's interface data type maps to, and that the
 * column cache holds and flushes a course's column list. The scale and settings tests key their
 * rows by COURSE. That key is set once in start, so start must run before any test that reads it.
 */
package blackboard.data.gradebook.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.gradebook.ext.GradeBookSettingsDbLoader;
import blackboard.persist.gradebook.ext.GradeBookSettingsDbPersister;
import blackboard.persist.gradebook.ext.OutcomeDefinitionScaleDbLoader;
import blackboard.persist.gradebook.ext.OutcomeDefinitionScaleDbPersister;
import blackboard.platform.PlatformTestSupport;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Old gradebook scales with their symbols and settings, stored through the insert procedures and
 * loaded back; and the grade conversions the scale applies.
 */
public class GradebookScaleJobsTest
{
  // records of earlier runs stay in the database; each run uses a course key of its own
  private static Id COURSE;

  /**
   * Starts the platform before any persister or loader is used, then picks this run's course key.
   */
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
    // Seconds since the epoch, taken mod 800000 and added to 100000, give a key in 100000..899999;
    // for example, 1700000123 seconds leaves 123 and gives 100123. The key repeats only after
    // 800000 seconds.
    COURSE = Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.currentTimeMillis() / 1000 % 800000));
  }

  /**
   * Fills the four symbol values by attribute name on the symbol's attribute bag. The bounds are
   * percentages and the translation is the percentage the letter stands for.
   */
  private static OutcomeDefinitionScaleSymbol symbol(String text, float lower, float upper, float translation)
  {
    OutcomeDefinitionScaleSymbol symbol = new OutcomeDefinitionScaleSymbol();
    symbol.getBbAttributes().setString("Symbol", text);
    symbol.getBbAttributes().setFloat("LowerBound", lower);
    symbol.getBbAttributes().setFloat("UpperBound", upper);
    symbol.getBbAttributes().setFloat("AbsoluteTranslation", translation);
    return symbol;
  }

  @Test
  public void letterScaleStoredLoadedAndApplied() throws Exception
  {
    OutcomeDefinitionScale scale = new OutcomeDefinitionScale();
    scale.getBbAttributes().setId("CourseId", COURSE);
    scale.getBbAttributes().setString("Title", "Letter");
    scale.getBbAttributes().setBoolean("TableInd", true);
    scale.getBbAttributes().setBbEnum("Type", OutcomeDefinitionScale.Type.TABULAR);
    // A covers 90..100 and B covers 80..90, so 90 is a bound of both; the assertions below expect
    // it to go to A.
    scale.addSymbol(symbol("A", 90, 100, 95));
    scale.addSymbol(symbol("B", 80, 90, 85));
    OutcomeDefinitionScaleDbPersister.Default.getInstance().persist(scale);

    // The scale is found by course and title, so only one "Letter" scale is expected under this
    // run's key.
    OutcomeDefinitionScale loaded = OutcomeDefinitionScaleDbLoader.Default.getInstance().loadByCourseIdAndTitle(COURSE, "Letter");
    assertEquals(OutcomeDefinitionScale.Type.TABULAR, loaded.getType());
    assertEquals(2, loaded.getSymbols().length);
    // 184 of 200 is 92 %: letter A; 90 % lies on the bound of A and B and belongs to A
    assertEquals("A", loaded.getTextGrade(null, 184f, 200f));
    assertEquals("A", loaded.getTextGrade(null, 90f, 100f));
    assertEquals("B", loaded.getTextGrade(null, 85f, 100f));

    OutcomeDefinition column = new OutcomeDefinition();
    column.setPossible(200f);
    // B stands for 85 %: 170 of 200
    assertEquals(Float.valueOf(170f), loaded.getScoreForGrade("B", column));
  }

  @Test
  public void scaleInterfaceTypeFindsTheScaleLoader()
  {
    // The interface's data type, not the class's, is mapped here; the test expects it to resolve
    // to the scale loader's type.
    assertEquals(OutcomeDefinitionScaleDbLoader.TYPE, DataType.toDbLoaderType(IOutcomeDefinitionScale.DATA_TYPE));
  }

  @Test
  public void settingsStoredAndLoaded() throws Exception
  {
    GradeBookSettings settings = new GradeBookSettings();
    settings.getBbAttributes().setId("CourseId", COURSE);
    settings.getBbAttributes().setBbEnum("WeightedBy", GradeBookSettings.WeightType.ITEM);
    GradeBookSettingsDbPersister.Default.getInstance().persist(settings);

    GradeBookSettings loaded = GradeBookSettingsDbLoader.Default.getInstance().loadByCourseId(COURSE);
    // The weighting enum is read back through the attribute bag, under the same name it was set
    // with.
    assertEquals(GradeBookSettings.WeightType.ITEM, loaded.getBbAttributes().getBbEnum("WeightedBy"));
  }

  @Test
  public void courseColumnsCachedUntilFlushed() throws Exception
  {
    Course course = new Course();
    // A course range of its own (5000000 plus the same seconds value) that is never stored; the
    // cache only needs the Id, and its external string is the cache key.
    course.setId(Id.generateId(Course.DATA_TYPE, 5000000 + (int) (System.currentTimeMillis() / 1000 % 800000)));
    String key = course.getId().toExternalString();
    OutcomeDefinition midterm = new OutcomeDefinition();
    midterm.setTitle("Midterm");
    List<OutcomeDefinition> columns = Collections.singletonList(midterm);
    // The course object is passed in, while reads and flushes below take its external id string;
    // both must name the same entry.
    OutcomeDefinitionCache.getInstance().putOutcomeDefinitionInCache(course, columns);
    // each getInstance is a new handle on the same cache region
    assertSame(columns, OutcomeDefinitionCache.getInstance().getOutcomeDefinitionsByCourseId(key));
    OutcomeDefinitionCache.getInstance().flushOutcomeDefinitionByCourseId(key);
    // After the flush the entry is gone, and a lookup gives null rather than an empty list.
    assertNull(OutcomeDefinitionCache.getInstance().getOutcomeDefinitionsByCourseId(key));
  }
}
