package blackboard.util;

import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * A class for Grade formatting.
 *
 */
public final class GradeFormat
{
    private static final int DECIMAL_PLACE = 2;
    
    private NumberFormat _ptFormat = null;
    private NumberFormat _percentFormat = null;
    
    /**
     * Modifies the formats obtained from the locale by capping them at 2 fraction digits. A new
     * instance is built on every getInstance call.
     */
    private GradeFormat(BbLocale locale)
    {
        _percentFormat = locale.getPercentFormat();
        _percentFormat.setMaximumFractionDigits(DECIMAL_PLACE);
        
        _ptFormat = locale.getNumberFormat();
        _ptFormat.setMaximumFractionDigits(DECIMAL_PLACE);
    }
    
    /**
     * Create a grade format instance from the locale
     *
     * @param locale the locale to use to format grades
     * @return an instance of grade format
     */
    public static GradeFormat getInstance(BbLocale locale)
    {
        return new GradeFormat(locale);
    }
    
    /**
     * Create a grade format instance that formats numbers based
     * on the current request locale.
     *
     * @return an instance of grade format
     */
    public static GradeFormat getInstance()
    {
        return getInstance(LocaleManagerFactory.getInstance().getLocale());
    }
    
    /**
     * Get the number format, which limits the fraction digits to 2 places.
     * 
     * @return NumberFormat
     */
    public NumberFormat getPointFormat()
    {
        return _ptFormat;
    }
    
    /**
     * Get the percent format, which limits the fraction digits to 2 places.
     *
     * @return NumberFormat
     */
    public NumberFormat getPercentFormat()
    {
        return _percentFormat;
    }
    
    /**
     * Formatting points, based on what the specified locale wants.
     * 
     * @param points
     * @return String
     */
    public final String formatPoints(Double points)
    {
        // A null value formats as zero. A Double is narrowed to float, so digits beyond float
        // precision are lost.
        float fPoints = 0;
        if(points != null)
            fPoints = points.floatValue();
        return formatPoints(fPoints);
    }
    
    /**
     * Formatting points, based on what the specified locale wants.
     * 
     * @param points
     * @return String
     */
    public final String formatPoints(Float points)
    {
        float fPoints = 0;
        if(points != null)
            fPoints = points.floatValue();
        
        return formatPoints(fPoints);
    }
    
    
    /**
     * Format Points.
     *
     * @param points
     * @return String
     */
    public final String formatPoints(float points)
    {
        // Using Float.toString rounds the float's shortest decimal text, not its binary value. For
        // example, 2.675f becomes "2.675" and rounds to 2.68, whereas its exact binary value would
        // round to 2.67.
        String ptsStr = Float.toString(points);
        
        BigDecimal bd = new BigDecimal(ptsStr);
        bd = bd.setScale(DECIMAL_PLACE, BigDecimal.ROUND_HALF_UP);
        
        // The HALF_UP rounding above takes effect before the format's own rounding, which defaults
        // to HALF_EVEN. For example, 0.125 gives 0.13 here rather than 0.12.
        String retVal = getPointFormat().format(bd.doubleValue());

        return retVal;
    }
}
