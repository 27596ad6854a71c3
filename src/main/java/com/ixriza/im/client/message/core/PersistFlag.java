package com.ixriza.im.client.message.core;

/** whether a content type is kept in the local store */
public enum PersistFlag {
    No_Persist,
    Persist
}
