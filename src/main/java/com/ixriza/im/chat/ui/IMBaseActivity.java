/*
 * Base activity for IM screens that fixes the order of setup. onCreate calls beforeViews, inflates
 * contentLayout(), turns on the action bar's up button when showHomeMenuItem allows it, and then
 * calls afterViews, which wires the back view and title text. The window is put in sticky
 * immersive mode on resume and whenever focus returns. The soft keyboard is hidden on pause and
 * when the up button is pressed, and the options menu is inflated from menu() when it is non-zero.
 * Subclasses change behavior through these hooks rather than through onCreate.
 */
package com.ixriza.im.chat.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.Nullable;

import com.ixriza.chat.R;

import androidx.appcompat.app.AppCompatActivity;

public abstract class IMBaseActivity extends AppCompatActivity {

    public RelativeLayout rl_back;
    public TextView tv_title;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeViews();
        setContentView(contentLayout());
        if (showHomeMenuItem()) {
            // Assumes the theme supplies a support action bar whenever showHomeMenuItem returns
            // true.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        afterViews();
    }

    public boolean checkPermission(String permission) {
        return checkPermission(new String[]{permission});
    }

    public boolean checkPermission(String[] permissions) {
        // Starts true, so an empty array or an API level below 23, where permissions are granted
        // at install, yields true. The loop stops at the first denied permission.
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : permissions) {
                granted = (checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED) && granted;
                if (!granted)
                    break;
            }
        }
        return granted;
    }

    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // Only a focused view supplies a window token to hide the keyboard from; without one
        // nothing happens.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * Returns "" until afterViews has found a title view.
     */
    public String getTitled() {
        if (tv_title != null) {
            return tv_title.getText().toString();
        } else {
            return "";
        }
    }

    //=============================子类可复写的方法=============================================
    public boolean showHomeMenuItem() {
        // The default of true enables the up button in onCreate; its click arrives in
        // onOptionsItemSelected as android.R.id.home.
        return true;
    }

    //是否需要打开沉浸式模式
    public boolean needImmersiveMode() {
        // Read by hideSystemUI; returning false leaves the system bars visible.
        return true;
    }

    //view创建前的准备动作
    public void beforeViews() {
    }

    //需要返回的布局ID子类必须提供
    @LayoutRes
    public abstract int contentLayout();

    // View 加载完成后的业务代码，例如: 绑定事件和设置数据
    public void afterViews() {
        // The layout must contain R.id.rv_back, because the click listener is attached without a
        // null check. tv_center_title may be missing, in which case setTitle does nothing.
        rl_back = findViewById(R.id.rv_back);
        tv_title = findViewById(R.id.tv_center_title);
        rl_back.setOnClickListener(v -> {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    //需要显示的menu入口
    @MenuRes
    public int menu() {
        // 0 means no menu resource; onCreateOptionsMenu then skips inflation but still calls
        // afterMenus.
        return 0;
    }

    // 菜单创建后的处理
    public void afterMenus(Menu menu) {

    }

    public void intentBlackListFragment(Bundle bundle) {

    }

    public void intentConversationFragment(Bundle bundle) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu() != 0) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(menu(), menu);
        }
        afterMenus(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any open keyboard whenever the activity leaves the foreground.
        hideInputMethod();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume and again on focus gain in onWindowFocusChanged, so the bars are
        // hidden again whenever the window comes back.
        hideSystemUI();
    }

    public void hideSystemUI() {
        if (needImmersiveMode()) {
            View decor = getWindow().getDecorView();
            // Set the immersive mode flag.
            decor.setSystemUiVisibility(0
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // Set the app to be in 'sticky immersive' mode, which means that if the user swipe on the screen,
                    // the system bars will temporarily appear and then hide again
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // for hide Nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN); // for hide Status bar
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden before going back and the event is consumed; other items
                // go to the superclass.
                hideInputMethod();
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
