/*
 * Wraps one Lucene IndexWriter over an IndexImpl's directory and records whether uncommitted adds
 * or deletes exist, so IndexUpdateTask can commit and refresh only the indexes that changed. The
 * writer is opened in the constructor and used until close.
 */
package blackboard.platform.fulltextsearch.impl;

import blackboard.platform.fulltextsearch.FullTextSearchException;
import blackboard.platform.fulltextsearch.IndexUpdater;
import blackboard.platform.fulltextsearch.LuceneSupport;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.LockObtainFailedException;

/**
 * Concrete implementation of <code>IndexUpdater</code> that delegates Lucene operations to <code>IndexWriter</code>
 */
public class IndexUpdaterImpl implements IndexUpdater
{
  private final IndexImpl _indexImpl;
  private final IndexWriter _indexWriter;
  private boolean _hasUpdated = false;
  
  public IndexUpdaterImpl(IndexImpl indexImpl) throws CorruptIndexException, 
      LockObtainFailedException, IOException
  {
    _indexImpl = indexImpl;
    Directory directory = indexImpl.getIndexDirectory();

    
    // Refuses to open a writer when a write lock already sits in the directory, raising a
    // FullTextSearchException whose message names the index.
    if(IndexWriter.isLocked(directory)){
      String errMsg = "The index '" + indexImpl.getName() + 
          "' is locked. If you get this repeatedly, please Shutdown the " +
              "application completely, go to your .../content/vi/.../lucene subdirectory, " + 
              "and find all the write.lock files in all subdirectories under that point " + 
              "and delete them.  ONLY do this while the application is fully shut down.";      
      
      throw new FullTextSearchException(errMsg);      
    }
    
    // The field length is unlimited, so long fields are indexed in full rather than truncated.
    _indexWriter = new IndexWriter(directory, LuceneSupport.getInstance().getAnalyzer(null), 
                  IndexWriter.MaxFieldLength.UNLIMITED);    
  }
  
  public void rollback() throws IOException
  {
    _indexWriter.rollback();
    _hasUpdated = false;
  }
  
  public void close() throws CorruptIndexException, IOException
  {
    _indexWriter.close();
    _hasUpdated = false;
  }
  
  public void optimize()throws CorruptIndexException,
  IOException
  {
    _indexWriter.optimize();
  }
  
  public int numDocs() throws IOException
  {
    return _indexWriter.numDocs();
  }
  
  public void commit() throws CorruptIndexException, IOException
  {
    _indexWriter.commit();
    // Commit, rollback and close all clear the flag, since none of them leaves pending changes for
    // hasUpdate to report.
    _hasUpdated = false;
  }
  
  public void addDocument(Document doc) throws CorruptIndexException,
      IOException
  {    
    // The flag is set before the writer call, so it is true even if addDocument throws.
    _hasUpdated = true;
    _indexWriter.addDocument(doc);
  }
  
  public void deleteDocuments(Term term) throws CorruptIndexException,
      IOException
  {
    _hasUpdated = true;
    _indexWriter.deleteDocuments(term);
  }
  
  public IndexImpl getIndexImpl()
  {
    return _indexImpl;
  }
  
  public boolean hasUpdate(){
    return _hasUpdated;
  }
}
