/*
 * Stores three palette items of a fresh family at positions 1 to 3 and reads them back through the
 * loader. It then moves the last item to position 1 and reads again. The same loader instance
 * serves both reads, so the second read shows whether the move reached the list the loader
 * returns.
 */
package blackboard.persist.navigation;

import static org.junit.Assert.assertEquals;

import blackboard.data.navigation.PaletteItem;
import blackboard.platform.PlatformTestSupport;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Palette items of a family load in position order from the loader's cache; moving an item
 * shifts the others of its family and refreshes the cached list.
 */
public class PaletteItemDbPersisterTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  private static PaletteItem item(String family, String label, int position) throws Exception
  {
    PaletteItem item = new PaletteItem();
    item.setPaletteFamily(family);
    item.setLabel(label);
    // The handle joins family and label; for example, family p4_palette_42 and label a give
    // p4_palette_42_a.
    item.setNavigationItemHandle(family + "_" + label);
    item.setPosition(position);
    item.setIsEnabled(true);
    PaletteItemDbPersister.Default.getInstance().persist(item);
    return item;
  }

  /**
   * Joins labels with single spaces and trims the trailing one, so items a, b and c give the
   * string "a b c".
   */
  private static String labels(List<PaletteItem> items)
  {
    StringBuilder b = new StringBuilder();
    for (PaletteItem item : items)
    {
      b.append(item.getLabel()).append(' ');
    }
    return b.toString().trim();
  }

  @Test
  public void movedItemShiftsItsFamily() throws Exception
  {
    String family = "p4_palette_" + System.nanoTime();
    item(family, "a", 1);
    item(family, "b", 2);
    PaletteItem c = item(family, "c", 3);
    PaletteItemDbLoader loader = PaletteItemDbLoader.Default.getInstance();
    assertEquals("a b c", labels(loader.loadByPaletteFamily(family)));

    // Moving c to position 1 is expected to push a and b down one place each.
    PaletteItemDbPersister.Default.getInstance().repositionPaletteItem(c.getId(), 1);
    assertEquals("c a b", labels(loader.loadByPaletteFamily(family)));
  }
}
