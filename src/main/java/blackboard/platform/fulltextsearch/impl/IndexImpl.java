/*
 * Wraps one named Lucene index and its shared IndexSearcher. The directory is a subfolder of the
 * "lucene" folder in the installation data directory, or an empty in-memory index when the static
 * unit-test flag is set. Searches borrow the current searcher through getIndexSearcherRef and must
 * hand it back through releaseIndexSearcherRef in a finally block. When the persistence cache
 * refreshes this index's token, the listener calls retireIndexSearcherRef, so the next search
 * opens a new searcher on the directory. A retired searcher is closed when its last user releases
 * it. The methods that touch the current searcher synchronize on this instance.
 */
package blackboard.platform.fulltextsearch.impl;

import blackboard.persist.BbPersistenceManager;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.fulltextsearch.FullTextSearchException;
import blackboard.platform.fulltextsearch.Index;
import blackboard.platform.fulltextsearch.LuceneSupport;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.LockObtainFailedException;
import org.apache.lucene.store.RAMDirectory;

public class IndexImpl
  implements Index
{
  private final String _name;
  private Directory _indexDirectory;
  private IndexSearcherReference _currentIndexSearcherRef;
  /**
   * Static, so it affects every IndexImpl created afterwards; it must be set before construction
   * because the directory is chosen in the constructor.
   */
  private static boolean runningInUnitTest = false;

  public static void setRunningInUnitTest(boolean runningInUnitTest)
  {
    IndexImpl.runningInUnitTest = runningInUnitTest;
  }

  /**
   * The installation is used only to find the persistence manager that receives the cache
   * listener; any failure while opening the directory or registering is wrapped.
   */
  public IndexImpl(VirtualInstallation vInst, String name) throws FullTextSearchException {
    this._name = name;
    try {
      this._indexDirectory = retrieveIndexDirectory();

      BbPersistenceManager bbpm = BbPersistenceManager.getInstance(vInst);

      bbpm.registerCacheListener(new IndexSearcherCacheListener(this));
    }
    catch (Exception e) {
      throw new FullTextSearchException(e);
    }
  }

  public String getName() {
    return this._name;
  }

  /**
   * Collects up to numResults hits in the order the Sort gives and loads each stored Document. The
   * reference is released in finally even when the search throws; if acquiring failed it is null,
   * which release ignores.
   */
  public List<Document> search(Query query, Filter filter, int numResults, Sort sort)
  {
    IndexSearcherReference indexSearcherRef = null;
    try {
      indexSearcherRef = getIndexSearcherRef();
      IndexSearcher indexSearcher = indexSearcherRef.getIndexSearcher();
      TopFieldDocs docs = indexSearcher.search(query, filter, numResults, sort);

      List documents = new ArrayList();
      for (ScoreDoc scoreDoc : docs.scoreDocs) {
        Document d = indexSearcher.doc(scoreDoc.doc);
        documents.add(d);
      }
      return documents;
    }
    catch (Exception e)
    {
      throw new FullTextSearchException(e);
    } finally {
      releaseIndexSearcherRef(indexSearcherRef);
    }
  }

  public List<Document> search(String query, int numResults)
  {
    try {
      // Terms without an explicit field are searched in "defaultText"; parse errors are wrapped
      // like search errors.
      QueryParser qp = new QueryParser("defaultText", LuceneSupport.getInstance().getAnalyzer(null));
      Query q = qp.parse(query);

      return search(q, numResults);
    }
    catch (Exception e) {
      throw new FullTextSearchException(e);
    }
  }

  /**
   * Same borrow, load and release sequence as the sorted search, with hits in relevance order.
   */
  public List<Document> search(Query query, int numResults)
  {
    IndexSearcherReference indexSearcherRef = null;
    try {
      indexSearcherRef = getIndexSearcherRef();
      IndexSearcher indexSearcher = indexSearcherRef.getIndexSearcher();
      TopDocs topDocs = indexSearcher.search(query, numResults);

      List documents = new ArrayList();
      for (ScoreDoc scoreDoc : topDocs.scoreDocs) {
        Document d = indexSearcher.doc(scoreDoc.doc);
        documents.add(d);
      }
      return documents;
    }
    catch (Exception e)
    {
      throw new FullTextSearchException(e);
    } finally {
      releaseIndexSearcherRef(indexSearcherRef);
    }
  }

  /**
   * Opens a searcher lazily on first use or after retirement; the count is raised before
   * returning, so each caller must release exactly once.
   */
  public synchronized IndexSearcherReference getIndexSearcherRef() {
    if (this._currentIndexSearcherRef == null)
    {
      IndexSearcher is;
      try
      {
        is = new IndexSearcher(this._indexDirectory);
      }
      catch (IOException e) {
        throw new FullTextSearchException(e);
      }

      this._currentIndexSearcherRef = new IndexSearcherReference(is);
    }

    this._currentIndexSearcherRef.incrementUsage();
    return this._currentIndexSearcherRef;
  }

  /**
   * Whether the searcher is retired is decided before the count drops. The current searcher stays
   * open at zero users, and a retired one is closed only at zero. For example, a searcher retired
   * while two searches hold it goes from 2 to 1, stays open, then from 1 to 0 and is closed.
   */
  protected synchronized void releaseIndexSearcherRef(IndexSearcherReference indexSearcherRef)
    throws FullTextSearchException
  {
    if (indexSearcherRef == null) {
      return;
    }
    try
    {
      // A retired searcher is closed once its last user has released it
      boolean searcherNoLongerActive = indexSearcherRef != this._currentIndexSearcherRef;

      indexSearcherRef.decrementUsage();

      if ((searcherNoLongerActive) && (indexSearcherRef.canRelease()))
        indexSearcherRef.getIndexSearcher().close();
    }
    catch (IOException e) {
      throw new FullTextSearchException(e);
    }
  }

  private Directory retrieveIndexDirectory() throws CorruptIndexException, LockObtainFailedException, IOException {
    return retrieveIndexDirectory(false);
  }

  private Directory retrieveIndexDirectory(boolean forceRebuildIndex)
    throws CorruptIndexException, LockObtainFailedException, IOException
  {
    // Checked before any disk access, so each call in test mode returns a new, empty in-memory
    // index.
    if (runningInUnitTest)
    {
      return getRAMDirectory();
    }

    return getPersistentDirectory(forceRebuildIndex);
  }

  protected File getSharedIndexRoot()
  {
    try
    {
      FileSystemService fss = FileSystemServiceFactory.getInstance();

      File rootVIDir = fss.getVIDataDirectory();
      return new File(rootVIDir, "lucene");
    } catch (FileSystemException e) {
      throw new RuntimeBbServiceException(e);
    }
  }

  /**
   * Inside the first branch rebuildIndex is always true: either the caller forced it or the folder
   * was just created. Opening the writer therefore creates an empty index there. An existing
   * folder without force skips that branch and is opened as it is.
   */
  private Directory getPersistentDirectory(boolean forceRebuildIndex)
    throws CorruptIndexException, LockObtainFailedException, IOException
  {
    File sharedIndexRoot = getSharedIndexRoot();
    File thisIndexDir = new File(sharedIndexRoot, this._name);

    if ((!thisIndexDir.exists()) || (forceRebuildIndex))
    {
      boolean rebuildIndex = forceRebuildIndex;

      if (!thisIndexDir.exists()) {
        if (!thisIndexDir.mkdirs()) {
          throw new IOException("Unable to create index dir: " + thisIndexDir);
        }

        rebuildIndex = true;
      }

      FSDirectory fsDir = FSDirectory.getDirectory(thisIndexDir);

      IndexWriter iw = new IndexWriter(fsDir, LuceneSupport.getInstance().getAnalyzer(null), rebuildIndex, IndexWriter.MaxFieldLength.UNLIMITED);

      iw.optimize();
      iw.close();
    }
    else
    {
      // A plain file at the index path is rejected instead of being opened as an index.
      if (!thisIndexDir.isDirectory()) {
        throw new FullTextSearchException("A file is located at a path that  needs to be  a directory: " + thisIndexDir.getAbsolutePath());
      }

    }

    // A fresh Directory is returned; the one opened in the branch is used only by the writer.
    return FSDirectory.getDirectory(thisIndexDir);
  }

  private Directory getRAMDirectory()
    throws CorruptIndexException, LockObtainFailedException, IOException
  {
    RAMDirectory ramDirectory = new RAMDirectory();

    // Writing an empty index gives the in-memory directory a segments file, so an IndexSearcher
    // can open on it before anything is added.
    IndexWriter iw = new IndexWriter(ramDirectory, LuceneSupport.getInstance().getAnalyzer(null), true, IndexWriter.MaxFieldLength.UNLIMITED);

    iw.close();

    return ramDirectory;
  }

  public Directory getIndexDirectory() {
    return this._indexDirectory;
  }

  public boolean isLocked()
  {
    try {
      // Reports the Lucene write lock on this index's directory; I/O errors are wrapped.
      return IndexWriter.isLocked(this._indexDirectory);
    }
    catch (IOException e) {
      throw new FullTextSearchException(e);
    }
  }

  public void recreateIndex() throws FullTextSearchException {
    try {
      // Forcing the rebuild empties the on-disk index. The returned Directory is discarded and
      // _indexDirectory keeps its earlier reference.
      retrieveIndexDirectory(true);
    }
    catch (IOException e) {
      throw new FullTextSearchException(e);
    }
  }

  /**
   * Retired searchers are closed by the last releaseIndexSearcherRef call; one with no users at
   * retirement is closed here.
   */
  public synchronized void retireIndexSearcherRef() {
    IndexSearcherReference retired = this._currentIndexSearcherRef;
    // Clearing the field first makes the next getIndexSearcherRef open a new searcher, and makes
    // releaseIndexSearcherRef treat this one as retired.
    this._currentIndexSearcherRef = null;
    if ((retired != null) && (retired.canRelease())) {
      try {
        retired.getIndexSearcher().close();
      }
      catch (IOException e) {
        throw new FullTextSearchException(e);
      }
    }
  }

  /**
   * True from the first acquire until the next retirement.
   */
  public synchronized boolean isCurrentIndexSearcherSet()
  {
    return this._currentIndexSearcherRef != null;
  }

  public int getDocumentCount() throws Exception
  {
    IndexUpdaterImpl updater = null;
    try {
      // A short-lived updater is opened only to count documents and is closed in finally, even if
      // numDocs throws.
      updater = new IndexUpdaterImpl(this);
      return updater.numDocs();
    } finally {
      if (null != updater)
        updater.close();
    }
  }
}
