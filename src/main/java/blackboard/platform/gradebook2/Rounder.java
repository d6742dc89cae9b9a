package blackboard.platform.gradebook2;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds grade values half up: to 2 decimal places for display and statistics, to 5 for the
 * scores that are stored and calculated with.
 */
public final class Rounder
{
  private Rounder()
  {
  }

  public static double round(double value)
  {
    return round(value, 2);
  }

  public static double round5(double value)
  {
    return round(value, 5);
  }

  private static double round(double value, int places)
  {
    // NaN and infinities are returned unchanged, because BigDecimal.valueOf throws
    // NumberFormatException for them.
    if (Double.isNaN(value) || Double.isInfinite(value))
    {
      return value;
    }
    // valueOf starts from the double's shortest decimal string, so 2.675 rounds to 2.68 rather
    // than the 2.67 its binary value would give.
    return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
  }
}
