/*
 * Lazily creates one shared manager and hands out a new list of dialplan model instances on each
 * call.
 */
package com.syratec.backend.model.dialplan;

import java.util.ArrayList;
import java.util.List;

public class DialplanModelManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile DialplanModelManager dialplanModelManager;

    private DialplanModelManager() {
    }

    public static DialplanModelManager getInstance() {
        if (dialplanModelManager == null) {
          synchronized (DialplanModelManager.class) {
            if (dialplanModelManager == null)
              dialplanModelManager = new DialplanModelManager();
          }
        }
        return dialplanModelManager;
    }

    /**
     * Each call builds new model objects, so values set on them for one request are not seen by
     * another. The list order is fixed: MRCP, TTS, inbound-to-SIP-user, inbound, then conference
     * loopback.
     */
    public List<DialplanModelInterface> getModels() {
        List<DialplanModelInterface> dialplanModels = new ArrayList<DialplanModelInterface>();
        dialplanModels.add(new DialplanMrcpCallModel());
        dialplanModels.add(new DialplanTTSCallModel());
        dialplanModels.add(new DialplanInboundToSipUserCallModel());
        dialplanModels.add(new DialplanInboundCallModel());
        dialplanModels.add(new DialplanConfLoopbackCallModel());
        return dialplanModels;
    }
}
