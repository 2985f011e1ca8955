package com.bellemex.internal.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The Class WSTaskScheduler, schedules a delayed task on the main thread that can be paused, resumed and stopped.
 */
public class WSTaskScheduler {

    private Runnable taskToBeExecuted;
    private long timerStartTime;
    private long waitingTime;
    private Handler taskHandler;
    private State currentState;

    @SuppressWarnings("unused")
    private static final String TAG = WSTaskScheduler.class.getSimpleName();
    /**
     * Minimum delay in milliseconds applied when resuming.
     */
    private static final int BUFFER_WAIT_TIME = 5000;
    private Runnable pendingPauseTaskToBeExecuted;

    /**
     * The state is null until scheduleTask is first called.
     */
    public enum State {
        RUNNING, PAUSED, STOPPED
    }

    public WSTaskScheduler() {
        // Tasks always run on the main thread, whatever thread schedules them.
        taskHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Schedule Task: scheduleTask
     * 
     * @param runnable
     * @param updateFrequency
     */
    public void scheduleTask(Runnable runnable, long updateFrequency) {
        // One-shot delay in milliseconds: the runnable is posted once, not repeated. Only the most
        // recent runnable is tracked for pause and stop.
        waitingTime = updateFrequency;
        timerStartTime = System.currentTimeMillis();
        taskHandler.postDelayed(runnable, updateFrequency);
        taskToBeExecuted = runnable;
        currentState = State.RUNNING;
        // The pending pause task is not cleared here, so it is posted again on every scheduleTask
        // until resume clears it.
        if (pendingPauseTaskToBeExecuted != null) {
            taskHandler.post(pendingPauseTaskToBeExecuted);
        }
    }

    public void setPendingPauseTask(Runnable runnablePause) {
        pendingPauseTaskToBeExecuted = runnablePause;
    }

    /**
     * Pause: Timer will be paused at this moment. Stopping the task previously scheduled. This will just stop, not removing the entry in the scheduler
     */
    public synchronized void pause() {
        taskHandler.removeCallbacks(taskToBeExecuted);
        // The state check keeps a repeated pause from subtracting the elapsed time twice.
        if (currentState == State.RUNNING) {
            // E.g. 60000 ms scheduled and paused after 20000 leaves 40000. The value goes negative
            // if pausing after the due time, and resume clamps it.
            waitingTime -= System.currentTimeMillis() - timerStartTime;
            currentState = State.PAUSED;
        }
    }

    /**
     * Resume: Rescheduling the task. Depending upon the remaining time spent in last cycle. If elapsed time is 20 sec while scheduling of 60 sec. {taskPeriod
     * - elapsedTime = remaining time }. The remaining time is never less than BUFFER_WAIT_TIME.
     */
    public synchronized void resume() {
        if (pendingPauseTaskToBeExecuted != null) {
            pendingPauseTaskToBeExecuted = null;
        }
        if (currentState == State.PAUSED) {
            long waitTime = waitingTime;
            // E.g. 2000 ms remaining becomes 5000. waitingTime itself stays unclamped.
            if (waitTime < BUFFER_WAIT_TIME) {
                waitTime = BUFFER_WAIT_TIME;
            }
            timerStartTime = System.currentTimeMillis();

            if (taskToBeExecuted != null) {
                taskHandler.postDelayed(taskToBeExecuted, waitTime);
            }
            currentState = State.RUNNING;
        }
    }

    /**
     * Return current state of the scheduler.
     * 
     * @return the schedular State;
     */
    public State getSchedulerState() {
        return currentState;
    }

    /**
     * Stop: Stopping the task permanently. Any attempt to resume would not work. Rescheduling the task is required.
     */
    public synchronized void stop() {
        if (taskToBeExecuted != null) {
            taskHandler.removeCallbacks(taskToBeExecuted);
        }
        // resume only acts from PAUSED, so after this only scheduleTask restarts the task.
        currentState = State.STOPPED;
    }
}
