package com.ixriza.sdk.callback.social.game;

/**
 * A place in the game that an SDK page or push asks the game to open
 */
public enum GameSupportAction {
    OpenGameMall,
    OpenEventCenter,
    OpenInfoCenter,
    OpenMailList
}
