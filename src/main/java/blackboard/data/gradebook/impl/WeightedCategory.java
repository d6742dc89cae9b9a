package blackboard.data.gradebook.impl;

/**
 * A category's id with the weight each of its columns gets (the category weight shared among
 * them).
 */
public class WeightedCategory
{
  /**
   * Plain holder with no checks; the fields read 0 and 0.0 until set, and nothing here ties the
   * weight to the category's columns.
   */
  private int _categoryId;
  private float _weightPerOutcomeDefinition;

  public int getCategoryId()
  {
    return _categoryId;
  }

  public void setCategoryId(int categoryId)
  {
    _categoryId = categoryId;
  }

  public float getWeightPerOutcomeDefinition()
  {
    return _weightPerOutcomeDefinition;
  }

  public void setWeightPerOutcomeDefinition(float weightPerOutcomeDefinition)
  {
    _weightPerOutcomeDefinition = weightPerOutcomeDefinition;
  }
}
