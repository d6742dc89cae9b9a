/*
 * Runs free-text Lucene queries and builds index writers with one shared analyzer: the current
 * user's locale is looked up and passed to LuceneSupport, so queries and written documents are
 * analyzed alike. search parses the text against the default text field, reads the top hits by
 * relevance and collects each hit's stored doc id.
 */
package blackboard.platform.fulltextsearch;

import blackboard.platform.intl.LocaleManagerFactory;

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.store.Directory;

public class ExecuteLuceneSearch
{
  
  /**
   * Runs a query against the specified searcher and extracts the set of doc ids
   * from the resulting document objects.
   * 
   * @param searcher
   * @param text
   * @param docCount
   * @return
   * @throws ParseException
   * @throws IOException
   */
  public static Set<String> search(Searcher searcher, String text, int docCount) throws ParseException, IOException
  {
    Query query = getTextQuery(LuceneSupport.FIELD_DEFAULT_TEXT, text);
    
    // A null filter applies none, and docCount caps how many hits are read.
    TopFieldDocs hits = searcher.search(query, null, docCount, Sort.RELEVANCE);
    
    // A set, so hits that share a doc id collapse into one entry.
    Set<String> matches = new HashSet<String>();
    
    for(ScoreDoc docIndex: hits.scoreDocs)
    {
      Document doc = searcher.doc(docIndex.doc);
      matches.add(doc.get(LuceneSupport.FIELD_NAME_DOC_ID));
    }
    
    return matches;
  }
  
  public static Query getTextQuery(String fieldName, String text) throws ParseException
  {
    QueryParser parser = new QueryParser(fieldName, getAnalyzer());
    
    return parser.parse(text);
  }
  
  public static Analyzer getAnalyzer()
  {
    Locale locale = LocaleManagerFactory.getInstance().getLocale().getLocaleObject();
    
    return LuceneSupport.getInstance().getAnalyzer(locale);
  }
  
  public static IndexWriter getIndexWriter(Directory directory) throws IOException
  {
    // The true argument creates a new index, replacing any existing content in the directory.
    return new IndexWriter(directory, getAnalyzer(), true, IndexWriter.MaxFieldLength.UNLIMITED);
  }
  
}
