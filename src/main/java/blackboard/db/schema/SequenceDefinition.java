package blackboard.db.schema;

import blackboard.util.StringUtil;

import org.w3c.dom.Element;

/**
 * A Sequence definition object that is parsed from the definition XML.
 *
 */
public class SequenceDefinition
{
  private String _sequenceName = null;
  private String _sequenceCache = null;


  /**
   * The constructor.
   *
   * @param sequenceName
   * @param sequenceCache
   */
  public SequenceDefinition(
      String sequenceName, String sequenceCache)
  {
    _sequenceName = sequenceName;
    _sequenceCache = sequenceCache;
  } // END of SequenceDefinition(String sequenceName, String sequenceCache)




  /**
   * Returns the sequence cache, or NULL if not set.
   *
   * @return
   */
  public String getSequenceCache() {
    return _sequenceCache;
  }



  /**
   * Returns the sequence name.
   *
   * @return
   */
  public String getSequenceName() {
    return _sequenceName;
  } // END of getSequenceName()


  /**
   * Returns a sequence name for a column.
   *
   * @param colDef
   * @param tableName
   * @param isIdentity
   * @return
   */
  static public String getSequenceNameFor(Element colDef, String tableName, boolean isIdentity) {
    // By default the sequence is the table name concatenated with _seq.
    String sequence = tableName + "_seq";

    // If the column is identity, we go to the column and read the name of the sequence, if it is different then the default.
    if (isIdentity) {
      // A null element, or one without the attribute, keeps the default name, e.g. table "users"
      // gives "users_seq".
      if (null != colDef && colDef.hasAttribute("sequence")) {
        sequence = colDef.getAttribute("sequence");
        if (StringUtil.isEmpty(sequence)) {
          sequence = null;
        }
      }
    }
    return sequence;
  } // END of getSequenceNameFor(Element colDef, String tableName, boolean isIdentity)




} // END of class
