/*
 * Joins string arrays into one string separated by "#@!" and splits such strings back apart,
 * optionally converting each piece to a target class with a beanutils Converter.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.Converter;

public class ValueListConcatenationUtils {
  private static final String DELIMITER = "#@!";

  /**
   * For example, {"a","b"} becomes "a#@!b". An empty array gives "", and a null element is
   * appended as the text "null". A null array returns null.
   */
  public static String concatenate(String[] stringArray) {
    if (stringArray == null) {
      return null;
    }
    StringBuilder concat = new StringBuilder();
    boolean first = true;
    for (String string : stringArray) {
      if (first) {
        first = false;
      } else {
        concat.append(DELIMITER);
      }
      concat.append(string);
    }
    return concat.toString();
  }
  /**
   * A null input gives an empty array, while "" gives a one-element array holding "". Trailing
   * empty pieces are dropped by split, so "a#@!" gives {"a"}.
   */
  public static Object[] unconcatenate(String concat) {
    if (concat == null) {
      return new Object[0];
    }
    return concat.split(DELIMITER);
  }
  
  /**
   * Empty input yields an empty array. For String targets the split pieces are returned as they
   * are. Any other class converts each piece in order, so "1#@!2" with Integer gives the values 1
   * and 2 if the converter handles Integer.
   */
  public static Object[] unconcatenate(Converter converter, Class<?> javaClass, String concat) {
    if(StringUtil.isEmpty(concat)){
      return new Object[0];
    }
    String[] strValues = concat.split(DELIMITER);
    if(javaClass == String.class) {
      return strValues;
    } else {
      List<Object> objValueList = new ArrayList<Object>();
      for(String value : strValues){
        objValueList.add(converter.convert(javaClass, value));
      }
      return objValueList.toArray();
    }
  }
}
