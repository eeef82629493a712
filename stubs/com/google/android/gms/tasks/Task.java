package com.google.android.gms.tasks;

/** Stand-in for Play services' Task (not served on Maven Central): only the type s_2 names. */
public abstract class Task<TResult> {
}
