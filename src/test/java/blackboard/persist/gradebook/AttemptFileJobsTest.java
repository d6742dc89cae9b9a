package blackboard.persist.gradebook;

import static org.junit.Assert.assertEquals;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DefaultPersistenceContext;
import blackboard.persist.Id;
import blackboard.persist.gradebook.ext.AttemptFileDbLoader;
import blackboard.persist.gradebook.ext.AttemptFileDbPersister;
import blackboard.persist.gradebook.ext.AttemptFileXmlLoader;
import blackboard.persist.gradebook.ext.AttemptFileXmlPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.xml.XmlUtil;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The old gradebook's attempt files: a student's file stored with its
 * join row, loaded by attempt and type, written to and read from archive XML, and deleted.
 */
public class AttemptFileJobsTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void studentFileStoredArchivedAndDeleted() throws Exception
  {
    // The key is the base plus seconds modulo 800000, so 4000000 to 4799999; at 1000000123 s it is
    // 4000123. A fresh key keeps files left by other runs out of the count of 1.
    Id attemptId = Id.generateId(Attempt.DATA_TYPE, 4000000 + (int) (System.currentTimeMillis() / 1000 % 800000));
    AttemptFile file = new AttemptFile();
    file.setAttemptId(attemptId);
    file.setFileType(AttemptFile.FileType.STUDENT);
    file.setName("essay.txt");
    file.setLinkName("My essay");
    file.setSize(120);
    AttemptFileDbPersister.Default.getInstance().persist(file);

    List<AttemptFile> loaded = AttemptFileDbLoader.Default.getInstance().loadByAttemptIdAndFileType(attemptId, AttemptFile.FileType.STUDENT);
    assertEquals(1, loaded.size());
    assertEquals("My essay", loaded.get(0).getLinkName());

    // an archive writes ids through a persistence context, as course archives do
    BbPersistenceManager xmlPm = BbPersistenceManager.getInstance(
        PersistenceServiceFactory.getInstance().getXmlPersistenceManager().getContainer(), new DefaultPersistenceContext());
    Document doc = XmlUtil.buildDocument();
    // The list element becomes the root, so the whole document is turned into text and parsed back
    // from bytes as a stream.
    doc.appendChild(((AttemptFileXmlPersister) xmlPm.getPersister(AttemptFileXmlPersister.TYPE)).persistList(loaded, doc));
    byte[] xml = XmlUtil.createStringFromDoc(doc).getBytes("UTF-8");
    AttemptFile read = ((AttemptFileXmlLoader) xmlPm.getLoader(AttemptFileXmlLoader.TYPE)).loadList(new ByteArrayInputStream(xml)).get(0);
    assertEquals("essay.txt", read.getName());
    assertEquals(AttemptFile.FileType.STUDENT, read.getFileType());

    AttemptFileDbPersister.Default.getInstance().deleteById(file.getId());
    // This loads by attempt alone, without the type filter, so the one file made here must have
    // been the only row for this attempt.
    assertEquals(Collections.emptyList(), AttemptFileDbLoader.Default.getInstance().loadByAttemptId(attemptId));
  }
}
