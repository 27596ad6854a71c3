/*
 * Lets the game open the in-game place an SDK page or push asks for.
 */
package com.ixriza.sdk.callback.social.game;

public interface GameActionCallback {
    void action(GameSupportAction action);
}
