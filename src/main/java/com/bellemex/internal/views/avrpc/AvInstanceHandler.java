/*
 * Keeps RPCAudioController objects by integer id and passes ad space lifecycle calls to each of
 * them: destroy, pause and resume. Iteration follows HashMap order, which has no defined sequence.
 */
package com.bellemex.internal.views.avrpc;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AvInstanceHandler {

    /**
     * put with an id that is already present replaces the controller stored under it. Null values
     * are skipped by every loop.
     */
    private HashMap<Integer, RPCAudioController> controllers;

    @SuppressLint("UseSparseArrays")
    public AvInstanceHandler() {
        controllers = new HashMap<Integer, RPCAudioController>();
    }

    public void addController(RPCAudioController controller, int id) {
        controllers.put(id, controller);
    }

    /**
     * Calls destruct on each controller but keeps the entries; only clearAllControllers removes
     * them.
     */
    public void destroyAllControllers() {
        Set<Entry<Integer, RPCAudioController>> set = controllers.entrySet();
        Iterator<Entry<Integer, RPCAudioController>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, RPCAudioController> entry = iterator.next();
            RPCAudioController controller = entry.getValue();
            if (controller != null) {
                controller.destruct();
            }
        }
    }

    /**
     * Each controller gets adSpacePaused, not a plain pause.
     */
    public void pauseAllControllers() {
        Set<Entry<Integer, RPCAudioController>> set = controllers.entrySet();
        Iterator<Entry<Integer, RPCAudioController>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, RPCAudioController> entry = iterator.next();
            RPCAudioController controller = entry.getValue();
            if (controller != null) {
                controller.adSpacePaused();
            }
        }
    }


    /**
     * Each controller gets adSpaceResumed, so the resume rules of each controller decide whether
     * it plays.
     */
    public void playAllControllers() {
        Set<Entry<Integer, RPCAudioController>> set = controllers.entrySet();
        Iterator<Entry<Integer, RPCAudioController>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, RPCAudioController> entry = iterator.next();
            RPCAudioController controller = entry.getValue();
            if (controller != null) {
                controller.adSpaceResumed();
            }
        }
    }

    public void clearAllControllers() {
        // Drops the entries without calling destruct on them.
        controllers.clear();
    }
}
