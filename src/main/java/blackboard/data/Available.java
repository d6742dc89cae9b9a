package blackboard.data;

/**
 * Available is a general interface implemented by classes that are able to 
 * determine if their data is "available" for certain operations. 
 * 
 * Classes implementing this interface can then be used with AvailabilityFilters.
 */
public interface Available
{
    /**
     * AvailabilityFilter compares this value with its target to decide whether an object passes.
     */
    boolean getIsAvailable();
    void setIsAvailable(boolean isAvailable);
}
