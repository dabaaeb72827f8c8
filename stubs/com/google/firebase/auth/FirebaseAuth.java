// Stand-in for the sign-in service (not served): signs in locally a well-formed email with a
// password of 6+ characters; the result reaches the listener on the main looper.
package com.google.firebase.auth;

import android.util.Patterns;

import unnamed.TaskResult;

public class FirebaseAuth {
	private static final FirebaseAuth instance = new FirebaseAuth();
	private String currentUser;

	public static FirebaseAuth getInstance() {
		return instance;
	}

	/** The signed-in user (its email), or null. */
	public Object c() {
		return currentUser;
	}

	/** Sign in with email and password. */
	public TaskResult<Object> e(String email, String password) {
		if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches())
			return new TaskResult<Object>(new IllegalArgumentException("The email address is badly formatted."));
		if (password == null || password.length() < 6)
			return new TaskResult<Object>(new IllegalArgumentException("The password is invalid."));
		currentUser = email;
		return new TaskResult<Object>(null);
	}

	/** Sign out. */
	public void f() {
		currentUser = null;
	}
}
