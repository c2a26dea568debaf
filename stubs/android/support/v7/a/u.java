// Stand-in for the support library's AlertDialog.Builder, under the names the app's build gave it.
// The framework's AlertDialog.Builder does the work.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;

public class u extends AlertDialog.Builder {

    public u(Context context) {
        super(context);
    }

    /** setMessage(int) */
    public u b(int messageId) {
        setMessage(messageId);
        return this;
    }

    /** create() */
    public AlertDialog b() {
        return create();
    }
}
