package blackboard.platform.blog;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The period a blog index covers: a year, or a month of a year (month is -1 for a year index).
 * Ordered by time.
 */
public class BlogIndexId implements Comparable<BlogIndexId>, Serializable
{
  private static final long serialVersionUID = 1L;

  private final int year;
  /**
   * Calendar.MONTH is 0-based, so January is 0. A year index uses -1, which sorts before every
   * month of its year.
   */
  private final int month;

  public BlogIndexId(int year, int month)
  {
    this.year = year;
    this.month = month;
  }

  /**
   * The period of the given type that a date falls in.
   */
  public static BlogIndexId forDate(BlogIndexType type, Calendar date)
  {
    // The month is dropped for a YEAR index, so all dates of one year give equal ids.
    return new BlogIndexId(date.get(Calendar.YEAR), type == BlogIndexType.YEAR ? -1 : date.get(Calendar.MONTH));
  }

  public int getYear()
  {
    return year;
  }

  public int getMonth()
  {
    return month;
  }

  public int compareTo(BlogIndexId o)
  {
    if (year != o.year)
      return year < o.year ? -1 : 1;
    return month < o.month ? -1 : (month == o.month ? 0 : 1);
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof BlogIndexId && compareTo((BlogIndexId) o) == 0;
  }

  @Override
  public int hashCode()
  {
    // Months -1 to 11 give 13 values per year, so no two valid ids share a hash. For example, year
    // 1 month -1 gives 12, year 1 month 11 gives 24, and year 2 month -1 gives 25.
    return year * 13 + month;
  }
}
