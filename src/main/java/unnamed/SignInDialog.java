/*
 * Builds an alert dialog for signing in to or out of Firebase email authentication, filled from
 * and written back to the shared GlobalClass state. The constructor picks one of two layouts based
 * on helper mode, fills in the saved email and password, and wires the positive and Cancel
 * buttons. showDialog must be called to create and show the dialog, because it sets the dialog
 * field that Cancel dismisses through. On the positive button, with no current user, a sign-in is
 * started and authCallback later attaches the database reference and listener; with a user, it
 * signs out and detaches them. messageHandler rewrites the status line, and uiHandler receives
 * what 2 whenever the caller should refresh.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import kuma.LingoCards.Global.AllFunction;
import kuma.LingoCards.Global.GlobalClass;
import kuma.lingocards.spanishmexican.R;

public class SignInDialog extends AlertDialog.Builder {
	// a subset of globals used by the dialog

	public GlobalClass globalState;
	/**
	 * Gives the realtime database reference, keyed by the md5 of the signed-in email.
	 */
	public DataSource dataSource;
	public Activity activity;
	public Context context;
	public Handler messageHandler;
	/**
	 * Owned by the caller; receives empty message 2 after helper mode, sign-out or a lost sign-in
	 * changes state.
	 */
	public Handler uiHandler;
	public FirebaseAuth auth;

	// views required by the dialog

	public AlertDialog dialog;

	public EditText emailInput;
	public EditText passwordInput;
	/**
	 * Set only in the helper layout; it stays null otherwise, so it is read only when getHelper()
	 * is true.
	 */
	public EditText xpInput;

	public TextView helperLabel;
	public TextView statusView;

	// the dialog implementation

	public final String tag = SignInDialog.class.getSimpleName();

	public SignInDialog(final Context context_, final Activity activity_,
			final GlobalClass global_, final FirebaseAuth auth_,
			final DataSource dataSource_, final Handler uiHandler_) {

		super(context_);

		context = context_;
		activity = activity_;
		globalState = global_;
		auth = auth_;
		dataSource = dataSource_;
		uiHandler = uiHandler_;

		// Status codes: 1 shows describeState(), 2 prefixes it with ", " and 0 prefixes it with
		// "No Internet, ".
		messageHandler = new SafeHandler(activity_) {
			public void handleMessage(Message message) {
				super.handleMessage(message);

				switch (message.what) {
				case 1:
					statusView.setText(describeState());
					break;

				case 2:
					statusView.setText(String.format(", %s", describeState()));
					break;

				case 0:
					statusView.setText(String.format("No Internet, %s",
							describeState()));
					break;
				}
			}
		};

		setTitle("Sign In Dialog");

		LayoutInflater inflater = LayoutInflater.from(context_);
		View view;

		// Helper mode adds an environment toggle and an xp field to the layout.
		if (global_.getHelper()) {
			// inflate dialog with helper inputs

			view = inflater.inflate(R.layout.alertdialog_layout_helper, null);

			ToggleButton toggle = (ToggleButton) view.findViewById(R.id.env);
			toggle.setChecked(global_.getEnvServer());
			toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The toggle writes to global state as soon as it changes, without waiting for
					// the positive button.
					globalState.setEnvServer(isChecked);
				}
			});

			helperLabel = (TextView) view.findViewById(R.id.xp_label);
			xpInput = (EditText) view.findViewById(R.id.xp);
		} else {
			// inflate dialog without helper inputs

			view = inflater.inflate(R.layout.alertdialog_layout, null);
		}

		emailInput = (EditText) view.findViewById(R.id.email);
		passwordInput = (EditText) view.findViewById(R.id.password);

		statusView = (TextView) view.findViewById(R.id.status);
		statusView.setText(describeState());

		// set up dialog inputs
		emailInput.setText(global_.getEmail());
		passwordInput.setText(global_.getPassword());

		// The status is set directly above and posted again here, so it is redrawn once the
		// handler runs.
		messageHandler.sendEmptyMessage(1);

		setView(view);

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				// Cancel keeps the typed email but drops any edited password.
				globalState.setEmail(emailInput.getText().toString());

				SignInDialog.this.dialog.dismiss();
			}
		};

		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				String email = emailInput.getText().toString();
				String password = passwordInput.getText().toString();

				// process xp input, if required

				if (globalState.getHelper()) {
					// Empty or non-numeric text is ignored, and so is zero or below; for example,
					// "150" sets the total score to 150.
					try {
						int xp = Integer.parseInt(xpInput.getText().toString());
						if (xp > 0)
							globalState.setTotalScore(xp);
					} catch (Exception e) {
						// ignore
					}
				}

				// change in `automatic` login values

				globalState.setEmail(email);
				// Credentials are saved before the connectivity check, so they persist even when
				// there is no internet.
				globalState.setPassword(password);

				// attempt to authenticate

				if (!AllFunction.isConnectedtoInternet(context)) {
					// With no internet, only the status line changes and uiHandler is not
					// notified.
					messageHandler.sendEmptyMessage(0);
				}

				else {
					// Two special password to enable/disable help mode
					if (globalState.getPassword().equals("startHelper")
							&& !globalState.getHelper()) {
						// The checks read the password just saved above. "startHelper" only acts
						// when helper mode is off and "stopHelper" only when it is on; otherwise
						// the value goes on to authentication as a normal password.
						globalState.setHelper(true);
					} else if (globalState.getPassword().equals("stopHelper")
							&& globalState.getHelper()) {
						globalState.setHelper(false);
					} else {

						// Sign-in starts only when both fields are non-empty. The early return
						// skips the uiHandler message, because authCallback reports the result.
						if (auth.getCurrentUser() == null) {
							if (!email.isEmpty() && !password.isEmpty()) {
								auth.signInWithEmailAndPassword(
										email, password)
										.addOnCompleteListener(authCallback);
							}
							return;

						} else {
							// The listener is detached before the reference is cleared, since
							// removeListener needs that reference.
							auth.signOut();

							if (globalState.databaseRef != null) {
								if (globalState.databaseListener != null) {
									globalState.databaseRef.removeListener(globalState.databaseListener);
									globalState.databaseListener = null;
								}
								globalState.databaseRef = null;
							}
							globalState.setSignIn(false);
						}
					}

					uiHandler.sendEmptyMessage(2);
				}
			}
		};

		// The label is chosen once, when the dialog is built. The shared listener checks
		// auth.getCurrentUser() again at click time.
		if (auth.getCurrentUser() == null) {
			setPositiveButton(R.string.NSLS_OK, okListener);
		} else {
			setPositiveButton("Sign Out", okListener);
		}
		setNegativeButton(R.string.NSLS_CANCEL, cancelListener);
	}

	/**
	 * Runs when sign-in finishes. It reads emailInput at completion time to hash the reference
	 * key, and replaces any existing database listener before starting a new one. On failure it
	 * shows a toast, and only if the global flag was signed in does it clear the flag and notify
	 * uiHandler.
	 */
	public OnCompleteListener<Object> authCallback = new OnCompleteListener<Object>() {
		@Override
		public void onComplete(Task<Object> task) {
			if (task.isSuccessful()) {
				// Sign in successful!

				// Initialize realtime database and start database listener
				if (globalState.databaseRef == null) {
					String emailMd5 = AllFunction.md5(emailInput.getText().toString());
					globalState.databaseRef = dataSource.getReference(emailMd5);
				}

				if (globalState.databaseListener != null) {
					globalState.databaseRef.removeListener(globalState.databaseListener);
				}
				globalState.initDatabaseListener();

			} else {
				Toast.makeText(context, "Your Email/Password is not Valid",
						Toast.LENGTH_SHORT).show();
				if (globalState.getSignIn()) {
					globalState.setSignIn(false);
					uiHandler.sendEmptyMessage(2);
				}
			}
		}
	};

	public AlertDialog showDialog() {
		// The window's decor view is changed only after show(), once the dialog window exists.
		dialog = create();
		dialog.show();
		dialog.getWindow().getDecorView().setSystemUiVisibility(AllFunction.IMMERSIVE_FLAGS);
		return dialog;
	}

	/**
	 * Builds the status text. The state reads "Unlocked" when any of full version, sign-in or
	 * helper mode is set; for example, no user with helper on gives "Signed Out, Unlocked, Helper
	 * ON".
	 */
	public String describeState() {
		String signInState, subscriptionState;

		if (null == auth.getCurrentUser()) {
			signInState = "Signed Out";
		} else {
			signInState = "Signed In";
		}

		if (!globalState.getFullVersion() && !globalState.getSignIn()
				&& !globalState.getHelper()) {
			subscriptionState = "Locked";
		} else {
			subscriptionState = "Unlocked";
		}
		String helperState = globalState.getHelper() ? ", Helper ON" : "";

		return String.format("%s, %s%s", signInState, subscriptionState,
				helperState);
	}

}
