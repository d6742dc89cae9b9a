/*
 * Writes two users to the XML archive and reads them back, and reads a single user in the 5.x
 * layout. The round trip exports an unsaved user carrying a role, address fields and a registry
 * entry, together with a saved user loaded from the database. It then parses the bytes with the
 * archive loader and compares the fields. Finally it saves the stored user again and counts its
 * rows.
 */
package blackboard.persist.user;

import static org.junit.Assert.assertEquals;

import blackboard.data.registry.Registry;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.XmlContainer;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.xml.XmlUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Users written to the USERS archive and read back by the current loader (a saved user,
 * exported from the user cache, saves again as itself), and a user of the older (5.x) layout read
 * by its own loader.
 */
public class UserXmlArchiveTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void usersRoundTrip() throws Exception
  {
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
    User user = UserDbPersisterTest.newUser("p3-xml");
    // Role, fax, street and a registry entry are set so that the read-back can show each one
    // survives the archive.
    user.setSystemRole(User.SystemRole.COURSE_CREATOR);
    user.setHomeFax("555-0100");
    user.setStreet1("1 Main St");
    Registry registry = new Registry();
    registry.addEntry(new UserRegistryEntry("theme", "dark"));
    user.setRegistry(registry);
    // Removes any p3-xml2 user from an earlier run, so the row count below can be exactly 1.
    UserDbPersisterTest.removeUser("p3-xml2");
    User saved = UserDbPersisterTest.newUser("p3-xml2");
    UserDbPersister.Default.getInstance().persist(saved);
    UserDbLoader loader = UserDbLoader.Default.getInstance();

    Document doc = XmlUtil.buildDocument();
    // persistList returns one node holding both users in list order, and it becomes the document
    // root; the loader gives them back in the same order.
    doc.appendChild(((UserXmlPersister) pm.getPersister(UserXmlPersister.TYPE))
        .persistList(Arrays.asList(user, loader.loadById(saved.getId())), doc));
    // The document is serialized to UTF-8 bytes so that the loader can read it as a stream.
    byte[] xml = XmlUtil.createStringFromDoc(doc).getBytes(StandardCharsets.UTF_8);

    List<User> read = ((UserXmlLoader) pm.getLoader(UserXmlLoader.TYPE)).loadList(new ByteArrayInputStream(xml));
    assertEquals(2, read.size());
    User first = read.get(0);
    assertEquals("p3-xml", first.getUserName());
    assertEquals("Ada", first.getGivenName());
    assertEquals(User.SystemRole.COURSE_CREATOR, first.getSystemRole());
    assertEquals("555-0100", first.getHomeFax());
    assertEquals("1 Main St", first.getStreet1());
    assertEquals("dark", first.getRegistry().getValue("theme"));
    assertEquals("p3-xml2", read.get(1).getUserName());

    // Reloaded after the export; saving it must update the existing row rather than add one.
    User again = loader.loadById(saved.getId());
    again.setFamilyName("Saved again");
    UserDbPersister.Default.getInstance().persist(again);
    // Counts users rows whose user_id equals the name; 1 means the export and the second save left
    // no duplicate.
    assertEquals(1, PlatformTestSupport.count("SELECT COUNT(*) FROM users WHERE user_id = ?", "p3-xml2"));
    assertEquals("Saved again", loader.loadById(saved.getId()).getFamilyName());
  }

  @Test
  public void olderLayoutReadByItsLoader() throws Exception
  {
    String xml = "<USER><LOGINID value=\"old-user\"/><PASSPHRASE value=\"secret\"/>"
                 + "<NAMES><GIVEN value=\"Grace\"/></NAMES><SEX value=\"female\"/>"
                 + "<BUSINESS><EMAIL value=\"grace@example.org\"/><CODE value=\"12345\"/></BUSINESS></USER>";
    // The 5.x archive version is requested explicitly, so the loader reads the older element
    // layout.
    UserXmlLoader loader = (UserXmlLoader) PersistenceServiceFactory.getInstance().getXmlPersistenceManager()
        .getLoader(UserXmlLoader.TYPE, XmlContainer.BB5X_APPVERSION);
    // The asserts map LOGINID to user name, PASSPHRASE to password, NAMES/GIVEN to given name, SEX
    // to gender, and BUSINESS/EMAIL and CODE to e-mail and zip code.
    User user = loader.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    assertEquals("old-user", user.getUserName());
    assertEquals("secret", user.getPassword());
    assertEquals("Grace", user.getGivenName());
    assertEquals(User.Gender.FEMALE, user.getGender());
    assertEquals("grace@example.org", user.getEmailAddress());
    assertEquals("12345", user.getZipCode());
  }
}
