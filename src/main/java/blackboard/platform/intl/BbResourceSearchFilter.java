package blackboard.platform.intl;

import blackboard.base.ListFilter;
import blackboard.util.StringUtil;

/**
 *  filter on the given search string
 */
public class BbResourceSearchFilter extends ListFilter {

  // The search string the user supplied to filter the list box lines
  String _searchString = "";

  public BbResourceSearchFilter(String searchString) {
    // A null search string throws NullPointerException here; trimming means surrounding spaces are
    // ignored.
    _searchString = searchString.trim();
  }

  protected boolean passesFilter(Object element)
  {
     // apply search filter if provided
     if(StringUtil.isEmpty(_searchString))
    	 return true;
     //Remove comments
     if(((BbResourceListBean)element).isComment())
    	 return false; 
    	 
     String resourceValue = ((BbResourceListBean)element).getEditText();
     
     // Only the edit text is searched, case-insensitively; keys and reference text are not.
     if(StringUtil.indexOfIgnoreCase(resourceValue, _searchString) > -1)
    	 return true;
     else 
      return false;
  }

}
