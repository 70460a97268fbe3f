/*
 * Names View.OnClickListener under this package without adding methods.
 */
package ui.callback;

import android.view.View;

public interface ClickCallback extends View.OnClickListener {
}
