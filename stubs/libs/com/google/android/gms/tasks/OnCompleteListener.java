// Stand-in for com.google.android.gms.tasks.OnCompleteListener (play-services-tasks), written
// here for Koneksiku; it is not the real library.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
