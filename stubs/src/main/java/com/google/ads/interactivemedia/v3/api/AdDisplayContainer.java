// Stand-in for the IMA SDK's AdDisplayContainer (the stand-in ads show nothing in the container).
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class AdDisplayContainer {

    AdDisplayContainer() {
    }

    public void setAdContainer(ViewGroup container) {
    }
}
