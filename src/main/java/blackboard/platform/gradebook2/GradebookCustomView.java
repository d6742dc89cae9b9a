/*
 * Holds a saved gradebook smart view for a course, mapped to the gradebook_custom_view table:
 * title, description, view type, favorite flag, a JSON text body, a row version and a flag for
 * whether the view contains user ids. The nested SmartViewType enum stores each constant as a
 * single letter, S or C, and builds its localized display name from that letter. The alias prefix
 * constants and the aliases map are kept alongside the mapped columns; the map is not annotated as
 * a column.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.RowVersion;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.validation.constraints.Length;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Table ("gradebook_custom_view")
public class GradebookCustomView extends AbstractIdentifiable implements Serializable
{
  /**
   *  Enum SmartViewType used to define the types of SmartViews.
   */
  @EnumValueMapping(values={"S", "C"})
  public enum SmartViewType {
    SYSTEM("S"),
    CUSTOM("C");
    
    private final String value;

    private SmartViewType(String value)
    {
      this.value = value;
    }

    public String getValue()
    {
      return this.value;
    }
    // Compares against SYSTEM only, so with the two constants here it returns true for CUSTOM and
    // false for SYSTEM.
    public boolean getIsNotSystemType()
    {
    	if (SYSTEM!=this)
    		return true;
    	return false;
    }
    // The bundle key is built from the stored letter, so CUSTOM looks up
    // gradebook.smart.view.type.C.displayname in the gradebook2 bundle, and the lookup runs again
    // on every call.
    public String getViewTypeDisplayName()
    {
    	return BundleManagerFactory.getInstance().getBundle("gradebook2").getString("gradebook.smart.view.type."+this.value+".displayname");
    }
    
  }
  
  public static final DataType DATA_TYPE =  new DataType(GradebookCustomView.class);
  public static final String ITEM_ALIAS = "I_";
  public static final String GRADEBOOK_TYPE_ALIAS = "c_";
  public static final String GRADING_PERIOD_ALIAS = "gp_";
  public static final String GROUP_ALIAS = "gr_";
  public static final String STUDENT_ALIAS = "st_";
  
  @Column ("crsmain_pk1")
  @RefersTo(Course.class)
  private Id _courseId;

  @Column (value="title", multiByte = true)
  private String _title;

  @Column (value="description", multiByte = true)
  private String _description;

  @UpdateUse(Use.None)
  @Column ("view_type")
  private SmartViewType _viewType;

  @Column ("favorite_ind")
  private boolean _favorite;  
  
  @Column(value="json_text", multiByte = true)
  private String _jsonText;

  @Column ("version")
  @UpdateUse(Use.None)
  private RowVersion version;
  
  @Column ("contains_userids_ind")
  private boolean hasUserIds;
  
  // Starts as an empty HashMap, so getAliases returns a non-null map until setAliases is passed
  // null.
  private Map<String, Id> aliases = new HashMap<String, Id> ();

  public Id getCourseId () {
    return _courseId;
  }
  public void setCourseId (Id id) {
    _courseId = id;
  }

  @Length (max=1000, message="gradebook.custom.view.validation.description.length")
  public String getDescription () {
    return _description;
  }
  public void setDescription (String _description) {
    this._description = _description;
  }
  
  public SmartViewType getViewType () {
    return _viewType;
  }
  public void setViewType (SmartViewType viewType) {
    _viewType = viewType;
  }
  public boolean isFavorite () {
    return _favorite;
  }
  // Reads the same _favorite field as isFavorite; both accessor forms return one value.
  public boolean getFavorite () {
    return _favorite;
  }  
  public void setFavorite (boolean favorite) {
    _favorite = favorite;
  }
 
  public String getJsonText () {
    return _jsonText;
  }
  public void setJsonText (String jsonText) {
    _jsonText = jsonText;
  }

  @Length (max=64, message="gradebook.custom.view.validation.title.length")
  public String getTitle () {
	  return _title;
  }
  public void setTitle (String _title) {
    this._title = _title;
  }
  
  // Returns the stored RowVersion unchanged, which stays null until it is set or loaded.
  public RowVersion getVersion()
  {
    return version;
  }
  public void setVersion (RowVersion version)
  {
    this.version = version;
  }

  // Returns the live map rather than a copy, so changes a caller makes to it change this view's
  // aliases.
  public Map<String, Id> getAliases()
  {
    return aliases;
  }
  public void setAliases(Map<String, Id> aliases)
  {
    this.aliases = aliases;
  }
  public boolean isHasUserIds()
  {
    return hasUserIds;
  }
  public void setHasUserIds(boolean hasUserIds)
  {
    this.hasUserIds = hasUserIds;
  }
  
  

}
