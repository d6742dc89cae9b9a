/*
 * Models a gradebook category of a course, persisted in gradebook_type with title, description,
 * weight and flags for user-defined, scorable and calculated. Displayed title and description are
 * resolved through the gradebook_type bundle on first request and then cached. The category's
 * gradable items are loaded through GradableItemDAO by this object's id on first request and
 * cached too. getCanRemove builds on those items, so calling it may trigger that load.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.constraints.NotNull;

import java.util.List;

@Table("gradebook_type")
public class GradebookType extends AbstractIdentifiable {
    public static final DataType DATA_TYPE = new DataType(
                                                          GradebookType.class);

    /**
     * Looks up categories.no_category in the gradebook2 bundle on every call; nothing is cached.
     */
    public static String getNoCategoryTitle() {
        BundleManager bundleMgr = BundleManagerFactory.getInstance();
        BbResourceBundle bundle = bundleMgr.getBundle("gradebook2");
        return bundle.getString("categories.no_category");
    }

    @Column("crsmain_pk1")
    @RefersTo(Course.class)
    @UpdateUse(Use.None)
    private Id _courseId;

    @Column(value = "name", multiByte = true)
    private String _title;

    @Column(value = "description", multiByte = true)
    private String _description;

    /**
     * The three flags are boxed Booleans that default to user-defined true, scorable true and
     * calculated false. Their getters unbox them, so a null value throws NullPointerException;
     * getCanRemove avoids this by checking _user_defined for null first.
     */
    @Column("user_defined_ind")
    @UpdateUse(Use.None)
    private Boolean _user_defined = true;

    @Column("scorable_ind")
    @UpdateUse(Use.None)
    private Boolean _scorable = true;

    @Column("calculated_ind")
    @UpdateUse(Use.None)
    private Boolean _calculated = false;

    @Column("weight")
    private Float weight = 0.0f;

    private String _displayedTitle;

    private String _displayedDescription;

    /**
     * Null until getItems loads it or setItems fills it.
     */
    private List<GradableItem> _categoryItems;

    public GradebookType() {
    }

    public boolean isCalculated() {
        return _calculated;
    }

    public void setCalculated(boolean _calculated) {
        this._calculated = _calculated;
    }

    /**
     * Returns the course id.
     * 
     * @return Id The course id.
     */
    @NotNull(message = "gradebook.type.validation.course.id.required", bundle = "gradebook2")
    public Id getCourseId() {
        return _courseId;
    }

    /**
     * Sets the course id.
     * @param id The course id.
     */
    public void setCourseId(Id id) {
        _courseId = id;
    }

    /*
     * Get the description
     */
    public String getDescription() {
        return _description;
    }

    /**
     * Set the description
     * 
     * @param _description the _description to set
     */
    public void setDescription(String _description) {
        this._description = _description;
    }

    /**
     * Returns whether the category is scorable.
     */
    public boolean isScorable() {
        return _scorable;
    }

    /**
     * Sets whether the category is scorable.
     */
    public void setScorable(boolean _scorable) {
        this._scorable = _scorable;
    }

    /*
     * Get title
     */
    @Length(max = 64, message = "gradebook.type.validation.name.length")
    @NotNull(message = "gradebook.type.validation.title.not.null", bundle = "gradebook2")
    public String getTitle() {
        return _title;
    }

    /*
     * Set Title
     */
    public void setTitle(String _title) {
        this._title = _title;
    }

    /*
     * Get whether the category is user defined
     */
    public boolean getUserDefined() {
        return _user_defined;
    }

    /*
     * Set whether the category is user defined
     */
    public void setUserDefined(boolean _user_defined) {
        this._user_defined = _user_defined;
    }

    public List<GradableItem> getItems() {
        // Loads only once, by getId(). A list passed to setItems, even an empty one, prevents the
        // load, while setItems(null) makes the next call load again.
        if (_categoryItems == null) {
            _categoryItems = GradableItemDAO.get().loadCategoryItems(getId());
        }
        return _categoryItems;
    }

    public void setItems(List<GradableItem> items) {
        _categoryItems = items;
    }

    /**
     * @return external id
     */
    public String getExternalId() {
        // Converts getId() with toExternalString, so an id must already be set.
        return getId().toExternalString();
    }

    /**
     * True if this category can be removed.
     * UserDefined and have no items
     * 
     * @return boolean
     */
    public boolean getCanRemove() {
        boolean canRemove = false;
        // Short-circuits, so a category that is not user-defined returns false without loading
        // items. A user-defined category with an empty or null item list gives true; with one item
        // it gives false.
        if (_user_defined != null && _user_defined == true
            && (getItems() == null || getItems().isEmpty())) {
            canRemove = true;
        }
        return canRemove;
    }

    public String getDisplayedDescription() {
        if (_displayedDescription == null && _description != null) {
            _displayedDescription = BundleManagerFactory.getInstance().getBundle(
                    "gradebook_type").getStringWithDefault(_description);
        }
        return _displayedDescription;
    }

    public String getDisplayedTitle() {
        if (_displayedTitle == null && _title != null) {
            // getStringWithDefault resolves the stored title as a key in the gradebook_type
            // bundle. A null title leaves the result null, and the lookup is tried again on each
            // call.
            _displayedTitle = BundleManagerFactory.getInstance().getBundle(
                    "gradebook_type").getStringWithDefault(_title);
        }
        return _displayedTitle;
    }

    public float getWeight() {
        // A null weight, which the boxed field allows despite its 0.0f default, reads as 0.0f.
        if (weight == null) {
            return 0.0f;
        }
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

}
