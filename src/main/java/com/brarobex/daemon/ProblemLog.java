// Problems the camera daemon ran into while running, newest last, kept for the status and logged once each.
package com.brarobex.daemon;

import java.util.ArrayList;

public final class ProblemLog {
    public final ArrayList problems = new ArrayList();

    public final synchronized void report(String problem) {
        CameraDaemon.log(" warn Daemon problem: " + problem);
        problems.remove(problem);
        problems.add(problem);
        if (problems.size() > 20) {
            problems.remove(0);
        }
    }
}
