package com.bellemex.internal.managers.tasks;

import com.bellemex.AdInfo;
import com.bellemex.internal.managers.AdManager;

/**
 * What is done with an ad the engine returned.
 */
public abstract class AdTask {

    protected final AdManager adManager;

    public AdTask(AdTaskContext adTaskContext) {
        // Read once, at construction; the task keeps this manager for its whole life.
        this.adManager = adTaskContext.getAdManager();
    }

    public abstract void execute(AdInfo adInfo);
}
