/*
 * Reads the max value of the Length annotation on a public no-argument method of the given class,
 * and returns -1 when the method or the annotation can't be found.
 */
package blackboard.util;

import blackboard.platform.validation.constraints.Length;

import java.lang.reflect.Method;

public class AnnotationUtil {

    public static int getMaxLength(Class<?> clazz, String fieldGetterMethod) {
        try {
            Method m = clazz.getMethod(fieldGetterMethod, (Class[])null);
            if (m == null) {
                return -1;
            }
            Length l = m.getAnnotation(Length.class);
            return l.max();
        } catch(Exception ignore) {
            // missing method or annotation: no max length known
        }
        return -1;
    }
}
