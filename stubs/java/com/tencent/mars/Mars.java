/*
 * Stand-in for Tencent Mars (the IM's network and log library; not served by a registry). The real
 * library loads its native parts here; this stand-in has none to load.
 */
package com.tencent.mars;

public class Mars {

    public static void loadDefaultMarsLibrary() {
        // the stand-in's parts are Java (xlog.Xlog): nothing to load
    }
}
