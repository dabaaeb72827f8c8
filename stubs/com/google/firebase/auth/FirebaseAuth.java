// Stand-in for the sign-in service (not served): signs in locally a well-formed email with a
// password of 6+ characters; the task tells its listener on the main looper.
package com.google.firebase.auth;

import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
	private static final FirebaseAuth instance = new FirebaseAuth();
	private String currentUser;

	public static FirebaseAuth getInstance() {
		return instance;
	}

	/** The signed-in user (its email), or null. */
	public Object getCurrentUser() {
		return currentUser;
	}

	/**
	 * Unlike Firebase, the task holds the email rather than an AuthResult, and its failures are
	 * IllegalArgumentException rather than Firebase's own auth exceptions.
	 */
	public Task<Object> signInWithEmailAndPassword(String email, String password) {
		if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches())
			return Tasks.forException(new IllegalArgumentException("The email address is badly formatted."));
		if (password == null || password.length() < 6)
			return Tasks.forException(new IllegalArgumentException("The password is invalid."));
		currentUser = email;
		return Tasks.forResult((Object) email);
	}

	public void signOut() {
		currentUser = null;
	}
}
