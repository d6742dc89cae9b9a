package blackboard.util;

import java.util.Iterator;

/**
 * An Iterator implementation over a range of values.
 *
 */
public class RangeIterator implements Iterator<Integer>
{
  private final int _max;
  private final int _step;
  private int _current;

  /**
   * Constructor using a default step value of 1.
   * @param start  The starting value.
   * @param max    The limit of the range (inclusive).
   */
  public RangeIterator(int start, int max)
  {
    this(start, max, 1);
  }

  /**
   * Constructor from starting value to max value, at step increments.
   * @param start  The starting value.
   * @param max    The limit of the range.
   * @param step   The increment.
   */
  public RangeIterator(int start, int max, int step) {
    _max = max;
    _step = step;
    _current = start;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hasNext()
  {
    // Inclusive bound: (1, 5, 2) yields 1, 3, 5. The step must be positive, or hasNext stays true
    // once it is true.
    return _current <= _max;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Integer next()
  {
    int result = _current;
    _current += _step;
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void remove()
  {
    // Values are computed, not stored, so there is nothing to remove.
    throw new UnsupportedOperationException("Remove isn't supported.");
  }
}
