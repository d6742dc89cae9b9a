package blackboard.platform.fulltextsearch;

import static org.junit.Assert.assertEquals;

import blackboard.platform.PlatformTestSupport;
import blackboard.platform.fulltextsearch.impl.IndexImpl;
import blackboard.platform.fulltextsearch.impl.IndexUpdaterImpl;
import blackboard.platform.fulltextsearch.sample.FTSampleObject;
import blackboard.platform.fulltextsearch.sample.impl.FTSampleObjectDAO;
import blackboard.platform.fulltextsearch.sample.impl.FTSampleObjectHandler;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sample doc type: an ft_sample_object row saved through its DAO is indexed by its
 * handler into the handler's index, where a search on a word of its description finds it.
 */
public class FTSampleDocTypeTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void sampleObjectIsIndexedAndFound() throws Exception
  {
    String runKey = "r" + System.nanoTime();
    // A word unique to this run, so a single hit can only be this object.
    String word = "zebra" + System.nanoTime();
    FTSampleObject obj = new FTSampleObject("Sample", "a " + word + " crossing", 3, runKey);
    FTSampleObjectDAO dao = new FTSampleObjectDAO();
    dao.persist(obj);
    assertEquals(1, dao.loadByTestRunKey(runKey).size());

    FTSampleObjectHandler handler = new FTSampleObjectHandler();
    IndexImpl index = (IndexImpl) FullTextSearchServiceFactory.getInstance().getIndex(handler.getIndexName());
    IndexUpdaterImpl updater = new IndexUpdaterImpl(index);
    // The document is indexed straight through the handler, with no queued event.
    handler.doInsert(obj.getId().toExternalString(), updater);
    // The updater is closed before the searcher is retired, so a searcher opened afterwards sees
    // the write.
    updater.close();
    // a searcher opened before the write does not see it (see FullTextSearchServiceTest)
    index.retireIndexSearcherRef();

    assertEquals(1, FullTextSearchServiceFactory.getInstance().getIndex(handler.getIndexName()).search(word, 10).size());
    // The run key limits the delete to the rows saved by this test.
    dao.deleteByTestRunKey(runKey);
    assertEquals(0, dao.loadByTestRunKey(runKey).size());
  }
}
