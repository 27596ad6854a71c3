/*
 * Holds the game's action and music callbacks in one shared instance. The entry setters in
 * IxriZaSupport write them, and the SDK pages read them.
 */
package com.ixriza.sdk.social.game;

import com.ixriza.sdk.callback.social.game.GameActionCallback;
import com.ixriza.sdk.callback.voice.GameBgmCallback;

/**
 * The game's callbacks for support: where to go in the game, and its music
 */
public class GameCallbackManager {
    private static final GameCallbackManager INSTANCE = new GameCallbackManager();

    /**
     * Both callbacks stay null until the game sets them, so readers must check for null.
     */
    private GameActionCallback gameActionCallback;
    private GameBgmCallback gameBgmCallback;

    public static GameCallbackManager getInstance() {
        return INSTANCE;
    }

    public GameActionCallback getGameActionCallBack() {
        return gameActionCallback;
    }

    public void setGameActionCallBack(GameActionCallback callback) {
        gameActionCallback = callback;
    }

    public GameBgmCallback getGameBgmCallback() {
        return gameBgmCallback;
    }

    public void setGameBgmCallback(GameBgmCallback callback) {
        gameBgmCallback = callback;
    }
}
