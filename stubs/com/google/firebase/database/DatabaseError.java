// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database); the in-process
// tree has no server to refuse, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
