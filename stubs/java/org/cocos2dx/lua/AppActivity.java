/*
 * Stand-in for the game's activity (the cocos2d-x Lua game is not rebuilt here): it starts the
 * SDK the way the game does, so that the Lua side can call the bridges.
 */
package org.cocos2dx.lua;

import android.os.Bundle;
import android.view.KeyEvent;

import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.lua.OneMTSDKLuaJavaBridge;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IxriZaCore.init(this);
        OneMTSDKLuaJavaBridge.init(this);
        JavaUtils.init(this);
        TargetConfigure.init(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the game hands the keys to the IM's screens first: back closes the top one
        return IMIntentUtil.onKeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
