package blackboard.platform.attributelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import blackboard.platform.PlatformTestSupport;
import blackboard.platform.attributelist.service.AttributeListManager;
import blackboard.platform.attributelist.service.AttributeListManagerFactory;
import blackboard.platform.attributelist.service.InternalAttributeListManagerFactory;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P4-32: attribute lists through AttributeListManagerFactory. Customizing a default list stores a
 * customized copy of its columns under the same handle; from then on the list id loads the copy,
 * and the default list stays as it was.
 */
public class AttributeListManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  private static AttributeList defaultList(String handle, boolean customizable, String... labels) throws Exception
  {
    AttributeList list = new AttributeList();
    list.setHandle(handle);
    list.setEntityKey("user");
    list.setType(AttributeListTypes.ColumnType.Default);
    list.setCustomizable(customizable);
    for (int i = 0; i < labels.length; i++)
    {
      list.add(new AttributeListColumnDefinitionImpl("user", labels[i], "user", false, true, false, i == 0, i,
          AttributeListTypes.LockType.none, labels[i], null));
    }
    InternalAttributeListManagerFactory.getInstance().persistList(list);
    return list;
  }

  private static String label(List<AttributeColumnDefinition> columns, int i)
  {
    return ((AttributeListColumnDefinitionImpl) columns.get(i)).getCustomLabel();
  }

  @Test
  public void customizingADefaultListCopiesItsColumns() throws Exception
  {
    ListId listId = new ListId("p4_list_" + System.nanoTime());
    AttributeList base = defaultList(listId.getHandle(), true, "userName", "familyName");
    AttributeList custom = InternalAttributeListManagerFactory.getInstance().loadOrCreateCustomList(listId);
    assertEquals(AttributeListTypes.ColumnType.Customized, custom.getType());
    assertFalse(base.getId().equals(custom.getId()));

    AttributeListManager mgr = AttributeListManagerFactory.getInstance();
    AttributeList loaded = mgr.getList(listId);
    assertEquals(custom.getId(), loaded.getId());
    List<AttributeColumnDefinition> columns = mgr.getListColumns(listId);
    assertEquals(2, columns.size());
    assertEquals("familyName", label(columns, 1));
    assertEquals(2, mgr.getDefaultListColumns(listId).size());
  }

  @Test
  public void aListThatIsNotCustomizableIsNotCopied() throws Exception
  {
    ListId listId = new ListId("p4_list_" + System.nanoTime());
    defaultList(listId.getHandle(), false, "userName");
    try
    {
      InternalAttributeListManagerFactory.getInstance().loadOrCreateCustomList(listId);
      fail("a non-customizable list was customized");
    }
    catch (RuntimeException e)
    {
      assertEquals("Cannot customize a non-customizable list", e.getMessage());
    }
  }
}
