/*
 * Doc type handlers receive this in their insert, update and delete calls to add documents or
 * remove those matching a term.
 */
package blackboard.platform.fulltextsearch;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.Term;

/**
 * Provides the write operations on an index.
 *
 */

public interface IndexUpdater
{
  public void addDocument(Document doc) throws CorruptIndexException, IOException;
  
  public void deleteDocuments(Term term) throws CorruptIndexException, IOException;
}
