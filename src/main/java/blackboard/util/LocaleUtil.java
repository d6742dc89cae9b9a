package blackboard.util;

import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Utility functions for determining if a locale is left-to-right or not
 *
 */
public class LocaleUtil
{
    public enum RelativeAlignment {NATURAL, INVERSE};
    public enum AbsoluteAlignment {LEFT, RIGHT}
    
    /**
     * Determine if a locale is left-to-right or not
     *
     * @return true if the request locale is left-to-right, false if it is right-to-left
     */
    public static boolean isLeftToRight()
    {
        return LocaleManagerFactory.getInstance().getLocale().getIsLeftToRight();
    }
    
    /**
     * Find the absolute alignment for the request locale
     *
     * @param relativeAlignment the relative alignment
     * @return one of the absolute alignnments (LEFT or RIGHT)
     */
    public static String getAlignAttrValue(String relativeAlignment)
    {
        String absoluteAlignment = relativeAlignment;
        // The original input is kept so an unrecognized value is returned unchanged. A null or
        // blank value is treated as NATURAL and becomes LEFT or RIGHT.
        if ((relativeAlignment == null) || (relativeAlignment.trim().length() == 0))
        {
            relativeAlignment = RelativeAlignment.NATURAL.name();
        }

        if (LocaleManagerFactory.getInstance().getLocale().getIsLeftToRight())
        {
            // Matching ignores case, so "inverse" under a right-to-left locale gives "LEFT".
            if (relativeAlignment.equalsIgnoreCase(LocaleUtil.RelativeAlignment.INVERSE.name()))
            {
                absoluteAlignment = LocaleUtil.AbsoluteAlignment.RIGHT.name();
            }
            else if (relativeAlignment.equalsIgnoreCase(LocaleUtil.RelativeAlignment.NATURAL.name()))
            {
                absoluteAlignment = LocaleUtil.AbsoluteAlignment.LEFT.name();
            }
        }
        else
        {
            if (relativeAlignment.equalsIgnoreCase(LocaleUtil.RelativeAlignment.INVERSE.name()))
            {
                absoluteAlignment = LocaleUtil.AbsoluteAlignment.LEFT.name();
            }
            else if (relativeAlignment.equalsIgnoreCase(LocaleUtil.RelativeAlignment.NATURAL.name()))
            {
                absoluteAlignment = LocaleUtil.AbsoluteAlignment.RIGHT.name();
            }
        }
        return absoluteAlignment;
    }

    /**
     * Get the absolute alignment based on the relative alignment value
     *
     * @param  relativeAlignment relative alignment value
     * @return corresponding absolute alignment value
     */
    public static String getAlignAttrValue(LocaleUtil.RelativeAlignment relativeAlignment)
    {
       return getAlignAttrValue(relativeAlignment.name());
    }

    
    /**
     * Get the integral locale based in the passed string
     * @param locale 
     * @return corresponding locale
     * Language-only locales are mapped as follows:
     * 
     * en=en_US
     * de=de_DE
     * ar=ar_SA
     * it=it_IT
     * fr=fr_FR
     * nl=nl_NL
     * es=es_ES
     * ja=ja_JP
     * zh=zh_CN
     */
    public static Locale getIntegralLocale(String locale){
    	
    	// The string is split on "_" into at most three parts. Missing parts are empty and extra
    	// tokens are ignored. For example, "en" maps to en_US, while "fr_CA" is returned as fr_CA.
    	StringTokenizer st = new StringTokenizer(locale,"_",false);
    	String localeString[] = new String[]{"","",""};
    	
    	for (int i=0;st.hasMoreTokens() && i<3;i++){
    		localeString[i] = st.nextToken();
    	}
    	
    	return getIntegralLocale(new Locale(localeString[0],localeString[1],localeString[2])); 	
    }
    
    /**
     * Get the integral locale based in the passed object
     * @param locale 
     * @return corresponding locale
     * Language-only locales are mapped as follows:
     * 
     * en=en_US
     * de=de_DE
     * ar=ar_SA
     * it=it_IT
     * fr=fr_FR
     * nl=nl_NL
     * es=es_ES
     * ja=ja_JP
     * zh=zh_CN
     */
    public static Locale getIntegralLocale(Locale locale){
    	
    	Locale alocale = locale;
		   
		   // Only a locale with just a language equals these constants, so at most one branch
		   // matches. A locale that carries a country passes through unchanged.
		   if (locale.equals(Locale.ENGLISH)){
			   alocale = Locale.US;
		   }
		   if (locale.equals(Locale.GERMAN)){
			   alocale = Locale.GERMANY;
		   }
		   if(locale.equals(Locale.CHINESE)){
			   alocale = Locale.CHINA;
		   }
		   if(locale.equals(Locale.FRENCH)){
			   alocale = Locale.FRANCE;
		   }
		   if(locale.equals(Locale.ITALIAN)){
			   alocale = Locale.ITALY;
		   }
		   if(locale.equals(Locale.JAPANESE)){
			   alocale = Locale.JAPAN;
		   }
		   // For a language-only locale, toString() is just the language code, so this matches
		   // "ar" and nothing longer.
		   if(locale.toString().equals("ar")){
			   alocale = new Locale("ar","SA");
		   }
		   if(locale.toString().equals("nl")){
			   alocale = new Locale("nl","NL");
		   }
		   if(locale.toString().equals("es")){
			   alocale = new Locale("es","ES");
		   }
		   if(locale.toString().equals("it")){
			   alocale = new Locale("it","IT");
		   }
		   return alocale;
    }
}
