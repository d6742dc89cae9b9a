package blackboard.platform.workctx.service;

import blackboard.data.user.User;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.workctx.WorkContextInfoDef;
import blackboard.platform.workctx.service.impl.WorkContextInfoDbMapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Search building object for use in loadBySearch()
 * 
 */
public final class WorkContextInfoSearch {

    /**
     * Aliases keep the view's columns apart from the joined membership table in the generated SQL.
     */
    private static final String WORK_CTX_INFO_VIEW_ALIAS = "i";
    private static final String WORK_CONTEXT_MEMBERSHIP_ALIAS = "m";

    private final SimpleJoinQuery _query;
    private final List<WorkContextInfoSearchFilter> _ownerTypeFilters;
    private final WorkContextInfoSearchFilter _currentFilter;
    private final DbObjectMap _workContextMembershipDbMap;
    private boolean _hasMembershipJoinBeenCreated;
    private final User _user;
    private final String _membershipUserIdAttribute;
    private final String _membershipWorkContextIdAttribute;

    private WorkContextInfoSearch(final DbObjectMap workContextMembershipDbMap,
    							  final List<WorkContextInfoSearchFilter> ownerTypeFilters,
    							  final WorkContextInfoSearchFilter currentFilter,
    							  final String membershipUserIdAttribute,
    							  final String membershipWorkContextIdAttribute) {
        _workContextMembershipDbMap = workContextMembershipDbMap;
        _ownerTypeFilters = ownerTypeFilters;
        _currentFilter = currentFilter;
        _hasMembershipJoinBeenCreated = false;
        // The user is captured once from the current request context at construction, so an
        // instance must not be reused across users.
        _user = ContextManagerFactory.getInstance().getContext().getUser();
        _membershipUserIdAttribute = membershipUserIdAttribute;
        _membershipWorkContextIdAttribute = membershipWorkContextIdAttribute;
        // Built last because createQuery reads the fields set above.
        _query = createQuery();
    }

    /**
     * Create a new instance of <code>WorkContextInfoSearch</code> object
     */
    public static WorkContextInfoSearch getNewInstance(final DbObjectMap workContextMembershipDbMap,
    												   final List<WorkContextInfoSearchFilter> ownerTypeFilters,
    												   final WorkContextInfoSearchFilter currentFilter,
													   final String membershipUserIdAttribute,
    												   final String membershipWorkContextIdAttribute) {
        return new WorkContextInfoSearch(workContextMembershipDbMap, ownerTypeFilters, currentFilter, membershipUserIdAttribute, membershipWorkContextIdAttribute);
    }

    /**
     * Providing SelectQuery for use by the DbLoader
     */
    public SelectQuery getQuery() {
        return _query;
    }
    
    /**
     * Creates the base query over the work context info view with the owner type filters applied.
     * @return the created query
     */
    private SimpleJoinQuery createQuery() {
    	//query for WorkContextInfo view db map, providing alias
    	SimpleJoinQuery query = new SimpleJoinQuery(WorkContextInfoDbMapFactory.getMap(),
    													WORK_CTX_INFO_VIEW_ALIAS);

        //single object, no paging
        query.setSingleObject(true);
        
        // A given current filter overrides the full owner-type list, narrowing the search to that
        // single owner type.
        List<WorkContextInfoSearchFilter> filters = null;

        //if this is a single-filter query...
        if (null != _currentFilter) {
        	filters = new ArrayList<WorkContextInfoSearchFilter>();
        	filters.add(_currentFilter);
        } else {
        	filters = _ownerTypeFilters;
        }
        addOwnerTypeFilters(query, filters);
        
        return query;
    }
    
    /**
     * Adds a search parameter to the search.
     * @param key - The key
     * @param value - The value of the search.
     * @param op - The search operator
     */
    public void addSearchParameter(final SearchKey key, final Object value, final SearchOperator op) {
    	SearchKey searchKey = key;
    	Object searchValue = value;
    	SearchOperator searchOperator = op;
    	
        Criteria c = _query.getCriteria();
        // Parameters are ANDed onto the criteria that already hold the owner-type restriction, so
        // they can only narrow it.
        c.add(searchOperator.buildCriteria(c, searchKey.getAttributeKey(), new Object[] { searchValue }));
    }
    
    /**
     * Method which add criterion for outer join query to return work context info records
     * filtered by owner type.
     * 
     * @param query SimpleJoinQuery
     * @param filters List<WorkContextInfoSearchFilter>
     */
    private void addOwnerTypeFilters(SimpleJoinQuery query, List<WorkContextInfoSearchFilter> filters) {
    	
    	// With no filters no restriction is added and every work context info row is returned.
    	if ((null == filters) || (filters.isEmpty())) {
        	return;
        }
        
        SimpleJoinQuery.Join memberJoin = null;
        Criterion ORCriterion = null;
    	
        for (WorkContextInfoSearchFilter filter : filters) {
        	
        	//if user has view entitlement for this filter
        	if (filter.hasViewEntitlement()) {
        		
        		Criteria c = query.getCriteria();
        		
        				// Owner types the user may view are allowed outright, with no membership
        				// or public check.
        				if (null == ORCriterion) {  
		    	    		//filtering by owner type - search for context's owner type
		    				ORCriterion = c.equal(WorkContextInfoDef.OWNER_TYPE, filter.getEntityType());
		    			} else {
		    				ORCriterion = c.or(c.equal(WorkContextInfoDef.OWNER_TYPE, filter.getEntityType()),
		    								   ORCriterion);
		    			}
				
        	} else {	// user does not have view entitlement
        		
		    	//user must be a member or the context must be public
        		
        		//set outer join with membership only once
        		if (!_hasMembershipJoinBeenCreated) {
		    	    // Left outer so non-members still appear in the results as null membership
		    	    // rows, which the public branch can still admit.
		    	    memberJoin = query.addJoin(SimpleJoinQuery.JoinType.LeftOuter,
											   _workContextMembershipDbMap,
					                           WORK_CONTEXT_MEMBERSHIP_ALIAS,
					                           _membershipWorkContextIdAttribute,
					                           "id",
					                           false);
		    	    Criteria m = memberJoin.getCriteria();
		    	    CriterionBuilder mb = m.createBuilder(WORK_CONTEXT_MEMBERSHIP_ALIAS);
		    	    // Putting the user match in the join condition, not in the WHERE, keeps rows
		    	    // that have no membership for this user.
		    	    Criterion m1 = mb.equal(_membershipUserIdAttribute, _user.getId());
		    	    m.add(m1);
		    	    // Set only after the join exists; the field is per instance, so it allows one
		    	    // join per search.
		    	    _hasMembershipJoinBeenCreated = true;
        		}
        		
	    	    Criteria c = query.getCriteria();
	    	    
	    	    Criterion c1 = c.createBuilder(WORK_CTX_INFO_VIEW_ALIAS).equal(WorkContextInfoDef.OWNER_TYPE,
	    	    															   filter.getEntityType());
	    	    // A non-null membership user id means the join found this user as a member.
	    	    Criterion c2 = c.createBuilder(WORK_CONTEXT_MEMBERSHIP_ALIAS).isNotNull(_membershipUserIdAttribute);
	    	    
	    	    Criterion isPublic = c.createBuilder(WORK_CTX_INFO_VIEW_ALIAS).equal(WorkContextInfoDef.IS_PUBLIC, Boolean.valueOf(true));
	    	    Criterion isPublicAndOwnerType = c.and(isPublic, c1);
	    	    
	    	    Criterion ownerTypeAndMember = c.and(c1, c2);
	    	    
	    	    if (null == ORCriterion) {  
	    			ORCriterion = c.or(ownerTypeAndMember, isPublicAndOwnerType);
	    	    } else {
	    			// Each filter adds one OR branch: (type and member) or (type and public). For
	    			// filters A viewable and B not, the result is (B and member) or (B and public)
	    			// or A.
	    			ORCriterion = c.or(c.or(ownerTypeAndMember, isPublicAndOwnerType),ORCriterion);
	    	    }
        	}
        }
        
        // Runs only after the loop, once every filter has added its OR branch.
        query.getCriteria().add(ORCriterion);
    }

    /**
     * Valid search keys for the advanced search panel.
     */
    public enum SearchKey 
    {
    	/**
    	 * The constant Id searches on batchUid, not on the primary key.
    	 */
    	Id ("batchUid"),
        Name ("title"),
        Description ("description"),
        Type ("ownerType");

        private String _attributeKey;

        /**
         * enum constructor.
         * @param attributeKey - The String representation of the key.
         */
        private SearchKey(String attributeKey)
        {
            if (attributeKey == null)
            {
                // Guard checked during enum class initialisation, which would fail the whole enum.
                throw new IllegalArgumentException();
            }
            _attributeKey = attributeKey;
        }

        /**
         * @return the name of the key.
         */
        public String getName()
        {
            return name();
        }

        /**
         * @return The String attribute key
         */
        private String getAttributeKey()
        {
            return _attributeKey;
        }
    }
}
