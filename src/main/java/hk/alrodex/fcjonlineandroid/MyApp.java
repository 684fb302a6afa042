package hk.alrodex.fcjonlineandroid;

import android.app.Application;

import hk.alrodex.fcjonlineandroid.model.Dict;

import java.util.ArrayList;

import org.solovyev.android.checkout.Billing;

public class MyApp extends Application {
    private static MyApp instance;

    // dictionary entries, kept until a login, logout or purchase clears them
    public ArrayList<Dict> dictList;

    private Billing billing;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public Billing getBilling() {
        if (billing == null) {
            billing = new Billing(this, new Billing.DefaultConfiguration() {
                @Override
                public String getPublicKey() {
                    // the publisher's key is not held by the project: a placeholder, so no signature verifies
                    return getString(R.string.billing_public_key);
                }
            });
        }
        return billing;
    }
}
