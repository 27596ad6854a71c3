/*
 * Stand-in for the host game's activity class that OneMTIMLuaBridge2 casts the game activity to
 * (the host is not rebuilt here); the cocos2d-x stand-in activity is one.
 */
package game.host.ui;

import androidx.fragment.app.FragmentActivity;

public class GameActivity extends FragmentActivity {
}
