/*
 * Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase:firebase-auth, not served; a
 * sign-in service): anonymous sign-in always succeeds.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * A task that has already completed successfully; its listeners run on the main thread.
     */
    public Task<Void> signInAnonymously() {
        return Tasks.forResult(null);
    }
}
