/*
 * Runs the portal persisters and loaders against the database of the platform, which is started
 * once per class. Each test builds data objects, saves them through the Default singleton
 * persisters, reads them back through the matching loader and checks fields. Several tests then
 * delete and expect a KeyNotFoundException or a null place. Names and ext refs get a nanoTime
 * suffix so that unique lookups don't meet rows from earlier runs. The layout tests share a chain
 * of helpers that must run in order: a new tab id, a layout family with its default layout,
 * modules placed on that layout, and, for modules a user should see, a module group for everyone.
 */
package blackboard.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.base.FormattedText;
import blackboard.data.user.User;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.PlatformTestSupport;
import blackboard.data.navigation.Tab;
import blackboard.portal.data.Channel;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.ChannelItem;
import blackboard.portal.data.ExtraInfo;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.ModuleLayoutOrder;
import blackboard.portal.data.ModuleModuleGroup;
import blackboard.portal.data.ModuleType;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.persist.ChannelDbLoader;
import blackboard.portal.persist.ChannelDbPersister;
import blackboard.portal.persist.ChannelItemDbPersister;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutDbPersister;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.LayoutFamilyDbPersister;
import blackboard.portal.persist.LayoutFamilyRequiredModuleDbPersister;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleDbPersister;
import blackboard.portal.persist.ModuleLayoutDbLoader;
import blackboard.portal.persist.ModuleLayoutDbPersister;
import blackboard.portal.persist.ModuleLayoutOrderDbPersister;
import blackboard.portal.persist.ModuleModuleGroupDbPersister;
import blackboard.portal.persist.ModuleTypeDbLoader;
import blackboard.portal.persist.ModuleTypeDbPersister;
import blackboard.portal.persist.PortalBrandingDbLoader;
import blackboard.portal.persist.PortalBrandingDbPersister;
import blackboard.portal.persist.PortalExtraInfoDbLoader;
import blackboard.portal.persist.PortalExtraInfoDbPersister;
import blackboard.portal.servlet.PortalConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The portal's loaders and persisters (bound in bindings-portal-integration-reporting.xml) on the tables and procedures
 * of schema/portal-integration-reporting.sql, reached as the program joins them.
 */
public class PortalPersistenceTest
{
  /**
   * Starts the platform once before any test; every persister and loader below is used only after
   * this.
   */
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Appends System.nanoTime so ext refs and names differ between calls and between runs, keeping
   * unique lookups such as loadByExtRef away from earlier rows.
   */
  private static String unique(String s)
  {
    return s + System.nanoTime();
  }

  /** A module saved (plain insert) is found by id and ext ref; module_rm deletes it. */
  @Test
  public void moduleIsSavedLoadedAndDeleted() throws Exception
  {
    Module m = new Module();
    m.setTitle("News");
    m.setExtRef(unique("test.news."));
    // The description is saved as HTML FormattedText; the check below reads only its text back,
    // not its type.
    m.setDescription(new FormattedText("Latest news", FormattedText.Type.HTML));
    m.setModuleTypeExtRef("portal/include");
    m.setEnabledInd(true);
    m.setInstallAvailable(true);
    ModuleDbPersister.Default.getInstance().persist(m);

    Module byId = ModuleDbLoader.Default.getInstance().loadById(m.getId());
    assertEquals("News", byId.getTitle());
    assertEquals("Latest news", byId.getDescription().getText());
    // The ext ref lookup must land on the same row as the id lookup.
    assertEquals(m.getId(), ModuleDbLoader.Default.getInstance().loadByExtRef(m.getExtRef()).getId());

    ModuleDbPersister.Default.getInstance().deleteById(m.getId());
    // A missing id is expected to throw KeyNotFoundException; the empty catch is the passing path,
    // and reaching fail means the delete left the row in place.
    try
    {
      ModuleDbLoader.Default.getInstance().loadById(m.getId());
      fail("deleted module still loads");
    }
    catch (KeyNotFoundException expected)
    {
    }
  }

  /** A module type is inserted through module_type_cr and removed through module_type_rm. */
  @Test
  public void moduleTypeGoesThroughItsProcedures() throws Exception
  {
    ModuleType type = new ModuleType();
    type.setTitle("Include URL");
    type.setExtRef(unique("test.type."));
    type.setClassName("blackboard.portal.servlet.IncludeHtmlModuleClass");
    type.setEnabledInd(true);
    ModuleTypeDbPersister.Default.getInstance().persist(type);
    // isSet shows that the persister wrote the new id back onto the object.
    assertTrue(type.getId().isSet());

    ModuleType loaded = ModuleTypeDbLoader.Default.getInstance().loadByExtRef(type.getExtRef());
    assertEquals("blackboard.portal.servlet.IncludeHtmlModuleClass", loaded.getClassName());

    ModuleTypeDbPersister.Default.getInstance().deleteById(type.getId(), null);
    // The loader's cache is refreshed after the delete and before the ext-ref lookup that must now
    // fail; the test depends on that order.
    ModuleTypeDbLoader.Default.getInstance().refreshCache();
    try
    {
      ModuleTypeDbLoader.Default.getInstance().loadByExtRef(type.getExtRef());
      fail("deleted module type still loads");
    }
    catch (KeyNotFoundException expected)
    {
    }
  }

  /** The settings of a module (the CLOB extra_info) come back as they were saved. */
  @Test
  public void portalExtraInfoKeepsItsSettings() throws Exception
  {
    Module m = new Module();
    m.setTitle("Links");
    m.setExtRef(unique("test.links."));
    ModuleDbPersister.Default.getInstance().persist(m);

    PortalExtraInfo pei = new PortalExtraInfo();
    pei.setModuleId(m.getId());
    // Settings are string pairs, so the cache hours go in as "2" and must come back as that same
    // string.
    pei.getExtraInfo().setValue("url", "http://localhost/feed");
    pei.getExtraInfo().setValue("hoursCached", "2");
    PortalExtraInfoDbPersister.Default.getInstance().persist(pei);

    PortalExtraInfo loaded = PortalExtraInfoDbLoader.Default.getInstance().loadById(pei.getId());
    assertEquals("http://localhost/feed", loaded.getExtraInfo().getValue("url"));
    assertEquals("2", loaded.getExtraInfo().getValue("hoursCached"));
    // Only the module is deleted at the end; the test does not delete the extra-info row itself.
    ModuleDbPersister.Default.getInstance().deleteById(m.getId());
  }

  /** A brand of a virtual host, with its course-name enum, through virtual_hosts_cr. */
  @Test
  public void brandingIsSavedAndLoaded() throws Exception
  {
    PortalBranding pb = new PortalBranding();
    pb.setName(unique("brand"));
    pb.setVirtualHost("localhost");
    // An enum constant is saved here, and the load must map the stored value back to the same
    // constant.
    pb.setCourseNameUsage(PortalBranding.CourseNameUsageType.COURSEIDANDNAME);
    PortalBrandingDbPersister.Default.getInstance().persist(pb);

    PortalBranding loaded = PortalBrandingDbLoader.Default.getInstance().loadById(pb.getId());
    assertEquals(pb.getName(), loaded.getName());
    assertEquals(PortalBranding.CourseNameUsageType.COURSEIDANDNAME, loaded.getCourseNameUsage());
    PortalBrandingDbPersister.Default.getInstance().deleteById(pb.getId());
  }

  /** A channel and its items; channel_item_rm deletes an item. */
  @Test
  public void channelAndItemsAreSaved() throws Exception
  {
    Channel c = new Channel();
    c.setTitle(unique("feed"));
    c.setDataUrl("http://localhost/rss");
    c.setUpdateFrequency(1);
    ChannelDbPersister.Default.getInstance().persist(c);

    ChannelItem item = new ChannelItem();
    item.setChannelId(c.getId());
    item.setTitle("First");
    item.setUrl("http://localhost/1");
    ChannelItemDbPersister.Default.getInstance().persist(item);
    // The item gets an id on save, and deleting it must leave its channel, which loadAll still has
    // to return.
    assertTrue(item.getId().isSet());
    ChannelItemDbPersister.Default.getInstance().deleteById(item.getId());

    boolean found = false;
    // loadAll returns every channel, so the loop scans for this one; |= keeps found true once any
    // id matches.
    for (Channel loaded : ChannelDbLoader.Default.getInstance().loadAll())
    {
      found |= loaded.getId().equals(c.getId());
    }
    assertTrue(found);
  }

  /** The layout family of a tab and its default layout (light loads). */
  @Test
  public void defaultLayoutOfATabIsFound() throws Exception
  {
    // nanoTime modulo 1000000000 stays under one billion in size, below the int limit of
    // 2147483647, so the cast never overflows, and the tab id varies from run to run.
    Id tabId = Id.generateId(Tab.DATA_TYPE, (int) (System.nanoTime() % 1000000000));
    LayoutFamily family = new LayoutFamily();
    family.setTabId(tabId);
    family.setLayoutFamilyType(LayoutFamily.Type.LAYOUT_2COL);
    // The family is saved first so that its id exists for the layout that points at it.
    LayoutFamilyDbPersister.Default.getInstance().persist(family);

    Layout layout = new Layout();
    layout.setLayoutFamilyId(family.getId());
    layout.setDefaultInd(true);
    layout.setContentColumn1(50);
    LayoutDbPersister.Default.getInstance().persist(layout);

    assertEquals(LayoutFamily.Type.LAYOUT_2COL, LayoutFamilyDbLoader.Default.getInstance().loadByTabId(tabId).getLayoutFamilyType());
    // The default layout is reached from the tab alone, through its family, and the 50 in content
    // column 1 must come back.
    Layout loaded = LayoutDbLoader.Default.getInstance().loadDefaultByTabId(tabId);
    assertEquals(layout.getId(), loaded.getId());
    assertEquals(50, loaded.getContentColumn1());
  }

  private static Id newTabId() throws Exception
  {
    return Id.generateId(Tab.DATA_TYPE, (int) (System.nanoTime() % 1000000000));
  }

  /** The default layout of a new layout family of the tab. */
  private static Layout defaultLayout(Id tabId) throws Exception
  {
    // Every call makes a new family, so each test that uses it works on its own tab and layout.
    LayoutFamily family = new LayoutFamily();
    family.setTabId(tabId);
    family.setLayoutFamilyType(LayoutFamily.Type.LAYOUT_2COL);
    LayoutFamilyDbPersister.Default.getInstance().persist(family);
    Layout layout = new Layout();
    layout.setLayoutFamilyId(family.getId());
    layout.setDefaultInd(true);
    LayoutDbPersister.Default.getInstance().persist(layout);
    return layout;
  }

  /** A new module placed on the layout (module_layout_cr). */
  private static Module placedModule(Layout layout, int column, int position) throws Exception
  {
    Module m = new Module();
    m.setTitle("Placed");
    m.setExtRef(unique("test.placed."));
    // The module is saved before its place, so m.getId() is set when the ModuleLayout refers to
    // it.
    ModuleDbPersister.Default.getInstance().persist(m);
    ModuleLayout ml = new ModuleLayout();
    ml.setModuleId(m.getId());
    ml.setLayoutId(layout.getId());
    ml.setColumnNumber(column);
    ml.setPosition(position);
    // Column and position are stored as given; the tests later read them back through placeOf.
    ModuleLayoutDbPersister.Default.getInstance().persist(ml);
    return m;
  }

  /** Puts the module into a new module group for everyone ('E'); no persister makes module groups. */
  private static void forEveryone(Module m) throws Exception
  {
    // The group row is inserted with plain JDBC, and its generated key, read from column 1,
    // becomes the ModuleGroup id; the group's ext_ref reuses the module's unique ext ref.
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    ModuleModuleGroup mmg = new ModuleModuleGroup();
    try (PreparedStatement stmt = con.prepareStatement(
        "INSERT INTO module_group (ext_ref, module_group_type) VALUES (?, 'E')", Statement.RETURN_GENERATED_KEYS))
    {
      stmt.setString(1, m.getExtRef());
      stmt.executeUpdate();
      ResultSet keys = stmt.getGeneratedKeys();
      keys.next();
      mmg.setModuleGroupId(Id.generateId(blackboard.portal.data.ModuleGroup.DATA_TYPE, keys.getInt(1)));
    }
    finally
    {
      // The connection goes back to the manager in finally, also when the insert or the key read
      // throws.
      cm.releaseConnection(con);
    }
    mmg.setModuleId(m.getId());
    // The link between module and group is persisted after the connection is released, through the
    // regular persister.
    ModuleModuleGroupDbPersister.Default.getInstance().persist(mmg);
  }

  private static ModuleLayout placeOf(Module m) throws Exception
  {
    List<ModuleLayout> places = ModuleLayoutDbLoader.Default.getInstance().loadByModuleId(m.getId());
    // Returns the first place, or null when the module has none; the tests read null as removed.
    return places.isEmpty() ? null : places.get(0);
  }

  /**
   * The default layout a user's roles see, through get_default_module_layouts (its rows are
   * the call's result set, the cursor OUT parameter stays NULL): a module in no group of the user's
   * roles is left out; a module its layout family requires comes back required.
   */
  @Test
  public void defaultLayoutHoldsTheModulesOfTheUsersRoles() throws Exception
  {
    Id tabId = newTabId();
    Layout layout = defaultLayout(tabId);
    // This module sits in column 1, belongs to the everyone group and is made required for the
    // family; the second module, in column 0, joins no group.
    Module seen = placedModule(layout, 1, 0);
    forEveryone(seen);
    LayoutFamilyRequiredModule required = new LayoutFamilyRequiredModule();
    required.setLayoutFamilyId(layout.getLayoutFamilyId());
    required.setModuleId(seen.getId());
    LayoutFamilyRequiredModuleDbPersister.Default.getInstance().persist(required);
    placedModule(layout, 0, 0);

    Layout loaded = LayoutDbLoader.Default.getInstance()
        .heavyLoadDefaultByTabIdAndUserRoles(tabId, Id.generateId(User.DATA_TYPE, 999999));
    // Column 0 held only the module in no group, so it must come back empty; the first entry of
    // column 1 is the grouped module, flagged required.
    assertEquals(0, loaded.getColumn(0).size());
    assertEquals(seen.getId(), loaded.getColumn(1).get(0).getModuleId());
    assertTrue(loaded.getColumn(1).get(0).getIsRequired());
  }

  /** A user's own layout of a tab starts as a copy of the default layout, module places included. */
  @Test
  public void userTabLayoutCopiesTheDefault() throws Exception
  {
    Id tabId = newTabId();
    Layout layout = defaultLayout(tabId);
    Module m = placedModule(layout, 1, 0);
    forEveryone(m);
    Id userId = Id.generateId(User.DATA_TYPE, 999998);

    // After createUserTabLayout the user's layout must be non-default, in the same family, and
    // hold a place of m in column 1; the loop matches layouts by their external id strings.
    LayoutDbPersister.Default.getInstance().createUserTabLayout(userId, tabId);
    Layout own = LayoutDbLoader.Default.getInstance().loadByUserIdAndTabId(userId, tabId);
    assertFalse(own.getDefaultInd());
    assertEquals(layout.getLayoutFamilyId(), own.getLayoutFamilyId());
    boolean copied = false;
    for (ModuleLayout ml : ModuleLayoutDbLoader.Default.getInstance().loadByModuleId(m.getId()))
    {
      copied |= ml.getLayoutId().toExternalString().equals(own.getId().toExternalString()) && ml.getColumnNumber() == 1;
    }
    assertTrue(copied);

    // dropping the personalized layouts of the family leaves the default alone
    LayoutDbPersister.Default.getInstance().deletePersonalizedByLayoutFamilyId(layout.getLayoutFamilyId());
    // The copied place is gone and only the default layout's place of m remains, so the count is
    // exactly 1.
    assertEquals(1, ModuleLayoutDbLoader.Default.getInstance().loadByModuleId(m.getId()).size());
    try
    {
      // The user's layout itself must be gone too, so this lookup is expected to throw.
      LayoutDbLoader.Default.getInstance().loadByUserIdAndTabId(userId, tabId);
      fail("the user's layout stayed");
    }
    catch (KeyNotFoundException expected)
    {
    }
  }

  /** A module's place reads back the id of its layout. */
  @Test
  public void modulePlaceKeepsItsLayoutId() throws Exception
  {
    Layout layout = defaultLayout(newTabId());
    // placeOf reads the module's only place, which was made on this layout.
    assertEquals(layout.getId(), placeOf(placedModule(layout, 0, 0)).getLayoutId());
  }

  /** A module place is minimized, maximized and removed from its layout, or from its layout family. */
  @Test
  public void moduleLayoutIsMinimizedAndRemoved() throws Exception
  {
    Layout layout = defaultLayout(newTabId());
    // Two modules share column 0 at positions 0 and 1; the first goes through minimize, maximize
    // and delete by layout, the second is removed by family.
    Module m = placedModule(layout, 0, 0);
    Module other = placedModule(layout, 0, 1);
    ModuleLayoutDbPersister persister = ModuleLayoutDbPersister.Default.getInstance();

    persister.minimizeByModuleIdAndLayoutId(m.getId(), layout.getId());
    // The minimized state is checked with loadById on the place id and the maximized state through
    // placeOf; both read the same row.
    assertTrue(ModuleLayoutDbLoader.Default.getInstance().loadById(placeOf(m).getId()).isMinimized());
    persister.maximizeByModuleIdAndLayoutId(m.getId(), layout.getId());
    assertFalse(placeOf(m).isMinimized());
    persister.deleteByModuleIdAndLayoutId(m.getId(), layout.getId());
    assertEquals(null, placeOf(m));
    // The layout belongs to that family, so removing by family id must also remove the place on
    // this layout.
    persister.deleteByModuleIdAndLayoutFamilyId(other.getId(), layout.getLayoutFamilyId());
    assertEquals(null, placeOf(other));
  }

  /**
   * The column order of a layout is saved in one go: a module moves (save_module_layout),
   * a new one is added, and one left out loses its place.
   */
  @Test
  public void columnOrderIsSaved() throws Exception
  {
    Layout layout = defaultLayout(newTabId());
    Module moved = placedModule(layout, 0, 0);
    Module dropped = placedModule(layout, 0, 1);
    Module added = new Module();
    added.setTitle("Added");
    added.setExtRef(unique("test.added."));
    ModuleDbPersister.Default.getInstance().persist(added);

    // The order lists column 0 as [added] and column 1 as [moved]; dropped is not listed.
    ModuleLayoutOrder order = new ModuleLayoutOrder();
    order.setLayoutId(layout.getId());
    order.getColumn(0).add(added.getId());
    order.getColumn(1).add(moved.getId());
    // One persist applies the whole order: moved becomes column 1, position 0; added gets a place
    // in column 0; dropped loses its place, so placeOf returns null.
    ModuleLayoutOrderDbPersister.Default.getInstance().persist(order);

    assertEquals(1, placeOf(moved).getColumnNumber());
    assertEquals(0, placeOf(moved).getPosition());
    assertEquals(0, placeOf(added).getColumnNumber());
    assertEquals(null, placeOf(dropped));
  }

  /** A channel without its data URL is refused before it is saved. */
  @Test(expected = blackboard.data.ValidationException.class)
  public void channelWithoutUrlIsRefused() throws Exception
  {
    Channel c = new Channel();
    c.setTitle("no url");
    // The channel has a title but no data URL; the test passes only if persist throws the
    // ValidationException named in the annotation.
    ChannelDbPersister.Default.getInstance().persist(c);
  }

  /** The stored form of the module settings reads back; an empty column gives no settings. */
  @Test
  public void extraInfoStoredFormReadsBack()
  {
    ExtraInfo info = new ExtraInfo();
    info.setValue("html", "<b>a & b</b>");
    // The value holds tags and an ampersand, characters the stored form must carry through
    // unchanged.
    assertEquals("<b>a & b</b>", ExtraInfo.fromExternalString(info.toExternalString()).getValue("html"));
    assertEquals(null, ExtraInfo.fromExternalString("").getValue("html"));
  }

  /** No licence ships, so the dynamic (enterprise) portal is off. */
  @Test
  public void dynamicPortalNeedsItsLicence()
  {
    assertFalse(PortalConfig.isDynamicPortal());
  }
}
