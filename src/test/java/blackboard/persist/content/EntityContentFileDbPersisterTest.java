/*
 * Saves one file for a generated content id, then reads it back by entity and by content-system id
 * with link type, and deletes it by entity. The content-system id is unique per run, so a lookup
 * count of 1 means only this file matched.
 */
package blackboard.persist.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.content.Content;
import blackboard.data.content.EntityContentFile;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A file of an entity is stored as a file row and a link row (entity_contents_files), found
 * by its entity and by its content-system id and link type, and removed with its entity.
 */
public class EntityContentFileDbPersisterTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void entityFileIsFoundByEntityAndRemovedWithIt() throws Exception
  {
    // 100000 plus nanoTime modulo 90000 gives an id in 100000 to 189999, so earlier runs' files
    // are unlikely to share the entity.
    Id entityId = Id.generateId(Content.DATA_TYPE, 100000 + (int) (System.nanoTime() % 90000));
    String xythosId = "p4-x-" + System.nanoTime();
    EntityContentFile file = new EntityContentFile();
    file.setEntityId(entityId);
    file.setName("syllabus.pdf");
    file.setLinkName("syllabus.pdf");
    file.setSize(2048L);
    file.setXythosId(xythosId);
    file.setLinkType("EMBED");
    EntityContentFileDbPersister.Default.getInstance().persist(file);

    EntityContentFileDbLoader loader = EntityContentFileDbLoader.Default.getInstance();
    List<EntityContentFile> files = loader.loadByEntityId(entityId);
    assertEquals(1, files.size());
    assertEquals("syllabus.pdf", files.get(0).getName());
    assertEquals(entityId, files.get(0).getEntityId());
    assertEquals(1, loader.loadByXythosIdLinkType(xythosId, "EMBED").size());
    // The same content-system id with another link type finds nothing, so the link type narrows
    // the lookup rather than being ignored.
    assertEquals(0, loader.loadByXythosIdLinkType(xythosId, "LINK").size());

    // Deleting by entity leaves an empty list for the loader, not null, which the isEmpty check
    // depends on.
    EntityContentFileDbPersister.Default.getInstance().deleteByEntityId(entityId);
    assertTrue(loader.loadByEntityId(entityId).isEmpty());
  }
}
