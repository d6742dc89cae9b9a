/*
 * Tests the form manager on a form with one step holding one instruction. The form is saved,
 * loaded back with its step and instruction, and copied with FormUtil, and then both forms are
 * removed. A second form with the same title and entity key is refused with a ValidationException.
 * newForm gives each form a fresh integration key, so the twins in the duplicate test differ in
 * that key alone.
 */
package blackboard.platform.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.forms.service.FormManager;
import blackboard.platform.forms.service.FormManagerFactory;
import blackboard.platform.forms.service.impl.FormUtil;
import blackboard.util.UuidFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/** Heavy forms (form, steps, instructions) through the form manager. */
public class FormManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Builds an unsaved form; the title and entity key are what the duplicate check compares.
   */
  private static Form newForm(String title)
  {
    Form form = new Form();
    form.setTitle(title);
    form.setPageHeader("Header");
    form.setEntityKey("p8.test.entity");
    form.setIntegrationKey(UuidFactory.createUuid());
    return form;
  }

  @Test
  public void heavyFormIsSavedLoadedCopiedAndRemoved() throws Exception
  {
    FormManager mgr = FormManagerFactory.getInstance();
    Form form = newForm("Form " + System.nanoTime());
    Step step = new Step();
    step.setTitle("Step 1");
    form.addStep(step);
    Instructions instructions = new Instructions();
    instructions.setText(new FormattedText("Fill in", FormattedText.Type.PLAIN_TEXT));
    step.addChild(instructions);
    mgr.persistForm(form);

    Form loaded = mgr.loadFormById(form.getId());
    // The form was saved with a step and an instruction, yet it loads with getIsHeavy false.
    assertFalse(loaded.getIsHeavy());
    assertEquals(1, loaded.getSteps().size());
    assertEquals("Step 1", loaded.getSteps().get(0).getTitle());
    // The step's first child is cast to Instructions because it is the only child added.
    assertEquals("Fill in", ((Instructions) loaded.getSteps().get(0).getChildren().get(0)).getText().getText());

    Form copy = FormUtil.copyHeavyForm(loaded, "Copy " + System.nanoTime(), "Header", UuidFactory.createUuid());
    Form copyLoaded = mgr.loadFormById(copy.getId());
    assertEquals(1, copyLoaded.getSteps().size());
    // The copy keeps one step with one child, so the instruction is copied along with the step.
    assertEquals(1, copyLoaded.getSteps().get(0).getChildren().size());

    // Both forms are removed, but only the original's id is checked afterwards.
    mgr.removeForm(copyLoaded);
    mgr.removeForm(loaded);
    try
    {
      mgr.loadFormById(form.getId());
      fail("removed form still loads");
    }
    catch (KeyNotFoundException expected)
    {
    }
  }

  @Test
  public void secondFormOfSameTitleAndEntityIsRefused() throws Exception
  {
    FormManager mgr = FormManagerFactory.getInstance();
    String title = "Twin " + System.nanoTime();
    Form first = newForm(title);
    mgr.persistForm(first);
    try
    {
      mgr.persistForm(newForm(title));
      fail("duplicate title accepted");
    }
    catch (ValidationException expected)
    {
      // The refusal carries exactly one warning.
      assertEquals(1, expected.getWarnings().size());
    }
    finally
    {
      // The first form is removed whether or not the refusal happened, so a later run starts
      // without it.
      mgr.removeForm(first);
    }
  }
}
