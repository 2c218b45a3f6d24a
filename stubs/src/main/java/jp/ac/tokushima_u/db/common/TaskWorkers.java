// Stand-in for the EDB library's TaskWorkers: runs each started task at once, in the caller's thread.
package jp.ac.tokushima_u.db.common;

public class TaskWorkers {
	public TaskWorkers(TaskWorkers parent, int n) {
	}
	/** Runs the task; it has finished when this returns. */
	public void startWorker(Runnable task, int priority) {
		task.run();
	}
}
