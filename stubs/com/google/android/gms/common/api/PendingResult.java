// Stands in for Play services' PendingResult: the result of a queued call, once it is set.
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result> {
    R await();
}
