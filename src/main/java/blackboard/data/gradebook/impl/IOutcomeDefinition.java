/*
 * Declares the readable and writable properties of a gradebook outcome definition. These are its
 * course, category and scale, held both as ids and as objects, plus title, position, due date,
 * handler link, visibility, possible points and weight. DATA_TYPE ties the interface to the
 * OutcomeDefinition class.
 */
package blackboard.data.gradebook.impl;

import blackboard.data.IBbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

public interface IOutcomeDefinition extends IBbObject
{

  public abstract DataType getDataType();

  public abstract Id getCourseId();

  public abstract void setCourseId(Id id);

  public abstract Id getCategoryId();

  public abstract void setCategoryId(Id id);

  public abstract Id getScaleId();

  public abstract void setScaleId(Id id);

  public abstract String getTitle();

  public abstract void setTitle(String s);

  public abstract String getDescription();

  public abstract void setDescription(String s);

  public abstract int getPosition();

  public abstract void setPosition(int i);

  public abstract Calendar getDueDate();

  public abstract void setDueDate(Calendar calendar);

  public abstract String getHandlerUrl();

  public abstract void setHandlerUrl(String s);

  public abstract String getLinkId();

  public abstract void setLinkId(String s);

  public abstract boolean isVisible();

  public abstract void setVisible(boolean flag);

  public abstract float getPossible();

  public abstract void setPossible(float f);

  public abstract float getWeight();

  public abstract void setWeight(float f);

  /**
   * Category and scale each have an object setter here and an id setter above; setting one does
   * not, by this interface, change the other.
   */
  public abstract OutcomeDefinitionCategory getCategory();

  public abstract void setCategory(OutcomeDefinitionCategory outcomedefinitioncategory);

  public abstract OutcomeDefinitionScale getScale();

  public abstract void setScale(OutcomeDefinitionScale outcomedefinitionscale);

  public abstract Calendar getDateAdded();

  public abstract void setDateAdded(Calendar calendar);

  /**
   * Built from OutcomeDefinition, the implementing class, so this value identifies that type.
   */
  public static final DataType DATA_TYPE = new DataType(blackboard.data.gradebook.impl.OutcomeDefinition.class);

}
