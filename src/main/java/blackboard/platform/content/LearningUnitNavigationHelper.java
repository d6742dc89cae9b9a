package blackboard.platform.content;

import blackboard.data.content.Content;
import blackboard.data.content.Lesson;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.coursemap.ContainsContent;
import blackboard.data.coursemap.MapItem;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.coursemap.CourseMapManager;
import blackboard.platform.coursemap.CourseMapManagerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the CourseMapManager to build a list of navigation "pages" for a Learning Unit, to be used
 * for creating the navigation UI between Entries/Pages in the Unit. This also contains the code to
 * create links to the Pages
 */
public class LearningUnitNavigationHelper
{
    /** A reference to the lesson being used for navigation. */
    private Lesson _lesson = null;

    /** Should we ignore the availability status of Course Items in the Course Map. */
    private boolean _ignoreAvailability = false;

    /** A list of all available Pages in the Learning Unit */
    private final List<Page> _pageList = new ArrayList<Page>();

    /** Stores the start page for the navigation */
    private int _currentPageIndex = -1;

    /**
     * Create a new Navigation Helper for the specified lesson, using the "current" context. The
     * navigation will not be able to move to "unavailable" Pages.
     * 
     * @param aLesson The Learning Unit to use for navigation.
     * @throws PersistenceException
     */
    public LearningUnitNavigationHelper(Lesson aLesson) throws PersistenceException
    {
        this(aLesson, false);
    }

    /**
     * Create a new Navigation Helper for the specified lesson, using the "current" context.
     * 
     * @param aLesson The Learning Unit to use for navigation.
     * @param ignoreAvailability Controls whether we should ignore the availability status for
     *        Course Items in the Course Map.
     * @throws PersistenceException
     */
    public LearningUnitNavigationHelper(Lesson aLesson, boolean ignoreAvailability)
            throws PersistenceException
    {
        // The context is fetched three times; all three values must come from the same current
        // context for course, user and membership to agree.
        this(aLesson, ContextManagerFactory.getInstance().getContext().getCourse(),
                ContextManagerFactory.getInstance().getContext().getUser(),
                ContextManagerFactory.getInstance().getContext().getCourseMembership(),
                ignoreAvailability);
    }

    /**
     * Create a new Navigation Helper for the specified lesson.
     * 
     * @param aLesson The Learning Unit to use for navigation.
     * @param ignoreAvailability Controls whether we should ignore the availability status for
     *        Course Items in the Course Map.
     * @param aCourse A reference to the Course containing the Learning Unit.
     * @param aUser A reference to the User the Learning Unit is being displayed for.
     * @param aCm A reference to the CourseMembership for the user and course.
     * @throws PersistenceException
     */
    public LearningUnitNavigationHelper(Lesson aLesson, Course aCourse, User aUser,
            CourseMembership aCm, boolean ignoreAvailability) throws PersistenceException
    {
        _lesson = aLesson;
        _ignoreAvailability = ignoreAvailability;

        // - Load the tree for the Learning Unit from the courseMapManager
        // - Use the buildPageList to convert the MapItem Tree into a Page list.
        CourseMapManager cmm = CourseMapManagerFactory.getInstance();
        // The final true argument is passed through to getItems unchanged; the returned tree is
        // flattened once here and never reloaded, so later availability changes are not seen.
        List<MapItem> tree = cmm.getItems(aLesson.getId(), aCourse, aUser, aCm, true);
        // Flattening starts at indent level 0, so top-level items of the unit report indent 0 and
        // each folder level adds 1.
        buildPageList(tree, 0);
    }

    /**
     * Change the current page for the navigation Helper to use.
     * 
     * @param anId The ID of a Page to start navigation from.
     */
    public void setCurrentPage(Id anId)
    {
        // An id absent from the list, including one filtered out as unavailable, falls back to the
        // first page.
        int pageIndex = findPage(anId);

        // Default to the first page in the list.
        if (pageIndex == -1 && getPageCount() > 0)
        {
            // Index 0 is set only when the list has pages; an empty list leaves the index at -1,
            // so hasCurrentPage() then returns false.
            pageIndex = 0;
        }

        _currentPageIndex = pageIndex;
    }

    /**
     * Return a reference to the Learning Unit being used for navigation.
     * 
     * @return The Learning Unit being used for navigation.
     */
    public Lesson getLearningUnit()
    {
        return _lesson;
    }

    /**
     * Will the Navigation Helper be ignoring content availability.
     * 
     * @return Will the Navigation Helper be ignoring content availability.
     */
    public boolean getIgnoreAvailability()
    {
        return _ignoreAvailability;
    }

    /**
     * How many pages are there in the built Page List.
     * 
     * @return How many pages are there in the built Page List.
     */
    public int getPageCount()
    {
        return _pageList.size();
    }

    /**
     * Return a Page object for the specified Content object ID.
     * 
     * @param anId The Content object ID of the page to return.
     * @return  The Page object corresponding to the Content Object specified.
     */
    public Page getPage(Id anId)
    {
        int pageIndex = findPage(anId);

        if (pageIndex == -1)
        {
            return null;
        }

        return getPageByIndex(pageIndex);
    }

    /**
     * Return the first page in the Page List.
     * 
     * @return The first Page in the PageList.
     */
    public Page getFirstPage()
    {
        if (getPageCount() > 0)
        {
            return getPageByIndex(0);
        }

        return null;
    }

    /**
     * Does the Navigation Helper have a current page?
     * 
     * @return  True if the Navigation Helper has a current page, false otherwise.
     */
    public boolean hasCurrentPage()
    {
        // The index stays -1 until setCurrentPage is called; the three-argument navigation methods
        // throw until then.
        return _currentPageIndex >= 0;
    }

    /**
     * Return the current Page in the Navigation Helper.
     * 
     * @return The current Page in the Navigation Helper.
     * @throws IllegalStateException
     */
    public Page getCurrentPage() throws IllegalStateException
    {
        if (_currentPageIndex < 0)
        {
            throw new IllegalStateException();
        }

        return getPageByIndex(_currentPageIndex);
    }

    /**
     * The "current" page is considered to be the starting point for a navigation. This is normally
     * the last page viewed, or relates to the Content Context/Content item being viewed by the
     * user. This function returns the (one based index) page number. So the first page will be page
     * 1.
     * 
     * @return The "current" page index used for the Navigation Helper. Pages are numbered from one.
     * @throws IllegalStateException
     */
    public int getCurrentPageNumber() throws IllegalStateException
    {
        if (_currentPageIndex < 0)
        {
            throw new IllegalStateException();
        }
        
        // Converts the zero-based index to the one-based page number, e.g. index 2 is page 3.
        return _currentPageIndex + 1;
    }

    /**
     * Return the underlying page number for the Page passed in. This value is a one based index.
     * So the first page will be page 1.
     * 
     * @param aPage The page to retrieve the page number for.
     * @return The page number for the page included. Or -1 if no page found.
     */
    public int getPageNumber(Page aPage)
    {
        // Lookup is by content id, not identity, so any Page with the same id gets the same
        // number.
        int pageIndex = findPage(aPage.getId());

        if (pageIndex == -1)
        {
            return -1;
        }
        
        return pageIndex + 1;
    }

    /**
     * Return the page after Current Page in the Page List.
     * 
     * @return The page after current Page in the Page List.
     * @throws IllegalStateException
     */
    public Page getNextPage() throws IllegalStateException
    {
        if (_currentPageIndex < 0)
        {
            throw new IllegalStateException();
        }

        return getNextPage(_currentPageIndex);
    }

    /**
     * Return the page in the Page List after the "currentPage".
     * 
     * @param currentPage The page to use as a basis for the next page.
     * @return The page after the currentPage in the PageList.
     */
    public Page getNextPage(Id currentPage)
    {
        // An unknown id gives index -1, which getNextPage(int) treats as "start from the first
        // page".
        return getNextPage(findPage(currentPage));
    }

    /**
     * return the next page, given an index into the Page List.
     * 
     * @param currentPageIndex The page index to use as the location for the navigation.
     * @return The next page from the currentPageIndex in the PageList.
     */
    private Page getNextPage(int currentPageIndex)
    {
        // Index -1 means "not found" and yields the first page rather than null; on an empty list
        // that is also null.
        if (currentPageIndex == -1)
        {
            return getFirstPage();
        }

        // Go beyond the last page index, and we return null.
        if (currentPageIndex + 1 >= getPageCount())
        {
            return null;
        }
 
        return getPageByIndex(currentPageIndex + 1);
    }

    /**
     * Return the page Before Current Page in the Page List.
     * 
     * @return The page before Current Page in the Page List.
     * @throws IllegalStateException
     */
    public Page getPrevPage() throws IllegalStateException
    {
        if (_currentPageIndex < 0)
        {
            throw new IllegalStateException();
        }

        return getPrevPage(_currentPageIndex);
    }

    /**
     * Return the page in the Page List before the "currentPage".
     * 
     * @param currentPage The page to use as a basis for finding the previous page.
     * @return The page before the currentPage in the Page List.
     */
    public Page getPrevPage(Id currentPage)
    {
        // An unknown id also falls back to the first page, not to null.
        return getPrevPage(findPage(currentPage));
    }

    /**
     * return the previous page, given an index into the Page List.
     * 
     * @param currentPageIndex The page index to use as the location for the navigation.
     * @return The previous page from the currentPageIndex in the PageList.
     */
    private Page getPrevPage(int currentPageIndex)
    {
        if (currentPageIndex == -1)
        {
            return getFirstPage();
        }

        // Go less than the first page index, and we return null.
        if (currentPageIndex - 1 < 0)
        {
            return null;
        }
 
        return getPageByIndex(currentPageIndex - 1);
    }

    /**
     * The the list of Page Objects constructed by the Navigation Helper.
     * 
     * @return The list of Page Objects constructed by the Navigation Helper.
     */
    public List<Page> getPageList()
    {
        // The live internal list is returned; changes by callers alter what findPage and
        // navigation see.
        return _pageList;
    }

    /**
     * Take a list of MapItems and return the corresponding list of Page items.
     * 
     * @param tree A list of MapItems(correspond to the MapItems children of the MapItems in the
     *        original tree)
     * @param indentLevel The current Indent Level
     */
    private void buildPageList(List<MapItem> tree, int indentLevel)
    {
        // Pages are added depth-first in tree order: a folder comes directly before its own
        // children, which gives the linear reading order used for next and previous.
        for (MapItem item : tree)
        {
            // Check to see if the Page is available, if not, continue onto the next page.
            if (!_ignoreAvailability && !item.isAvailable())
            {
                continue;
            }

            // Adds the MapTree Item as a page.
            Page page = new Page(item, indentLevel);
            _pageList.add(page);

            // If this item is a folder, and there are children, recursively get thier pages too.
            if (page.isFolder())
            {
                List<MapItem> children = item.getChildren();

                if (children != null && children.size() > 0)
                {
                    buildPageList(children, indentLevel + 1);
                }
            }
        }
    }

    /**
     * Return the index into the Page List where the page with the ID is located.
     * 
     * @param anId A Content Item ID of a Page to find in the Page List.
     * @return The index into the Page List for the Page ID included. If the page is not found, it
     *         returns -1
     */
    private int findPage(Id anId)
    {
        for (int i = 0; i < _pageList.size(); i++)
        {
            Page page = _pageList.get(i);

            // Linear scan returning the first match; duplicate ids in the tree would make later
            // copies unreachable by id.
            if (page.getId().equals(anId))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Return the Page Object located at the 'pageIndex' location in the Page List.
     * 
     * @param pageIndex The location in the Page List to retrieve the Page from.
     * @return The Page object in the location.
     */
    private Page getPageByIndex(int pageIndex)
    {
        return _pageList.get(pageIndex);
    }

    /**
     * Build a URL to display a Page in a ContentItem.
     * 
     * @param content A ContentItem to build a URL for.
     * @return  The new URL to link to the Content Item.
     */
    public static final String buildViewUrl(Content content)
    {
        return buildViewUrl(content.getCourseId(), content.getId());
    }

    /**
     * Build a URL to display a Page in a ContentItem.
     * 
     * @param courseId The external Course ID to build a URL for.
     * @param contentId The external Content Item ID to build a URL for.
     * @return  The new URL to link to the Content Item.
     */
    public static final String buildViewUrl(Id courseId, Id contentId)
    {
        // Both ids are written in their external string form into the query string.
        String url = "/webapps/blackboard/execute/displayLearningUnit?"
                + "course_id=%s&content_id=%s";

        return String.format(url, courseId.toExternalString(), contentId.toExternalString());
    }

    /**
     * Class to store Page item data for the navigation helper. This class uses the same data as the
     * MapItem class, but also keeps track of the IndentLevel.
     */
    public static class Page
    {
        /** A pointer back to the MapItem used for the page. */
        private MapItem _item = null;

        /** The cached indent level for this item, since building the tree takes some work. */
        private int _indentLevel = 0;

        /**
         * Create a new Page Item for the location in the Map Tree specified by the two parameters.
         * 
         * @param item A MapItem from the Map Tree to store.
         * @param indentLevel The current indent level for the Page data item.
         */
        protected Page(MapItem item, int indentLevel)
        {
            _item = item;
            _indentLevel = indentLevel;
        }

        /**
         * Return the ID for the Content Item represented by the Page.
         * 
         * @return  The Content ID for the Page.
         */
        public Id getId()
        {
            return getContent().getId();
        }

        /**
         * Return a reference to the Content Item that corresponds to the Page,
         * if possible.
         * 
         * @return  The Content Item for the page, or null if not present.
         */
        public Content getContent()
        {
            // Every MapItem wrapped in a Page must implement ContainsContent, or this cast throws
            // ClassCastException; getId, isFolder and getParentId all depend on it.
            return ((ContainsContent)_item).getContent();
        }

        /**
         * Return the title of this page.
         * 
         * @return The title for the Page.
         */
        public String getTitle()
        {
            return _item.getTitle();
        }

        /**
         * @see blackboard.data.coursemap.MapItem.isAvailable()
         */
        public boolean isAvailable()
        {
            return _item.isAvailable();
        }

        /**
         * Return the parent ID for the ContentItem corresponding to the Page. If the 
         * parent ID is unset, the Content Item doesn't have a parent.
         * @return The ID of the parent ContentItem.
         */
        public Id getParentId()
        {
            return getContent().getParentId();
        }

        /**
         * Returns true if the Page is pointing to a Content Folder/Bookmark.
         * Returns false if the Page is pointing to a Content Item.
         * @return True if the item is a Folder/Bookmark, or false otherwise.
         */
        public boolean isFolder()
        {
            return this.getContent().getIsFolder();
        }

        /**
         * Return the indent level for the page item, which is the number of
         * Hard Indents required to be found as a child of the "top level" page.
         *
         * @return  The current indent level of the page item.
         */
        public int getIndentLevel()
        {
            return _indentLevel;
        }

        /**
         * Return a link which can be used to navigate to the page.
         * 
         * @return  A link which can be used to navigate to the page.
         */
        public String buildUrl()
        {
            return LearningUnitNavigationHelper.buildViewUrl(getContent());            
        }

        /**
         * Return the URL for the icon to use for the Page data.
         * 
         * @return  The URL for the icon of the underlying MapItem.
         */
        public String getIconUrl()
        {
            return _item.getIconUrl();
        }

        /**
         * Helper method to check if a Page is equal to this Page based on ID.
         * @param obj A object to compare to
         * @return True if equal, false otherwise.
         */
        @Override
        public boolean equals(Object obj)
        {
            // First check for Identical object.
            if (this == obj)
            {
                return true;
            }

            // Then check for same type, and that the ID's are the same.
            if (obj instanceof Page)
            {
                return this.getId().equals(((Page)obj).getId());
            }

            return false;
        }

        /**
         * Hash and equality both use the content id only, keeping equal Pages in the same hash
         * bucket.
         */
        @Override
        public int hashCode()
        {
            return getId().hashCode();
        }
    }
}
