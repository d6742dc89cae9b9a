package blackboard.platform.intl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 *  A resource List Bean is an OO representation of a line from the
 *  *.properties bundle file.  All entries in a properties file are
 *  represented (comment lines as well as key = value strings).
 *  <P>
 *  The BbResourceListBean wraps a viewer-friendly bean that allows both
 *  naming of the comment and/or key-value pair entries in a *.properties
 *  file.  
 *  </P><P>This class is not a Bb system datatype.
 *  The naming conventions for resource bundles should follow the 
 *  java resource bundle format:
 *  <P>resource_xx(_YY)(.properties)
 *  <P> where xx is the language and YY is the optional country, and
 *  <UL>
 *  <LI>resources are located in platform/resources/nls/</LI>
 *  <LI>Internal JSPs should be located in platform/resources/nls/jsp/</LI>
 *  <LI>External JSPs should be located in platform/resources/nls/jsp/external/</LI>
 *  <LI>External Disptach JSPs should be located in platform/resources/nls/jsp/externalDispatch/</LI>
 *  </UL>
 * @see BbResourceBundle
 **/
 
public class BbResourceListBean 
{
  
  Boolean _isComment;
  String _lineListText;   //Line: comment or key-value pair mapping from the bundle file
                          //This is a straight copy from what's in the file.
  String _commentText;    //Comment, if it exists
  String _key;            //Key name, if it exists
  String _referenceText;  //Reference (comparison) text, if exists
  String _editText;       //Edit text
  int _numRows;           //number of display rows -- edit text may exceed 
                          //  a single row of display text

  public BbResourceListBean(String lineListText, BbResourceBundle referenceBundle, BbResourceBundle editBundle)
  { 
    _isComment = false;
    _lineListText = "";
    _commentText = "";
    _key = "";
    _referenceText = "";
    _editText = "";
    _numRows = 1;
    setLineListText(lineListText);
    // Must come after setLineListText, since it parses _lineListText and sets _key, which the text
    // loads below read.
    setIsComment(_lineListText);
    
    //Since the key is used for all property-value pairs we have to do a double-check for
    //  comment lines, because they do not need to do the reference/edit text load
    if(!_isComment)
    {
        setReferenceText(referenceBundle);
        setEditText(editBundle);
    }
  }
  
  public String getCommentText() {return _commentText;}
  
  private void setCommentText(String text) {_commentText = text;}
  
  public String getEditText() {return _editText;}
  
  public void setEditText(BbResourceBundle editBundle) 
  {
	  _editText = (String)editBundle.getString(_key);
	  // One extra row per full 70 characters. Example: 150 characters give 1 + 2 = 3 rows. Rows
	  // only grow, so calling this repeatedly keeps adding to the count.
	  if(_editText.length() > 70)
	  {
		  _numRows = _numRows + (_editText.length() / 70);
	  }
  }
  
  /**
   * Same row rule as the bundle setter; the counts add up across calls.
   */
  public void setEditText(String editText)
  {
	  _editText = editText;
	  if(_editText.length() > 70)
	  {
		  _numRows = _numRows + (_editText.length() / 70);
	  }
  }
  
  public String getKey() {return _key;}
  
  private void setKey(String _key) {this._key = _key;}

  public String getReferenceText() {return _referenceText;}
  
  private void setReferenceText(BbResourceBundle refBundle) 
  {
    // Uses getString, so a missing key shows as the key itself or as the trace-level error text.
    _referenceText = (String)refBundle.getString(_key);
  }
 
  
  public int getNumRows() {return _numRows;}
    
  public boolean isComment() {return _isComment;}
  
  /**
   * A line counts as a key line when KEY_PATTERN is found anywhere in it; group 1 is taken as the
   * key, and any other line, blank ones included, is a comment.
   */
  private void setIsComment(String text)
  {
     Pattern pKey = Pattern.compile(LanguagePackUtil.KEY_PATTERN);
     Matcher mKey = pKey.matcher(text);
     if(mKey.find())
     {
        // line is a key: property_value pair
        setKey(mKey.group(1));
     } 
     else
     {
        // line must be a comment
        _isComment = true; 
        setCommentText(text);
     }
  } 
  
  public void setLineListText(String listText) {_lineListText = listText;}
    
}//end class
