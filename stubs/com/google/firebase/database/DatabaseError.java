// Stand-in for the Firebase Realtime Database client: the error a callback may be given. The
// in-memory tree never refuses a read or write, so none is made.
package com.google.firebase.database;

public class DatabaseError {
}
