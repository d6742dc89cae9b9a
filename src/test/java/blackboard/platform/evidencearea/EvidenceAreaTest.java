/*
 * Runs an evidence area through its manager in one test. A template is persisted, then an area
 * with a text item and a file item is saved and read back. A comment is added and deleted, and the
 * area is copied. Content is checked by position, so the display orders set here decide which
 * index holds which item.
 */
package blackboard.platform.evidencearea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.evidencearea.service.EvidenceAreaManagerEx;
import blackboard.platform.evidencearea.service.EvidenceAreaManagerEx.ArtifactDataContainer;
import blackboard.platform.evidencearea.service.EvidenceAreaManagerExFactory;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerFactory;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaText;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.rubric.common.RubricResultContainer;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An evidence area with text and file content is saved, read back, commented, copied
 * and removed through its manager (the searches stay followed only: EvidenceAreaSearch's ISNULL).
 */
public class EvidenceAreaTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void areaWithContentIsSavedCommentedCopiedAndRemoved() throws Exception
  {
    EvidenceAreaTemplate template = new EvidenceAreaTemplate();
    // The nanoTime suffix gives each run a distinct template title, which the area copies and the
    // first assertion reads back.
    template.setTitle("Artifact " + System.nanoTime());
    EvidenceAreaTemplateManagerFactory.getInstance().persist(template);
    // A User-type id built from the value 1; no user is persisted here, and the id only fills the
    // area's and the comment's user fields.
    Id userId = PersistenceServiceFactory.getInstance().getDbPersistenceManager().generateId(User.DATA_TYPE, 1);

    EvidenceArea ea = new EvidenceArea();
    ea.setEvidenceAreaTemplateId(template.getId());
    ea.setUserId(userId);
    ea.setTitle(template.getTitle());
    EvidenceAreaContent textContent = new EvidenceAreaContent();
    textContent.setType(EvidenceAreaTemplateContent.Type.TEXT);
    // Display order 1 puts the text item at index 0 of getContent's result, and order 2 puts the
    // file item at index 1.
    textContent.setDisplayOrder(1);
    EvidenceAreaText text = new EvidenceAreaText();
    text.setText(new FormattedText("My reflection", FormattedText.Type.HTML));
    textContent.setText(text);
    EvidenceAreaContent fileContent = new EvidenceAreaContent();
    fileContent.setType(EvidenceAreaTemplateContent.Type.FILE);
    fileContent.setDisplayOrder(2);
    File upload = File.createTempFile("evidence", ".txt");
    try (FileWriter w = new FileWriter(upload))
    {
      w.write("work sample");
    }
    // Each container pairs a content item with its files and an id list. The text item has no
    // files, and the file item carries the upload under the name sample.txt, which is read back as
    // the attachment's file name instead of the temp file's name.
    List<ArtifactDataContainer> content = Arrays.asList(
        new ArtifactDataContainer(textContent, new ArrayList<BbFile>(), new ArrayList<Id>()),
        new ArtifactDataContainer(fileContent, Arrays.asList(new BbFile(upload, "sample.txt")), new ArrayList<Id>()));
    EvidenceAreaManagerEx mgr = EvidenceAreaManagerExFactory.getInstance();
    mgr.persist(ea, null, content, Collections.<RubricResultContainer>emptyList(), false);

    assertEquals(template.getTitle(), mgr.loadById(ea.getId()).getTitle());
    List<EvidenceAreaContent> loaded = mgr.getContent(ea.getId());
    // The getText calls unwrap the content's EvidenceAreaText, then its FormattedText, down to the
    // plain string.
    assertEquals("My reflection", loaded.get(0).getText().getText().getText());
    assertEquals("sample.txt", loaded.get(1).getAttachments().get(0).getFileName());

    Comment comment = new Comment();
    comment.setUserId(userId);
    comment.setText(new FormattedText("Well done", FormattedText.Type.PLAIN_TEXT));
    mgr.persistComment(ea.getId(), comment);
    // comment.getId is used after persistComment for deletion, so persisting is what gives the
    // comment its id.
    assertEquals(1, mgr.loadComments(ea.getId()).size());
    mgr.deleteCommentById(comment.getId());
    assertEquals(0, mgr.loadComments(ea.getId()).size());

    // The copy names the original as its parent and carries both content items.
    EvidenceArea copy = mgr.copy(ea);
    assertEquals(ea.getId(), copy.getParentId());
    assertEquals(2, mgr.getContent(copy.getId()).size());

    // Only the original's id is passed, with true, yet the loop below expects both the original
    // and the copy to be gone.
    mgr.deleteById(ea.getId(), true);
    for (Id id : new Id[] { ea.getId(), copy.getId() })
    {
      try
      {
        mgr.loadById(id);
        fail("removed evidence area still loads");
      }
      catch (KeyNotFoundException expected)
      {
      }
    }
  }
}
