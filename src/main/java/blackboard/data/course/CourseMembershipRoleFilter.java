package blackboard.data.course;

import blackboard.base.ListFilter;

import java.util.Objects;

/**
 * A filter that matches CourseMembership objects having a given Role.  This filter is available
 * in cases where you're dealing with Collections and similar list structures.<br>
 * <br>
 * Objects that are not CourseMemberships do not pass the filter.
 *
 */
public class CourseMembershipRoleFilter extends ListFilter
{
    private final CourseMembership.Role _roleTarget;

    /**
     * Objects of other types are rejected rather than passed through.
     */
    public static final boolean INCLUDE_IF_UNKNOWN = false;

    /**
     * Constructor taking the role to filter on
     */
    public CourseMembershipRoleFilter(CourseMembership.Role roleTarget)
    {
        _roleTarget = roleTarget;
    }

    /**
     * Does the CourseMembership has a matching role as what was specified to filter.
     *
     * @see blackboard.base.ListFilter#passesFilter(java.lang.Object)
     */
    protected boolean passesFilter(Object object)
    {
        if(object instanceof CourseMembership)
        {
            CourseMembership candidate = (CourseMembership)object;
            // Compared by value, so dynamic roles, which are new instances on every getRole()
            // call, match as well as the built-in static instances.
            return Objects.equals(_roleTarget, candidate.getRole());
        }

        return INCLUDE_IF_UNKNOWN;
    }
}
