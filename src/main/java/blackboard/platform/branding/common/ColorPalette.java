package blackboard.platform.branding.common;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

import org.apache.commons.lang.ObjectUtils;

/**
 * All the required/optional attributes of a ColorPalette.
 * 
 */
@Table("color_palette")
public class ColorPalette extends AbstractIdentifiable
{

  // constants
  public static final DataType DATA_TYPE = new DataType(ColorPalette.class);
  /**
   * Name of the property that holds the required palette version.
   */
  public static final String REQUIRED_VERSION = "colorpalette.required.version";

  // private fields

  @Column(value = "name", def = "name", multiByte = true)
  private String _name;

  /**
   * The external reference names the folder that getCssLocation builds into the stylesheet path.
   */
  @Column(value = "ext_ref", def = "extRef")
  private String _extRef;

  @Column(value = "default_ind", def = "isDefault")
  private boolean _isDefault;

  @Column(value = "description", def = "description", multiByte = true)
  private String _description;

  /**
   * 
   * @return name of the color palette
   */
  public String getName()
  {
    return _name;
  }

  /**
   * 
   * @param _name
   */
  public void setName(String _name)
  {
    this._name = _name;
  }

  /**
   * 
   * @return External reference that indicates the CSS folder that defines the look of color palette
   */
  public String getExtRef()
  {
    return _extRef;
  }

  /**
   * 
   * @param ref
   */
  public void setExtRef(String ref)
  {
    this._extRef = ref;
  }

  /**
   * Specifies whether or not the color palette is a default system-provided palette (the other is a custom palette provided by the customer)
   * 
   * @return boolean true if default, False otherwise
   */
  public boolean getIsDefault()
  {
    return _isDefault;
  }

  /**
   * 
   * @param isDefault
   */
  public void setIsDefault(boolean isDefault)
  {
    this._isDefault = isDefault;
  }

  /**
   * 
   * @return color palette description
   */
  public String getDescription()
  {
    return _description;
  }

  /**
   * 
   * @param description
   */
  public void setDescription(String description)
  {
    this._description = description;
  }

  /**
   * Path of the palette's css file; default palettes and custom palettes live under different folders
   */
  public String getCssLocation()
  {
    // The default flag picks the root folder. For ext ref "blue", a default palette gives
    // "/colorpalettes/blue/colorpalette.css" and a custom one gives
    // "/branding/colorpalettes/blue/colorpalette.css". A null ext ref becomes the text "null" in
    // the path.
    if (this._isDefault)
    {
      return "/colorpalettes/" + this._extRef + "/colorpalette.css";
    }
    else
    {
      return "/branding/colorpalettes/" + this._extRef + "/colorpalette.css";
    }
  }

  /**
   * This method checks for the equality of the object<br>
   * Two ColorPalette Objects are said to be equal if all the fields of the objects are equal
   * 
   * @param obj
   */
  @Override
  public boolean equals(Object obj)
  {
    if (null != obj && obj instanceof ColorPalette)
    {
      if (obj == this)
      {
        return true;
      }
      else
      {
        ColorPalette colorPalette = (ColorPalette) obj;
        // Every stored field is compared, including the id, so an unsaved copy never equals a
        // saved palette with the same content.
        return ObjectUtils.equals(colorPalette.getExtRef(), this.getExtRef()) && ObjectUtils.equals(colorPalette.getName(), this.getName())
            && ObjectUtils.equals(colorPalette.getId(), this.getId())
            && ObjectUtils.equals(colorPalette.getIsDefault(), this.getIsDefault())
            && ObjectUtils.equals(colorPalette.getDescription(), this.getDescription());
      }
    }
    return false;
  }

}
