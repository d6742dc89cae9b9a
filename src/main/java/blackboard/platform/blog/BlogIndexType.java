package blackboard.platform.blog;

/**
 * How a blog's posted entries are grouped in its index (blogs.index_type): by year, or by month of
 * each year.
 */
public enum BlogIndexType
{
  /**
   * forDate gives month -1 for YEAR and the calendar month for MONTH.
   */
  YEAR, MONTH
}
