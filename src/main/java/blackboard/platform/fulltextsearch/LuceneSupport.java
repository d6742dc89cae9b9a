package blackboard.platform.fulltextsearch;

import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

public class LuceneSupport
{
  /**
   * Field holding the doc type.
   */
  public static final String FIELD_NAME_DOC_TYPE = "docType";  

  /**
   * Field holding the doc id.
   */
  public static final String FIELD_NAME_DOC_ID = "docId";

  /**
   * Store the doc type and doc id as a single field.  This will make it handy
   * to perform a single search based on the two values.
   */
  public static final String FIELD_NAME_DOC_COMPOSITE_ID = "docCompositeId";

  /**
   * Default text field name.
   */
  public static final String FIELD_DEFAULT_TEXT = "defaultText";

  /**
   * Lock id for the index processor.
   */
  public static final String INDEX_LOCK_ID = "bb.fulltextsearch.indexprocessor";

  /*
   * Returns the shared LuceneSupport instance.
   */
  public static LuceneSupport getInstance()
  {
    // The instance holds no state, so sharing it between threads needs no locking.
    return INSTANCE;
  }

  /*
   * The shared instance.
   */
  private static final LuceneSupport INSTANCE = new LuceneSupport();

  /**
   * Returns the analyzer used for the given locale.
   * Currently the English Snowball analyzer is returned for every locale.
   * 
   * @param locale
   * the locale for which an analyzer is requested
   *
   * @return
   *  the analyzer to use for index and query processing
   */
  public Analyzer getAnalyzer(Locale locale)
  {
    // The locale argument is ignored: every locale gets a new English Snowball analyzer on each
    // call.
    return new SnowballAnalyzer("English");
  }
  
  /**
   * Creates a base document, which is then augmented by specific doc type handlers.
   * The base document includes the docType, docId and the docCompositeId.
   * 
   * @param docType
   * @param id
   */
  public Document createBaseDocument(String docType, String id)
  {
    Document doc = new Document();
    
    // Add the doc's id, type and composite id
    doc.add(new Field(LuceneSupport.FIELD_NAME_DOC_ID, id, Field.Store.YES, Field.Index.NOT_ANALYZED));
    // The id, type and composite id are indexed unanalyzed, so they only match exact values and
    // can be used as delete or lookup terms.
    doc.add(new Field(LuceneSupport.FIELD_NAME_DOC_TYPE, docType, Field.Store.YES, Field.Index.NOT_ANALYZED));
    String compositeId = getCompositeId(docType, id);
    doc.add(new Field(LuceneSupport.FIELD_NAME_DOC_COMPOSITE_ID, compositeId, Field.Store.YES, Field.Index.NOT_ANALYZED));
    
    return doc;
  }

  /** 
   * Add a given string of text to a given Lucene document as the analyzed, unstored default text field.
   * 
   * @param doc 
   * @param text
   */
  public void addDefaultTextToDocument(Document doc, String text)
  {
    // The text is analyzed for search but not stored, so it cannot be read back from hits.
    doc.add(new Field(LuceneSupport.FIELD_DEFAULT_TEXT, text, Field.Store.NO, Field.Index.ANALYZED));
  }
  
  /**
   * Returns the composite id for a given doc type and id (docType:id)
   * 
   * @param docType
   * @param id
   */
  public String getCompositeId(String docType, String id)
  {
    // For example, type "course" with id "_12_1" gives "course:_12_1".
    return docType + ":" + id;
  }

  
  /**
   * Tweak the input string so that range queries that span words
   * are parsed correctly.  We do this by converting to uppercase the 
   * "to" found inside the range so that it is interpreted as the 
   * internal keyword and not a term.
   * @param freeFormTextList
   * The texts to combine, each as a required clause
   * @param supportRange
   * true, if range queries should be supported for text fields
   * @param supportFields
   * true, if fielded queries should be supported for text fields
   * 
   * @return
   * the combined text query
   */
  public String getFreeFormTextSearchString(List<String> freeFormTextList,
                                             boolean supportRange,
                                             boolean supportFields) {
      
    // A null or empty list returns null rather than an empty string.
    if (freeFormTextList == null || freeFormTextList.size() == 0)
      return null;
      
    StringBuilder combinedText = new StringBuilder();
    for (String t : freeFormTextList) {
      
      //Only process if range queries are disabled
      if (!supportRange) {
        // Without range support every bracket and brace becomes a space, so no range syntax
        // reaches the parser.
        t = StringUtil.replace(t, "{", " ");
        t = StringUtil.replace(t, "}", " ");
        t = StringUtil.replace(t, "[", " ");
        t = StringUtil.replace(t, "]", " ");
      } else {
        // Only look for the range markers
        boolean hasRange = t.indexOf('[') != -1 || t.indexOf('{') != -1;
        
        // Only a lowercase " to " with spaces on both sides is rewritten, and on every occurrence
        // in the text, not only inside the brackets.
        if (hasRange) {
          //Convert all instances of to to TO
          t = StringUtil.replace(t, " to ", " TO ");
        }
      }

      if (!supportFields) {
        // Quote unquoted field tokens so they are searched as plain text
        int colon = t.indexOf(':');
        if (colon != -1) {
          // Standardize the quote char so we can compute whether or not
          // a colon is enclosed by quotes or not.
          t = t.replaceAll("(?<![\\p{L}\\p{N}])'|'(?![\\p{L}\\p{N}])", "\"");
          int newi = 0;
          List<Integer> unquotedColons = new ArrayList<Integer>();
          boolean inQuote = false;
          for (char c : t.toCharArray()) {
            if (c == '\"')
            {
              if (inQuote)
              {
                // Found an end quote
                inQuote = false;
              }
              else
              {
                // Found an open quote
                inQuote = true;
              }
            } else if (c == ':' && !inQuote)
            {
              // We found a colon that wasn't in a quote. Store it.
              unquotedColons.add(newi);
            }
            // The index advances for every character, so stored positions match the offsets of t.
            newi++;
          }
          // Process from the end so earlier positions stay valid
          for (int i=unquotedColons.size(); i>0; i--) {
            colon = unquotedColons.get(i-1);
            // The last space found before an unquoted colon is where a field query would start
            int lastSpace = t.lastIndexOf(' ',colon);
            // The next space is the possible last character in a query
            int nextSpace = t.indexOf(' ', colon);
            // No space after the colon: quote up to the end of the text
            if (nextSpace == -1) {
              nextSpace = t.length();
            }
            // With no space before the colon, lastSpace is -1 and quoting starts at 0; e.g.
            // "title:foo bar" becomes "\"title:foo\" bar".
            t = t.substring(0,lastSpace+1) + "\"" + t.substring(lastSpace+1,nextSpace) + "\"" + t.substring(nextSpace);
          }
        }
      }

      // Each text becomes a required group, so every list entry must match; e.g. ["a", "b"] gives
      // "+(a) +(b) ".
      combinedText.append("+(" + t + ") ");
    }
    return combinedText.toString();
  }

}
