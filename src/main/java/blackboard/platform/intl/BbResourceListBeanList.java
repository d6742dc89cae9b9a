package blackboard.platform.intl;

import blackboard.base.FilteringIterator;
import blackboard.base.ListFilter;
import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** 
 *  A resource List Bean List is an OO representation of key-value pair maps
 *  from a properties bundle file.
 *  <P>This class is not a Bb system datatype.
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
 
public class BbResourceListBeanList extends ArrayList<BbResourceListBean>
{
	BbLocale _masterLocale = null;
	BbLocale _editLocale = null;
	BbLocale _referenceLocale = null;
	
  public BbResourceListBeanList()
  {
	  super();
  }

  /**
   * Assumes master locale and default locale for reference.     
   * @param editBundleName
   * @param editLocale
   */
  public BbResourceListBeanList(String editBundleName, String editLocale)
  {
	  // A null reference code goes to getLocale; if that throws BbLocaleNotFoundException, the
	  // master locale is used.
	  this(editBundleName, editLocale, null);
  }
  
  /**
   * @param editBundleName
   * @param editLocaleCode  
   * @param referenceLocaleCode (master locale is used if it cannot be found)
   */
  public BbResourceListBeanList(String editBundleName, String editLocaleCode, String referenceLocaleCode)
  {
	  super();
	  LocaleManager lMgr = LocaleManagerFactory.getInstance();
	  BundleManager bMgr = BundleManagerFactory.getInstance();
	  
	  //Needed to build bbre object set
	  try {
		  _masterLocale = lMgr.getMasterLocale();
	  }
	  catch(Exception e) {
		  // A failure here leaves _masterLocale null, and _masterLocale.getLocale below then
		  // throws NullPointerException.
		  LogServiceFactory.getInstance().logError("Error on getResourceListBeabList:" + e.getMessage());
		  e.printStackTrace();
	  }
	  try {
		  _editLocale = lMgr.getLocale(editLocaleCode);
	  }
	  catch(BbLocaleNotFoundException e) {
		  LogServiceFactory.getInstance().logError("Error on getResourceListBeabList:" + e.getMessage());
		  e.printStackTrace();
	  }
	  try {
		  _referenceLocale = lMgr.getLocale(referenceLocaleCode);
	  }
	  catch(BbLocaleNotFoundException e){
		  // Only a not-found reference falls back to the master locale; other exceptions
		  // propagate.
		  _referenceLocale = _masterLocale;
	  }
	  
	  //Initialize the resource beans needed to build bbre object set
	  BbResourceBundleBean masterBundleBean = new BbResourceBundleBean(editBundleName, _masterLocale.getLocale());
	  BbResourceBundle referenceBundle = bMgr.getBundle(editBundleName, _referenceLocale.getLocale());
	  BbResourceBundle editBundle = bMgr.getBundle(editBundleName, _editLocale.getLocale());
	  
	  //Based on the master BRB, build the BbReosurceListBeans
	  //NOTE! DO NOT TRY TO USE MASTER BRB keySet() to build these! The ORDER OF THE PROPERTIES MUST BE PRESERVED
	  List<String> masterLineList = masterBundleBean.getLineList();
	  // Lines are added in master-file order so that comments stay with the keys they describe.
	  for(String line : masterLineList)
	  {
		  BbResourceListBean listBean = new BbResourceListBean(line, referenceBundle, editBundle);
		  this.add(listBean);
	  }
	  
  }
  

  public BbLocale getEditLocale() { return _editLocale;}
  public void setEditLocale(BbLocale locale) {_editLocale = locale;}

  public BbLocale getMasterLocale() { return _masterLocale;}
  public void setMasterLocale(BbLocale locale) {_masterLocale = locale;}
  
  public BbLocale getReferenceLocale() { return _referenceLocale;}
  public void setReferenceLocale(BbLocale locale) {_referenceLocale = locale;}
  
  /**
   *  Given a properties collection of key-value pair values in the new
   *  editing locale, update the BbResourceListBeanList in its _editText 
   *  property.
   *
   *  @param editProps Properites collection of new locale key-values
   **/
  public void updateEditText(Properties editProps)
  {
	  // This is the filtering Iterator with the NOOP filter, so every element is visited.
	  Iterator iter = this.iterator();
	  while(iter.hasNext())
	  {
		  BbResourceListBean rbl = (BbResourceListBean)iter.next();
		  if(!rbl.isComment())
		  {
			  String resKey = rbl.getKey();
			  // Keys absent from editProps keep their current edit text and row count.
			  if(editProps.containsKey(resKey))
			  {
				  String resProp = editProps.getProperty(resKey);
				  rbl.setEditText(resProp);
			  }
		  }
	  }
  }
//-------------------------------------------------------------------------------------------
    /**
      *  Give me a filtered version of this list.
     *  Note also that each of the returned Iterator classes holds
     *  a reference to it's parent List. While this is important
     *  to the callers, since these list may be long-lived, and
     *  if they are holding them, we are holding a reference to the
     *  List.
     *
     *  @param filter ListFilter object
     *  @return filtered Iterator
     */
    public Iterator getFilteringIterator(ListFilter filter)
    {
        return (new Iterator(super.iterator(), filter));
    }
//-------------------------------------------------------------------------------------------
    public Iterator getFilteringIterator(){
        return (new Iterator(super.iterator(), null));
    }
//-------------------------------------------------------------------------------------------
    /**
     *  Standard Iterator return method. Note also that each of the
     *  returned Iterator classes holds a reference to it's parent List.
     *  While this is important to the callers, since these list may
     *  be long-lived, and if they are holding them, we are holding a
     *  reference to the List.
     *
     * @return standard iterator
     */
    public Iterator iterator()
    {
        // Overridden so even the plain for-each loop returns the filtering Iterator type.
        return (new Iterator(super.iterator(), ListFilter.NOOP));
    }
//-------------------------------------------------------------------------------------------
    /**
      *  Give me a filtered version of this list.
     *  This will iterate over this lists elements, passing each to
     *  the passesFilters(Object) filters, where it may be rejected.
     *  If the element passes the filter, we will add it's reference
     *  to an in-memory List.
     *
     *  @param filter ListFilter object
     *  @return sublist of results
     */
    public BbResourceListBeanList getFilteredSubList(ListFilter filter)
    {
        BbResourceListBeanList sublist;

        try
        {
            // Uses reflection so a subclass gets a sublist of its own type; this needs a public
            // no-argument constructor, or null is returned.
            sublist = (BbResourceListBeanList)(getClass().newInstance());
        } 
        catch(Exception e)
        {
            System.out.println(" ERROR IN getSubList() ");
            e.printStackTrace();
            return null;
        }

        Iterator itr = getFilteringIterator();
        while(itr.hasNext())
        {
            Object next = itr.next();
            // The filter is applied to each element here on its own, not through the iterator.
            if(filter.passesFilters(next)) 
                sublist.add((BbResourceListBean)next);
        }

        return sublist;
    }

  //-------------------------------------------------------------------------------------------
	/*================================Iterator class===================================
	 * The Iterator class is necessary to extend the collection's iterator with 
	 * the filter logic.
	 */
	public static final class Iterator extends FilteringIterator<BbResourceListBean>
	{
	    ListFilter _filter;
	    
	    protected Iterator(java.util.Iterator<BbResourceListBean> itr, ListFilter filter)
	    {
	        super(itr, filter);
	        // Kept in this class as well as in the superclass, where the given filter is applied.
	        _filter = filter;
	    }
	}//end class Iterator

}//end class
