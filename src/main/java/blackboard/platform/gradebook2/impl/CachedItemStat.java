package blackboard.platform.gradebook2.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.gradebook2.GradableItem;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Cached mean and median statistics of a gradable item in a course, as shown to students.
 */
@Table("gradebook_sstu_stat_cache")
public class CachedItemStat extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(CachedItemStat.class);

  @Column("crsmain_pk1")
  @RefersTo(Course.class)
  private Id courseId;

  @Column("gradebook_main_pk1")
  @RefersTo(GradableItem.class)
  private Id gradableItemId;

  @Column("created")
  private Calendar dateCreated;

  @Column("median")
  private double median;

  @Column("mean")
  private double mean;

  /**
   * @return the courseId
   */
  public Id getCourseId()
  {
    return courseId;
  }

  /**
   * @param courseId the courseId to set
   */
  public void setCourseId(Id courseId)
  {
    this.courseId = courseId;
  }

  /**
   * @return the dateCreated
   */
  public Calendar getDateCreated()
  {
    return dateCreated;
  }

  /**
   * @param dateCreated the dateCreated to set
   */
  public void setDateCreated(Calendar dateCreated)
  {
    this.dateCreated = dateCreated;
  }

  /**
   * @return the itemId
   */
  public Id getGradableItemId()
  {
    return gradableItemId;
  }

  /**
   * @param itemId the itemId to set
   */
  public void setGradableItemId(Id itemId)
  {
    this.gradableItemId = itemId;
  }

  /**
   * @return the mean
   */
  public double getMean()
  {
    // Unboxing a null Double here throws NullPointerException, so callers must always pass a
    // value.
    return mean;
  }

  /**
   * @param mean the mean to set
   */
  public void setMean(Double mean)
  {
    // Auto-unboxing makes a null argument throw NullPointerException instead of storing a missing
    // mean.
    this.mean = mean;
  }

  /**
   * @return the median
   */
  public double getMedian()
  {
    return median;
  }

  /**
   * @param median the median to set
   */
  public void setMedian(Double median)
  {
    // Same unboxing rule as setMean: a null median throws rather than being stored.
    this.median = median;
  }

  /**
   * Builds a lookup by gradable item id; when two stats share an item id, the later one in
   * iteration order wins.
   */
  public static Map<Id, CachedItemStat> toItemStatsByItemId(Collection<CachedItemStat> itemStats)
  {
    // An empty input returns the immutable shared empty map, so callers must not add to the
    // result.
    if (itemStats.isEmpty())
      return Collections.emptyMap();

    Map<Id, CachedItemStat> statsByItemId = new HashMap<Id, CachedItemStat>();
    for (CachedItemStat stat: itemStats)
    {
      statsByItemId.put(stat.getGradableItemId(), stat);
    }

    return statsByItemId;
  }
}
