package blackboard.platform.fulltextsearch;

import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;

/**
 * A named, searchable index returning matching Lucene documents.
 */
public interface Index
{
  /**
   * Returns the index's name.
   */
  public String getName();
  
  /**
   * Runs a query against this index.
   * @param queryText
   * @param maxResults
   */
  public List<Document> search(String queryText, int maxResults);

  /**
   * Runs a query against this index.
   * @param query
   * @param maxResults
   */
  public List<Document> search(Query query, int maxResults);
  
  /**
   * Runs a query against this index.
   * @param query
   * @param filter
   * @param maxDocs
   * @param sort
   */
  public List<Document> search(Query query, Filter filter, int maxDocs, Sort sort);
  
  /**
   * Number of documents in the index; any failure is thrown as a plain Exception.
   */
  public int getDocumentCount() throws Exception;
}
