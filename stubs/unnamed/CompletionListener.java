// Stand-in for the sign-in service's completion listener.
package unnamed;

public interface CompletionListener<T> {
	void onComplete(TaskResult<T> task);
}
