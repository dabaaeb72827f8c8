// Stand-in for the sign-in service's task: a finished outcome (success, or its exception) that
// tells its listener, posted on the main looper.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class TaskResult<T> {
	private final Exception exception;

	/** A null exception means success. */
	public TaskResult(Exception exception_) {
		exception = exception_;
	}

	public void addCompleteListener(final CompletionListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(TaskResult.this);
			}
		});
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public Exception getException() {
		return exception;
	}
}
