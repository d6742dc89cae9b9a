/*
 * Static factories that assemble UserSearch and CourseSearch objects: each builds a new search,
 * either unpaged or paged through the currentPage, pageSize, sortCol and sortDir constructor, adds
 * filter parameters in a fixed sequence and returns it without running it. Every user search ends
 * with setEntitlementParameter. Several course searches check operator kinds first and throw
 * IllegalArgumentException before anything is built. The shorter getViewCoursesSearch overloads
 * forward to longer ones with fixed defaults, and entitlement, row-status and integrated-course
 * filters are added only when their flags ask for them.
 */
package blackboard.persist;

import blackboard.data.course.Course;
import blackboard.persist.course.CourseSearch;
import blackboard.persist.user.UserSearch;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchHelper {
    /**
     * Paged variant: name filter on the given key, then entitlement scoping. The unpaged twin
     * below uses the default UserSearch constructor and adds the same two parameters.
     */
    public static UserSearch getNameSearch(UserSearch.SearchKey key, SearchOperator op, String value, int currentPage, int pageSize, String sortCol, String sortDir) {
        UserSearch us = new UserSearch(currentPage, pageSize, sortCol, sortDir);
        us.setNameParameter(key, op, value);
        us.setEntitlementParameter();
        return us;
    }

    public static UserSearch getNameSearch(UserSearch.SearchKey key, SearchOperator op, String value) {
        UserSearch us = new UserSearch();
        us.setNameParameter(key, op, value);
        us.setEntitlementParameter();
        return us;
    }

    /**
     * The list of role strings is passed through as given; nothing here checks it for null or
     * empty.
     */
    public static UserSearch getRoleSearch(List<String> list) {
        UserSearch us = new UserSearch();
        us.setRoleParameter(list);
        us.setEntitlementParameter();
        return us;
    }

    public static UserSearch getRoleSearch(List<String> list, int currentPage, int pageSize, String sortCol, String sortDir) {
        UserSearch us = new UserSearch(currentPage, pageSize, sortCol, sortDir);
        us.setRoleParameter(list);
        us.setEntitlementParameter();
        return us;
    }

    /**
     * isCourse is a Boolean handed straight to setEnrollmentParameter, so a null value reaches it
     * unchanged.
     */
    public static UserSearch getEnrollmentSearch(int count, SearchOperator searchOp, Boolean isCourse) {
        UserSearch us = new UserSearch();
        us.setEnrollmentParameter(count, searchOp, isCourse);
        us.setEntitlementParameter();
        return us;
    }

    public static UserSearch getEnrollmentSearch(int count, SearchOperator searchOp, Boolean isCourse, int currentPage, int pageSize, String sortCol, String sortDir) {
        UserSearch us = new UserSearch(currentPage, pageSize, sortCol, sortDir);
        us.setEnrollmentParameter(count, searchOp, isCourse);
        us.setEntitlementParameter();
        return us;
    }

    public static UserSearch getLoginDateSearch(SearchOperator op, Calendar value) {
        UserSearch us = new UserSearch();
        us.setLoginDateParameter(op, value);
        us.setEntitlementParameter();
        return us;
    }

    public static UserSearch getLoginDateSearch(SearchOperator op, Calendar value, int currentPage, int pageSize, String sortCol, String sortDir) {
        UserSearch us = new UserSearch(currentPage, pageSize, sortCol, sortDir);
        us.setLoginDateParameter(op, value);
        us.setEntitlementParameter();
        return us;
    }

    /**
     * Combines a name filter with an activity filter; activityCount stays a String and is passed
     * on unparsed.
     */
    public static UserSearch getLastAccessSearch(UserSearch.SearchKey key, SearchOperator op, String value, String activityCount) {
        UserSearch us = new UserSearch();
        us.setNameParameter(key, op, value);
        us.setActivityParameter(activityCount);
        us.setEntitlementParameter();
        return us;
    }

    public static UserSearch getLastAccessSearch(UserSearch.SearchKey key, SearchOperator op, String value, String activityCount, int currentPage, int pageSize, String sortCol, String sortDir) {
        UserSearch us = new UserSearch(currentPage, pageSize, sortCol, sortDir);
        us.setNameParameter(key, op, value);
        us.setActivityParameter(activityCount);
        us.setEntitlementParameter();
        return us;
    }

    /**
     * Rejects the call unless key is an info key and op is a text operator. The check runs before
     * the CourseSearch exists, so a bad pair builds nothing, and the service level is set before
     * any parameter is added.
     */
    public static CourseSearch getInfoSearch(CourseSearch.SearchKey key, SearchOperator op, String value, Course.ServiceLevel serviceLevel) {
        if (key.infoKey() && op.textOperator()) {
            CourseSearch cs = new CourseSearch();
            cs.setServiceLevel(serviceLevel);
            cs.addSearchParameter(new CourseSearch.SearchParameter(key, value, op));
            cs.addEntitlementParameter();
            return cs;
        } else {
            throw new IllegalArgumentException("Illegal operator or key.");
        }
    }
    
    /**
     * Unlike getInfoSearch, applies no operator check: any SearchOperator is paired with the
     * Instructor key.
     */
    public static CourseSearch getInstructorSearch(SearchOperator op, String value, Course.ServiceLevel serviceLevel) {
        CourseSearch cs = new CourseSearch();
        cs.setServiceLevel(serviceLevel);
        cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.Instructor, value, op));
        cs.addEntitlementParameter();
        return cs;
    }

    public static CourseSearch getDateCreatedSearch(SearchOperator op, Date value, Course.ServiceLevel serviceLevel) {
        // Only date operators pass; the IllegalArgumentException thrown here carries no message.
        if (!(op.dateOperator())) {
            throw new IllegalArgumentException();
        }
        CourseSearch cs = new CourseSearch();
        cs.setServiceLevel(serviceLevel);
        cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.DateCreated, value, op));
        cs.addEntitlementParameter();
        return cs;
    }
    
    /**
     * Forwards with filterRowStatus false. The next overload adds checkDomainEntitlement true and
     * the one after adds displayIntegrated false. So this form adds the key filter, the date
     * filter, entitlement scoping and the integrated-course parameter, but no row-status filter.
     */
    public static CourseSearch getViewCoursesSearch(CourseSearch.SearchKey key, SearchOperator op, String value, SearchOperator dateOp, Date createdDate, Course.ServiceLevel serviceLevel) {
        return SearchHelper.getViewCoursesSearch(key, op, value, dateOp, createdDate, serviceLevel, false);
    }

    public static CourseSearch getViewCoursesSearch(CourseSearch.SearchKey key, SearchOperator op, String value,
                                                    SearchOperator dateOp, Date createdDate, Course.ServiceLevel serviceLevel, boolean filterRowStatus) {
        return SearchHelper.getViewCoursesSearch(key, op, value, dateOp, createdDate, serviceLevel, filterRowStatus, true);
    }
    
    public static CourseSearch getViewCoursesSearch(CourseSearch.SearchKey key, SearchOperator op, String value, SearchOperator dateOp, Date createdDate, Course.ServiceLevel serviceLevel, boolean filterRowStatus, boolean checkDomainEntitlement) {
        return SearchHelper.getViewCoursesSearch(key, op, value, dateOp, createdDate, serviceLevel, filterRowStatus, checkDomainEntitlement, false);
    }
    
    /**
     * Only dateOp is validated here; key and op are not checked.
     */
    public static CourseSearch getViewCoursesSearch(CourseSearch.SearchKey key, SearchOperator op, String value, 
            SearchOperator dateOp, Date createdDate, Course.ServiceLevel serviceLevel, boolean filterRowStatus, boolean checkDomainEntitlement, boolean displayIntegrated) {
        
        if (!(dateOp.dateOperator())) {
            throw new IllegalArgumentException();
        }
        
        CourseSearch cs = new CourseSearch();
        cs.setServiceLevel(serviceLevel);
        // NotBlank drops the key filter entirely, so value is ignored and only the date filter and
        // flag-driven parameters remain.
        if (op != SearchOperator.NotBlank) {
            cs.addSearchParameter(new CourseSearch.SearchParameter(key, value, op));
        }
        // The DateCreated filter is added whatever createdDate is, including null.
        cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.DateCreated, createdDate, dateOp));
        if (checkDomainEntitlement) {
            cs.addEntitlementParameter();
        }
        if (filterRowStatus) {
            cs.addRowStatusParameter();
        }
        // The parameter is added only when displayIntegrated is false and is then always called
        // with false. With true, no integrated-course parameter is set at all.
        if (!displayIntegrated) {
            cs.addIntegratedCourseParameter(displayIntegrated);
        }
        return cs;
    }

    /**
     * Paged counterpart of the next overload. Both add the EmarketPlace entitlement parameter
     * between domain entitlement and row status when checkEmarketPlaceEntitlement is true.
     */
    public static CourseSearch getViewCoursesSearch(CourseSearch.SearchKey key, SearchOperator op, String value,
                                                    SearchOperator dateOp, Date createdDate, Course.ServiceLevel serviceLevel,
                                                    boolean filterRowStatus, boolean checkDomainEntitlement, boolean displayIntegrated,
                                                    boolean checkEmarketPlaceEntitlement,
                                                    int currentPage, int pageSize, String sortCol, String sortDir) {

        if (!(dateOp.dateOperator())) {
            throw new IllegalArgumentException();
        }

        CourseSearch cs = new CourseSearch(currentPage, pageSize, sortCol, sortDir);
        cs.setServiceLevel(serviceLevel);
        if (op != SearchOperator.NotBlank) {
            cs.addSearchParameter(new CourseSearch.SearchParameter(key, value, op));
        }
        cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.DateCreated, createdDate, dateOp));
        if (checkDomainEntitlement) {
            cs.addEntitlementParameter();
        }
        if(checkEmarketPlaceEntitlement){
            cs.addEmarketPlaceEntitlementParameter();
        }    
        if (filterRowStatus) {
            cs.addRowStatusParameter();
        }
        if (!displayIntegrated) {
            cs.addIntegratedCourseParameter(displayIntegrated);
        }
        return cs;
    }

    /**
     * Unpaged version of the overload above, with the same parameter order and checks.
     */
    public static CourseSearch getViewCoursesSearch(CourseSearch.SearchKey key, SearchOperator op, String value, 
            SearchOperator dateOp, Date createdDate, Course.ServiceLevel serviceLevel, boolean filterRowStatus, 
            boolean checkDomainEntitlement, boolean displayIntegrated, boolean checkEmarketPlaceEntitlement) {

        if (!(dateOp.dateOperator())) {
            throw new IllegalArgumentException();
        }

        CourseSearch cs = new CourseSearch();
        cs.setServiceLevel(serviceLevel);
        if (op != SearchOperator.NotBlank) {
            cs.addSearchParameter(new CourseSearch.SearchParameter(key, value, op));
        }
        cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.DateCreated, createdDate, dateOp));
        if (checkDomainEntitlement) {
            cs.addEntitlementParameter();
        }
        if(checkEmarketPlaceEntitlement){
            cs.addEmarketPlaceEntitlementParameter();
        }
        if (filterRowStatus) {
            cs.addRowStatusParameter();
        }
        if (!displayIntegrated) {
            cs.addIntegratedCourseParameter(displayIntegrated);
        }
        return cs;
    }
    
    /**
     * Requires an info key and a text operator, then a date operator. The first failing check
     * decides which message is thrown.
     */
    public static CourseSearch getViewCatalogSearch(CourseSearch.SearchKey key, SearchOperator op, String value, SearchOperator dateOp, Date createdDate, Id categoryId, Course.ServiceLevel serviceLevel) {
        if (key.infoKey() && op.textOperator()) {
            if (!dateOp.dateOperator()) {
                throw new IllegalArgumentException("Illegal date operator provided.");
            }
            CourseSearch cs = new CourseSearch();
            cs.setServiceLevel(serviceLevel);
            if (op != SearchOperator.NotBlank) {
                cs.addSearchParameter(new CourseSearch.SearchParameter(key, value, op));
            }
            // Every keyed catalog search adds Availability true, RowStatus 0 and a
            // DurationDateRange parameter with null value and operator, whatever the caller
            // passes.
            cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.Availability, true, null));
            cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.RowStatus, 0, null));
            cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.DurationDateRange, null, null));
            // Here a null createdDate skips the date filter, so dateOp is still validated but goes
            // unused in that case.
            if (createdDate != null) {
                cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.DateCreated, createdDate, dateOp));
            }
            // The category filter applies only to a non-null Id whose isSet returns true.
            if (categoryId != null && categoryId.isSet()) {
                cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.CategoryId, categoryId, null));
            }
            // No addEntitlementParameter is called here. Instead, a UserInstRole parameter carries
            // the user id read from this search's own query.
            cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.UserInstRole, cs.getQuery().getUserId(), null));
            return cs;
        } else {
            throw new IllegalArgumentException("Illegal operator or key.");
        }
    }
    
    /**
     * Same checks and parameter sequence as the unpaged catalog search above, built on the paged
     * constructor.
     */
    public static CourseSearch getViewCatalogSearch(CourseSearch.SearchKey key, SearchOperator op, String value,
                                                    SearchOperator dateOp, Date createdDate, Id categoryId, Course.ServiceLevel serviceLevel,
                                                    int currentPage, int pageSize, String sortCol, String sortDir) {
        if (key.infoKey() && op.textOperator()) {
            if (!dateOp.dateOperator()) {
                throw new IllegalArgumentException("Illegal date operator provided.");
            }
            CourseSearch cs = new CourseSearch(currentPage, pageSize, sortCol, sortDir);
            cs.setServiceLevel(serviceLevel);
            if (op != SearchOperator.NotBlank) {
                cs.addSearchParameter(new CourseSearch.SearchParameter(key, value, op));
            }
            cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.Availability, true, null));
            cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.RowStatus, 0, null));
            cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.DurationDateRange, null, null));
            if (createdDate != null) {
                cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.DateCreated, createdDate, dateOp));
            }
            if (categoryId != null && categoryId.isSet()) {
                cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.CategoryId, categoryId, null));
            }
            cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.UserInstRole, cs.getQuery().getUserId(), null));
            return cs;
        } else {
            throw new IllegalArgumentException("Illegal operator or key.");
        }
    }
    
    /**
     * Category-only catalog search with no operator checks and no entitlement, availability or
     * role parameter. categoryId goes into MembershipEnabledCategoryId without a null or isSet
     * check.
     */
    public static CourseSearch getViewCatalogSearch(Id categoryId, Course.ServiceLevel serviceLevel) {
        CourseSearch cs = new CourseSearch();
        cs.setServiceLevel(serviceLevel);
        cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.RowStatus, 0, null));
        cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.DurationDateRange, null, null));
        cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.MembershipEnabledCategoryId, categoryId, null));
        return cs;
    }

    /**
     * Paged twin of the category-only search above, with the same three parameters.
     */
    public static CourseSearch getViewCatalogSearch(Id categoryId, Course.ServiceLevel serviceLevel,
                                                    int currentPage, int pageSize, String sortCol, String sortDir) {
        CourseSearch cs = new CourseSearch(currentPage, pageSize, sortCol, sortDir);
        cs.setServiceLevel(serviceLevel);
        cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.RowStatus, 0, null));
        cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.DurationDateRange, null, null));
        cs.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.MembershipEnabledCategoryId, categoryId, null));
        return cs;
    }
}
