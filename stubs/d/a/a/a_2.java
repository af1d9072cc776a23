// Stand-in for EasyPermissions' AfterPermissionGranted: marks the method that PermissionHelper.dispatchResult
// runs again once every permission of request code a() was granted.
package d.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface a_2 {

    int a();
}
