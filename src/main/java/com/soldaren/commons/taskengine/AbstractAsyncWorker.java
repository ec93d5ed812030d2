/*
 * Base for background jobs run on the shared AsyncTaskMgr pool, tracked by a status that moves
 * PENDING, READY, RUNNING, then FINISHED or CANCELLED. execute marks the worker READY, calls
 * onPreExecute on the caller's thread and hands the worker to the manager, which wraps it in a
 * Runnable. A pool thread later calls start, which runs doInBackground only while READY, then
 * finish, which fires doneInBackground or cancelInBackground depending on the final status. cancel
 * acts on the current status: it drops a queued job or interrupts a running one.
 */
package com.soldaren.commons.taskengine;

import com.soldaren.commons.log.NLog;

/***
 * 异步类
 * 所有异步线程继承此类，然后通过execute()方法唤醒线程
 * 
 */
public abstract class AbstractAsyncWorker {
	
	/**
	 * When true, the manager may lower this worker to MIN_TASK_PRIORITY if ten or more tasks are
	 * already waiting at submission.
	 */
	private boolean enabledQueueCrowdStrategy = true;

	private AsyncTaskMgr taskmgr = AsyncTaskMgr.getInstance();

	private enum Status {
		/**
		 * 准备状态
		 */
		PENDING,
		/**
		 * 目前线程在队列中等候
		 */
		READY,
		/**
		 * 目前线程在执行中
		 */
		RUNNING,
		/**
		 * 目前线程已经取消
		 */
		CANCELLED,

		/**
		 * 目前线程已经结束
		 */
		FINISHED

	}
	// ///////////////////////接口////////////////////////////////////

	protected void onPreExecute() {

	}

	/**
	 * Hook run on the pool thread after doInBackground completes while the worker is still
	 * RUNNING; the default only logs.
	 */
	protected void doneInBackground() {
		NLog.log("AbstractAsyncWorker doneInBackground");
	}

	/**
	 * Called on the caller's thread when a queued worker is cancelled, and on the pool thread from
	 * finish when the status is CANCELLED.
	 */
	protected  void cancelInBackground(){
		NLog.log("AbstractAsyncWorker cancelInBackground");
	}

	/**
	 * 执行线程操作。此方法中执行真正具体的线程操作，上层类调用的execulte方法调用此方法来执行线程
	 * */
	protected abstract void doInBackground();

	// //////////////////////////////////////////////////////////////

	/**
	 * 任务id
	 */
	private long mBindTaskId;

	/**
	 * 绑定线程
	 */
	private Runnable mBindTask;

	/**
	 * volatile, so a status set on one thread, such as by cancel, is seen by the pool thread in
	 * start and finish.
	 */
	private volatile Status mStatus = Status.PENDING;

	private TaskPriority	priority = TaskPriority.NORMAL_TASK_PRIORITY;
	/**
	 * 启动当前线程。
	 */
	public final  AbstractAsyncWorker execute(){

		// Only READY and RUNNING block execute; a PENDING, FINISHED or CANCELLED worker is
		// submitted again and gets a new task id.
		if (mStatus == Status.RUNNING) {
			throw new IllegalStateException(
					"Cannot execute task:"
							+ " the task is already running.");
		}
		if(mStatus == Status.READY){
			throw new IllegalStateException("Cannot execute task:"
					+ " the task is already ready.");
		}
		// The status must be READY before addTask, because a pool thread may call start at once,
		// and start ignores any other status.
		setStatus(Status.READY);
		onPreExecute();
		mBindTaskId = taskmgr.addTask(this);

		return this;

	}



	/**
	 * 停止线程
	 */
	public boolean cancel() {

		boolean result = true;

		// Returns true only for READY and RUNNING. A running worker is only interrupted, so
		// doInBackground must check the interrupt itself; finish then calls cancelInBackground.
		switch (mStatus){
			case READY:
				setStatus(Status.CANCELLED);
				// Once the Task leaves the queue here, start is never reached, so the hook is
				// called directly.
				taskmgr.remove(this);
				cancelInBackground();
				break;
			case RUNNING:
				setStatus(Status.CANCELLED);
				taskmgr.interrupt(this);
				break;
			case PENDING:
				setStatus(Status.CANCELLED);
				// 继续执行default，返回false
			default:
				result = false;
				break;
		}

		return result;
	}
	/**
	 * 获取当前任务的优先级
	 * @return
     */
	public final TaskPriority getPriority(){
		return this.priority;
	}

	public final boolean getEnabledQueueCrowdStrategy(){
		return this.enabledQueueCrowdStrategy;
	}

	public final void	setEnabledQueueCrowdStrategy(boolean enabledQueueCrowdStrategy){
		this.enabledQueueCrowdStrategy = enabledQueueCrowdStrategy;
	}

	public final AbstractAsyncWorker setPriority(final TaskPriority priority){
		setPriority(priority, true);

		return this;
	}

	final void setPriority(final TaskPriority priority, boolean checkstatus){
		// Valid priorities are MIN through MAX, ordinals 1 to 5; NONE, ordinal 0, is rejected, and
		// a null priority throws NullPointerException.
		if (!priority.isActive(priority)) {
			throw new IllegalStateException(
					"Cannot set task Priority:"
							+ "Priority is invalid,It must be in the MIN_TASK_PRIORITY and between MAX_TASK_PRIORITY");
		}
		// Public callers always check, so a priority is frozen once the worker is queued;
		// AsyncTaskMgr passes false to lower it while the worker is already READY.
		if (((mStatus == Status.READY) || (mStatus == Status.RUNNING ))
			&& checkstatus) {
			throw new IllegalStateException(
					"Cannot set task Priority:"
							+ "Task is the task is already ready.");
		}

		this.priority = priority;
	}


	private synchronized void setStatus(Status status) {

		this.mStatus = status;
	}

	/**
	 * 判断当前线程是否去中断状态
	 * 
	 * @return
	 */
	public final boolean isCancelled() {

		return this.mStatus == Status.CANCELLED;
	}

	/**
	 * 返回当前任务ID
	 * @return
     */
	protected final long getBindTaskID(){

		return this.mBindTaskId;
	}
	final Runnable getBindTask(){

		return  this.mBindTask;
	}
	final void setBindTask(Runnable task){

		this.mBindTask = task;
	}

	final void start(){

		// Skips doInBackground when the worker was cancelled before a pool thread reached it.
		if (mStatus == Status.READY) {
			setStatus(Status.RUNNING);
			doInBackground();
		}
	}
	final void finish(){

		// If run skipped start because the thread was already interrupted, the status is still
		// READY and neither hook fires.
		if (mStatus == Status.RUNNING) {

			setStatus(Status.FINISHED);

			doneInBackground();

		} else if (mStatus == Status.CANCELLED) {

			cancelInBackground();
		}
	}
}
