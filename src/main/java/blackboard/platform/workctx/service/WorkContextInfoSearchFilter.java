package blackboard.platform.workctx.service;

import java.util.Comparator;

/** 
 *
 * WorkContextInfoSearchFilter object stores information about particular search operation
 */

public interface WorkContextInfoSearchFilter {
	
	/**
	 * Determines if user has view entitlement for this filter. 
	 * @return boolean true if user has view permission
	 */
	public boolean hasViewEntitlement();

	/**
	 * Returns work context type
	 * @return String context type
	 */
	public String getEntityType();
	
	/**
	 * Returns display label
	 * @return String localizable display label
	 */
	public String getDisplayLabel();
	
	/**
	 * Returns key under which this filter is stored in the filter map
	 * @return key String
	 */
	public String getFilterKey();
	
	/**
	 * Returns order index for this filter
	 * @return order index
	 */
	public int getOrderIndex();
	
	/**
	 * Comparator used to sort work context info filters
	 */
	public static class FilterOrderComparator implements Comparator<WorkContextInfoSearchFilter> {

		/**
	     * Compare two filters by their order index.
	     * @param firstObj - First filter
	     * @param secondObj - Second filter
	     * @return -1, 0 or 1 as the order index of firstObj is less than, equal to or greater than that of secondObj
	     * @throws ClassCastException - If first or second filter object is not instance of WorkContextInfoSearchFilter interface
	     */
		@Override
		public int compare(WorkContextInfoSearchFilter firstObj, WorkContextInfoSearchFilter secondObj) throws ClassCastException {
			// Explicit comparisons avoid the overflow a subtraction of two order indexes could
			// cause when the values lie far apart.
			if (firstObj.getOrderIndex() < secondObj.getOrderIndex()) {
				return -1;
			} else if (firstObj.getOrderIndex() > secondObj.getOrderIndex()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

}
