// Stand-in for Google Mobile Ads' AdRequest, which no registry here serves: only the members that
// the app calls. It requests nothing; the app never creates an ad (the trial stays switched off).
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
