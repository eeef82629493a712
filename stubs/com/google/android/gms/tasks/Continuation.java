package com.google.android.gms.tasks;

/** Stand-in for Play services' Continuation (not served on Maven Central): the one method s_2 implements. */
public interface Continuation<TResult, TContinuationResult> {
	TContinuationResult then(Task<TResult> task) throws Exception;
}
