package com.ixriza.sdk.component.downloader;

public final class R {
}
