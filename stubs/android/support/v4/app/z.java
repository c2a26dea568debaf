// Stand-in for the support library's FragmentActivity, under the name the app's build gave it.
// The framework's Activity does the work.
package android.support.v4.app;

import android.app.Activity;

public class z extends Activity {
}
