/*
 * Runs AbstractAsyncWorker jobs on a pool of five threads, whose waiting queue is ordered by
 * worker priority. addTask wraps each worker in a Task with an id from a global counter, binds
 * that Task back to the worker and submits it. remove and interrupt find the Task again through
 * this binding when a worker is cancelled. ThreadPoolExecutor queues a job only when all core
 * threads are busy, so priority ordering applies only to jobs that wait.
 */
package com.soldaren.commons.taskengine;

import android.support.annotation.NonNull;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 异步任务管理类
 */
public final class AsyncTaskMgr {


    private final int CORE_POOL_SIZE = 5; // initial pool size
    private final int MAXIMUM_POOL_SIZE = 5;// max pool size
    /**
     * Core and maximum sizes are equal and core threads do not time out by default, so this
     * keep-alive has no practical effect.
     */
    private final int KEEP_ALIVE = 1; // 等待新任务的时间

    private static final AtomicLong taskIdProducer = new AtomicLong(0);
    /**
     * Holds the Task objects themselves, because execute queues a Runnable unwrapped; this is what
     * makes remove and compareTo work on Tasks.
     */
    private final PriorityBlockingQueue<Runnable> mWorkTaskQueue = new PriorityBlockingQueue<Runnable>();
    private final ThreadPoolExecutor mThreadpool = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
            mWorkTaskQueue);

    private static AsyncTaskMgr instance;

    private class Task  implements  Runnable, Comparable<Task>{

        /**
         * Set when a pool thread picks up the task, and null before that, so an earlier interrupt
         * does nothing.
         */
        private volatile Thread runner;

        private AbstractAsyncWorker mWorker;
        private long taskId;

        public Task(final AbstractAsyncWorker worker){

            this.mWorker = worker;
            // The counter is static, so ids start at 1 and are unique across the process.
            this.taskId = taskIdProducer.incrementAndGet();
        }
        public void interrupt(){
            if(runner != null){
                runner.interrupt();
            }
        }
        @Override
        public void run() {
            runner = Thread.currentThread();
            if(!runner.isInterrupted()) mWorker.start();
            // finish runs even when start is skipped, so the cancellation hook still fires.
            mWorker.finish();
        }

        long getTaskId(){
            return this.taskId;
        }
        TaskPriority getPriority(){
            return mWorker.getPriority();
        }

        @Override
        public int compareTo(@NonNull Task another) {

            // A higher ordinal sorts first: for MAX (5) against NORMAL (4), this gives 4 - 5 = -1,
            // so MAX leaves the queue earlier; equal priorities give 0 and have no fixed order.
            return another.getPriority().ordinal() - this.getPriority().ordinal();
        }

        @Override
        public boolean equals(Object other){
            if(this == other){
                return true;
            }
            if(other instanceof  Task){

                // Equality by taskId is what lets remove find the queued Task.
                return (this.taskId == ((Task)other).taskId);
            }

            return false;

        }
    }

    private AsyncTaskMgr() {


    }

    /**
     * <获取单例>
     * @return
     */
    public synchronized static AsyncTaskMgr getInstance() {

        if(instance == null){

            instance = new AsyncTaskMgr();
        }
        return instance;
    }




    public long addTask(final AbstractAsyncWorker worker){

        Task task = new Task(worker);
        worker.setBindTask(task);

        // 队列中等待的任务达到10个后，新任务降为最低优先级
        if((worker.getEnabledQueueCrowdStrategy())&&
           (mWorkTaskQueue.size() >= 10)){
            // Example: with ten Tasks waiting, an eleventh crowd-enabled worker is dropped to MIN
            // (1) before it is queued. checkstatus is false because the worker is already READY.
            worker.setPriority(TaskPriority.MIN_TASK_PRIORITY, false);
        }

        // A free core thread runs the task at once; otherwise it waits in mWorkTaskQueue.
        mThreadpool.execute(task);

        return task.getTaskId();

    }

    void remove(final AbstractAsyncWorker worker){

        // Has no effect once a pool thread has taken the Task from the queue.
        mWorkTaskQueue.remove(worker.getBindTask());
    }

    void interrupt(final AbstractAsyncWorker worker){

        Task task = (Task)worker.getBindTask();
        // Interrupts the pool thread currently running this Task, if there is one.
        task.interrupt();
    }
}
