package blackboard.platform.intl;

import blackboard.base.ListFilter;

/**
 *  filter the comment lines from the list
 */
public class BbResourceCommentFilter extends ListFilter {

  /**
   * Set only in the constructor; when false every element passes.
   */
  boolean _hideComments = false;

  public BbResourceCommentFilter(boolean hide) {
    _hideComments = hide;
  }

  /**
   * Elements must be BbResourceListBean or the cast throws ClassCastException.
   */
  protected boolean passesFilter(Object element)
  {
     // hide comment lines
     if(_hideComments && 
        ((BbResourceListBean)element).isComment()) {
        return false;
     } else 
      return true;
  }

}
