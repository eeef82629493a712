package com.garbelio.webcam;

import android.app.Activity;

public final class ActivityCallback implements Rolling.CallbackInterface {
    public final Rolling rolling;
    public final Activity activity;

    public ActivityCallback(Rolling rolling, Activity activity) {
        this.rolling = rolling;
        this.activity = activity;
    }
}
