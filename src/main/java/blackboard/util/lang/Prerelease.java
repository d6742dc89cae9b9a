package blackboard.util.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * To flag a class or method as Prerelease is to note that it may change or be removed entirely 
 * in future releases and that, as a result, other code should not reference it directly 
 * (e.g. via extension).
 */ 
@Retention(RetentionPolicy.CLASS)
public @interface Prerelease {
}
