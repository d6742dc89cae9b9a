/*
 * Holds the settings for one roster filter: which name field to test, how to compare it, and the
 * text to compare against. All three start null and must be set before the filter is used.
 */
package blackboard.platform.roster;

public class RosterFilter
{
    private FilterType filterType;
    private FilterBy filterBy;
    private String filterText;
    
    public static enum FilterType {
        CONTAINS,
        EQUALS,
        STARTSWITH,
        /**
         * Ignores the filter text and passes any name with at least one non-whitespace character.
         */
        NOTBLANK
    }
    
    public static enum FilterBy {
        FIRSTNAME,
        LASTNAME
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public FilterBy getFilterBy() {
        return filterBy;
    }

    public void setFilterBy(FilterBy filterBy) {
        this.filterBy = filterBy;
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }
    
    
    
}
