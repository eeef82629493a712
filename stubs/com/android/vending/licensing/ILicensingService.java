package com.android.vending.licensing;

/**
 * Stand-in for the Play licensing service's binder interface (not served). Only its name is used,
 * as the action the checker binds to; no implementation exists here.
 */
public interface ILicensingService {
}
