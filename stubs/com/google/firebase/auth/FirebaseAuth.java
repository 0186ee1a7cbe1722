// Stand-in for Firebase Auth (a sign-in service, not rebuilt): any email with a non-empty password
// signs in, as a user whose uid follows from the email. The result comes later on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        final TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (email.isEmpty() || password.isEmpty()) {
                    result.setException(new IllegalArgumentException("The email and password must not be empty."));
                } else {
                    currentUser = new FirebaseUser(email);
                    result.setResult(null);
                }
            }
        });
        return result.getTask();
    }
}
