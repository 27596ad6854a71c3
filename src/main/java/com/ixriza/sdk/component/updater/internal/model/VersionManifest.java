package com.ixriza.sdk.component.updater.internal.model;

/**
 * version.manifest of an applied patch: the patch's version
 */
public class VersionManifest {
    public String version;

    public VersionManifest(String version) {
        this.version = version;
    }
}
