package blackboard.data;

import blackboard.base.ListFilter;

/**
 * Keeps objects whose availability equals the target. Objects that do not implement Available are
 * always dropped, because INCLUDE_IF_UNKNOWN is false.
 */
public class AvailabilityFilter extends ListFilter
{

    /**
     * Constructor with flag to specify if we want available objects
     */
    public AvailabilityFilter(boolean targetAvailability)
    {
        _targetAvailability = targetAvailability;
    }

    /**
     * Returns true if the object meets the criteria
     */
    protected boolean passesFilter(Object obj)
    {
        if(!(obj instanceof Available))	//availability unknown
        {
            return INCLUDE_IF_UNKNOWN;
        }

        boolean isAvailable = ((Available) obj).getIsAvailable();

        return (isAvailable == _targetAvailability);
    }

    //target availability for filtering on
    private final boolean _targetAvailability;

    //use this if you want to get ones that are still available for selection
    public static boolean AVAILABLE_ONLY = true;
    
    //use this if you want to collect ones which are not available any longer for selection
    public static boolean NOT_AVAILABLE_ONLY = false;

    //whether objects that do not implement Available pass the filter
    private static boolean INCLUDE_IF_UNKNOWN = false;

}
