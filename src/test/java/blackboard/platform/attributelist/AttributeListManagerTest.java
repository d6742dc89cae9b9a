/*
 * Builds default user attribute lists under fresh handles and customizes them through the internal
 * factory. The first test checks through the public manager that the list id then resolves to the
 * customized copy. It also checks that the copy and the default each keep two columns, and that
 * the list model yields a UserName and FamilyName cell per user row. The second test checks that a
 * list persisted as not customizable makes loadOrCreateCustomList throw a RuntimeException with a
 * fixed message.
 */
package blackboard.platform.attributelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.attributelist.service.AttributeListManager;
import blackboard.platform.attributelist.service.AttributeListManagerFactory;
import blackboard.platform.attributelist.service.InternalAttributeListManagerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Attribute lists through AttributeListManagerFactory. Customizing a default list stores a
 * customized copy of its columns under the same handle; from then on the list id loads the copy,
 * and the default list stays as it was. The list's model holds a row per user with the values of
 * its columns (the users' attribute definitions).
 */
public class AttributeListManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Persists a Default-type list on the "user" entity with one column per label. Each column's
   * custom label is its label, and its position is its index, so UserName and FamilyName get 0 and
   * 1. The argument i == 0 is true for the first column only.
   */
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

  /**
   * The custom label is read from AttributeListColumnDefinitionImpl, so a column of any other type
   * would throw ClassCastException here.
   */
  private static String label(List<AttributeColumnDefinition> columns, int i)
  {
    return ((AttributeListColumnDefinitionImpl) columns.get(i)).getCustomLabel();
  }

  @Test
  public void customizingADefaultListCopiesItsColumns() throws Exception
  {
    // The nanoTime suffix gives each run a new handle, so no customized copy from a previous run
    // exists for it yet.
    ListId listId = new ListId("p4_list_" + System.nanoTime());
    AttributeList base = defaultList(listId.getHandle(), true, "UserName", "FamilyName");
    AttributeList custom = InternalAttributeListManagerFactory.getInstance().loadOrCreateCustomList(listId);
    assertEquals(AttributeListTypes.ColumnType.Customized, custom.getType());
    assertFalse(base.getId().equals(custom.getId()));

    AttributeListManager mgr = AttributeListManagerFactory.getInstance();
    // After customizing, the public manager resolves the list id to the copy's id, not to the base
    // list's id.
    AttributeList loaded = mgr.getList(listId);
    assertEquals(custom.getId(), loaded.getId());
    List<AttributeColumnDefinition> columns = mgr.getListColumns(listId);
    assertEquals(2, columns.size());
    assertEquals("FamilyName", label(columns, 1));
    assertEquals(2, mgr.getDefaultListColumns(listId).size());

    // Loads or creates p4-listed so that the model holds a second known user besides
    // administrator.
    try
    {
      UserDbLoader.Default.getInstance().loadByUserName("p4-listed");
    }
    catch (KeyNotFoundException e)
    {
      User user = new User();
      user.setUserName("p4-listed");
      user.setGivenName("Pat");
      user.setFamilyName("Listed");
      UserDbPersister.Default.getInstance().persist(user);
    }
    AttributeListModel model = mgr.getListModel(listId);
    // Columns are found by column name, not position, and each row's UserName cell is mapped to
    // its FamilyName cell. The checks below therefore don't depend on column or row order or on
    // how many other users exist.
    Map<String, AttributeColumnDefinition> byName = new HashMap<String, AttributeColumnDefinition>();
    for (AttributeColumnDefinition column : model.getColumns())
    {
      byName.put(column.getColumnName(), column);
    }
    Map<Object, Object> familyNames = new HashMap<Object, Object>();
    for (int row = 0; row < model.getSize(); row++)
    {
      familyNames.put(model.getCellValue(byName.get("UserName"), row), model.getCellValue(byName.get("FamilyName"), row));
    }
    assertEquals("Administrator", familyNames.get("administrator"));
    assertEquals("Listed", familyNames.get("p4-listed"));
  }

  @Test
  public void aListThatIsNotCustomizableIsNotCopied() throws Exception
  {
    ListId listId = new ListId("p4_list_" + System.nanoTime());
    defaultList(listId.getHandle(), false, "UserName");
    try
    {
      InternalAttributeListManagerFactory.getInstance().loadOrCreateCustomList(listId);
      fail("a non-customizable list was customized");
    }
    catch (RuntimeException e)
    {
      // The message is compared exactly, so the exception's text must stay as written for this
      // test to pass.
      assertEquals("Cannot customize a non-customizable list", e.getMessage());
    }
  }
}
