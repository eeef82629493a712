/*
 * Wraps a BooleanCallback so the outcome of the license check is first shown as a success or
 * failure toast, then passed on to the wrapped callback if there is one.
 */
package com.garbelio.webcam.utils;

public final class LicenseCallback implements CheatUtils.BooleanCallback, Prefs.LicenseResult {
    public final CheatUtils.BooleanCallback delegate;

    public LicenseCallback(CheatUtils.BooleanCallback delegate_) {
        delegate = delegate_;
    }

    @Override public void onResult(boolean result) {
        if (result) {
            CheatUtils.showToast("Successfully received license");
        } else {
            CheatUtils.showToast("License cannot be checked");
        }
        if (delegate != null) {
            delegate.onResult(result);
        }
    }
}
