// Stand-in for Firebase Auth (a sign-in service, not rebuilt): the signed-in user.
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getUid() {
        return UUID.nameUUIDFromBytes(email.toLowerCase().getBytes()).toString().replace("-", "");
    }

    public String getEmail() {
        return email;
    }
}
