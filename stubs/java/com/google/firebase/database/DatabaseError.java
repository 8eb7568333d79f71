/*
 * Stand-in for the Firebase Realtime Database error type; the local tree never fails a read.
 */
package com.google.firebase.database;

public class DatabaseError {
}
