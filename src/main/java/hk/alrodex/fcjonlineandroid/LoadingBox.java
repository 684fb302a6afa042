/*
 * Wraps a progress dialog that the user cannot cancel. Callers show it before a request and hide
 * it when the answer arrives.
 */
package hk.alrodex.fcjonlineandroid;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingBox {
    private ProgressDialog dialog;

    public LoadingBox(Context ctx) {
        dialog = new ProgressDialog(ctx);
        dialog.setMessage("載入中…");
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }
}
