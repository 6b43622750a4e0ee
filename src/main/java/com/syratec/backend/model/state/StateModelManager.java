/*
 * Lazily creates one shared registry of state models and hands out its list. The constructor
 * registers the registration add model and then the registration delete model.
 */
package com.syratec.backend.model.state;

import java.util.ArrayList;

public class StateModelManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile StateModelManager stateModelManager;
    private ArrayList<StateModelInterface> stateModels = new ArrayList<StateModelInterface>();

    private StateModelManager() {
        stateModels.add(new StateRegistrationAddModel());
        stateModels.add(new StateRegistrationDeleteModel());
    }

    public static StateModelManager getInstance() {
        if (stateModelManager == null) {
            synchronized (StateModelManager.class) {
                if (stateModelManager == null) {
                    stateModelManager = new StateModelManager();
                }
            }
        }
        return stateModelManager;
    }

    /**
     * Returns the internal list itself, so a caller's changes are seen by every user of the
     * singleton.
     */
    public ArrayList<StateModelInterface> getModels() {
        return stateModels;
    }
}
