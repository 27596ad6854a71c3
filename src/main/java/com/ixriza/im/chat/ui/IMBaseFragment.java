/*
 * Base fragment for IM screens that builds its view once and reuses it. onCreateView inflates
 * contentLayout() only while mRootView is null and runs initViews, which stores the view in
 * mRootView and wires back, close, title bar height, landscape blur or dimming and root height. It
 * then applies the global background and notch handling; later calls only run registerListener. It
 * tells the game through CallGameProxy when the main IM or share screen is shown or hidden, and
 * removes the blur overlay when hidden or destroyed. On resume it takes focus so it can catch
 * back-key releases.
 */
package com.ixriza.im.chat.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixriza.chat.R;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.ui.forbid.ForbidFragment;
import com.ixriza.im.chat.ui.share.ShareSelectListFragment;
import com.ixriza.im.chat.ui.utils.ResourceUtil;
import com.ixriza.im.chat.ui.utils.ScreenUtil;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.game.CallGameProxy;
import com.ixriza.sdk.component.util.notch.InnerNotchScreenUtil;
import com.ixriza.sdk.component.util.notch.model.InnerNotchProperty;
import com.ixriza.sdk.core.IxriZaCore;

import jp.wasabeef.blurry.Blurry;

public abstract class IMBaseFragment extends Fragment {

    /**
     * Set by initViews and returned by onCreateView. A subclass that overrides initViews must call
     * super, or onCreateView returns null.
     */
    public View mRootView = null;
    public RelativeLayout rl_back;
    public TextView tv_title;
    public ImageView ivClose;

    public View llBack;
    /**
     * Display metrics and configuration taken from the resources at the start of onCreateView;
     * onConfigurationChanged passes originConfig on.
     */
    public DisplayMetrics originMetric;
    public Configuration originConfig;
    /**
     * Full-screen blurred capture of the activity, added to android.R.id.content in landscape;
     * removeBlurredView clears it.
     */
    public ImageView blurredView;
    /**
     * Optional view that handleNotch uses for the landscape notch strip instead of a plain colored
     * view. It must be set before the view is first built.
     */
    public ImageView mNotchIv;

    public IMBaseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the game language, then passes on the configuration saved in onCreateView
        // rather than newConfig.
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage());
        super.onConfigurationChanged(originConfig);
    }

    /** views of the IM screens inflate with the SDK's own AppCompat theme, not the game activity's */
    @NonNull
    @Override
    public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        return super.onGetLayoutInflater(savedInstanceState).cloneInContext(new ContextThemeWrapper(requireActivity(), R.style.imTheme));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the main IM and share screens report visibility to the game; onHiddenChanged and
        // onDestroyView send the matching hidden events.
        if (this instanceof IMFragment || this instanceof ShareSelectListFragment) {
            CallGameProxy.getInstance().onUIChanged(true);
        }

        originConfig = getResources().getConfiguration();
        originMetric = getResources().getDisplayMetrics();
        IxriZaCore.setGameLanguage(IxriZaCore.getGameLanguage());

        // the game's design size (lua_setAdaptParams) sets the screens' density
        if (IMParameter.getInstance().isNeedChangeAdapt()) {
            ModifiedResources.get(getResources(), getContext());
        }
        // A retained root view is reused when the view is recreated, so initViews and notch
        // handling run once and only the listeners are re-registered.
        if (mRootView == null) {
            View view = inflater.inflate(contentLayout(), container, false);
            view.setId(R.id.rootId);
            initViews(view);
            // Runs after initViews, so when the im_global_bg color exists it replaces any dim
            // background initViews set. An identifier of 0 means the resource is absent.
            int identifier = ResourceUtil.getIdentifier("im_global_bg", "color");
            if (identifier > 0) {
                view.setBackgroundColor(getResources().getColor(identifier));
            }

            handleNotch();

        } else {
            registerListener();
        }

        return mRootView;
    }

    /**
     * IM支持对刘海屏的适配
     */
    private void handleNotch() {
        // Does nothing unless the device has a notch and the subclass opts in through
        // isNeedShowNotch, which defaults to false.
        try {
            InnerNotchProperty innerNotchProperty = InnerNotchScreenUtil.getNotchProperty(getActivity());
            if (innerNotchProperty == null || !innerNotchProperty.isNotchScreen()) {
                return;
            }
            if (!isNeedShowNotch()) {
                return;
            }
            if (isLandscape()) {
                // In landscape, a strip as wide as the left safe inset is inserted as the root's
                // first child, which pushes the content beside the notch. The root must be a
                // ViewGroup.
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(innerNotchProperty.getSafeInsetRect().left,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                if (mNotchIv != null) {
                    ((ViewGroup) mRootView).addView(mNotchIv, 0, lp);
                } else {
                    View view = new View(getActivity());
                    ((ViewGroup) mRootView).addView(view, 0, lp);
                    int notchColor = ResourceUtil.getIdentifier("notchColor", "color");
                    if (notchColor > 0) {
                        view.setBackgroundColor(ResourceUtil.getColor(notchColor));
                    }
                }
            } else {
                View tbLayout = mRootView.findViewById(ResourceUtil.getIdentifier("appbar_conversation", "id"));
                View appbar = mRootView.findViewById(ResourceUtil.getIdentifier("appbar", "id"));
                View[] views = {tbLayout, appbar};
                for (View view : views) {
                    // 布局中可能只有其中一个标题栏
                    if (view == null) {
                        continue;
                    }
                    // In portrait, the top safe inset is added to each title bar's top padding.
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + innerNotchProperty.getSafeInsetRect().top, view.getPaddingRight(), view.getPaddingBottom());
                }
                //图片处理
                View ivBar = mRootView.findViewById(ResourceUtil.getIdentifier("ivBar", "id"));
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ivBar.getLayoutParams();
                // ivBar grows by the same inset. If the layout lacks ivBar, the exception is
                // caught below after the padding has already been applied.
                lp.height += innerNotchProperty.getSafeInsetRect().top;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is taken again on every resume so that the key listener set in requestFocus
        // receives the back key.
        requestFocus();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 根视图已存在时重新注册监听
     */
    public void registerListener() {
    }

    public boolean isNeedShowNotch() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding clears the blur overlay. Showing the fragment again does not rebuild it, because
        // initViews does not run again.
        if (hidden) {
            if (this instanceof IMFragment || this instanceof ShareSelectListFragment) {
                CallGameProxy.getInstance().onUIChanged(false);
            }
            removeBlurredView();
        } else {
            if (this instanceof IMFragment || this instanceof ShareSelectListFragment) {
                CallGameProxy.getInstance().onUIChanged(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this instanceof IMFragment || this instanceof ShareSelectListFragment) {
            CallGameProxy.getInstance().onUIChanged(false);
        }
        removeBlurredView();
    }

    public void setTitle(CharSequence title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public String getTitle() {
        if (tv_title != null) {
            return tv_title.getText().toString();
        } else {
            return "";
        }
    }

    public boolean needInitAutosize() {
        return false;
    }

    /**
     * Layout inflated once in onCreateView and handed to initViews.
     */
    public abstract int contentLayout();

    public void initViews(View view) {
        // Blur and dimming apply only in landscape; in portrait the root background comes from the
        // layout and im_global_bg.
        int blurRadius = IMParameter.getInstance().getBlurRadius();
        if (ScreenUtil.isLandscape(view.getContext())) {
            if (blurRadius > 0) {
                if (blurredView == null) {
                    // The main IM and share screens never get the overlay, and a fragment creates
                    // it only while blurredView is null.
                    if (!(getActivity() == null || this instanceof IMFragment || this instanceof ShareSelectListFragment)) {
                        blurredView = new ImageView(view.getContext());
                        ((ViewGroup) getActivity().findViewById(android.R.id.content))
                                .addView(blurredView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        // 高斯模糊
                        Blurry.with(getActivity())
                                .radius(blurRadius)
                                .capture(getActivity().getWindow().getDecorView())
                                .into(blurredView);
                    }
                }
            } else {
                // Without blur, any earlier overlay is detached and the root gets a black
                // background with the configured alpha. For example, 128 gives half-transparent
                // black, and 0 or less gives fully transparent.
                if (blurredView != null) {
                    ((ViewGroup) getActivity().findViewById(android.R.id.content)).removeView(blurredView);
                }
                int alpha = IMParameter.getInstance().getAlpha();
                if (alpha > 0) {
                    view.setBackgroundColor(Color.argb(alpha, 0, 00, 0));
                } else {
                    view.setBackgroundColor(Color.argb(00, 0, 00, 0));
                }
            }
        }

        this.mRootView = view;
        try {
            if (this instanceof ShareSelectListFragment || this instanceof ForbidFragment) {

            } else {
                // Other screens take the decor view's height minus the configured bottom height.
                // Failures such as missing layout params are printed and ignored.
                ViewGroup.LayoutParams ly = view.getLayoutParams();
                ly.height = (int) (getActivity().getWindow().getDecorView().getHeight() - IMParameter.getInstance().getBottomHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the game's title bar height (lua_setTitlebarHeight), where the screen has a title bar
        for (String bar : new String[]{"appbar_conversation", "appbar"}) {
            View titlebar = view.findViewById(ResourceUtil.getIdentifier(bar, "id"));
            if (titlebar != null && IMParameter.getInstance().getTitlebarHeight() > 0) {
                titlebar.getLayoutParams().height = IMParameter.getInstance().getTitlebarHeight();
            }
        }
        rl_back = view.findViewById(R.id.rv_back);
        tv_title = view.findViewById(R.id.tv_center_title);
        // The close button is looked up by name; if it is absent, the lookup gives null and no
        // listener is set.
        ivClose = view.findViewById(getResources().getIdentifier("ivClose", "id", getContext().getPackageName()));
        if (rl_back != null) {
            // Back hands this fragment's class name to IMIntentUtil.backFragment.
            rl_back.setOnClickListener(v -> {
                String fragmentName = IMBaseFragment.this.getClass().getName();
                IMIntentUtil.backFragment(getActivity(), fragmentName);
            });
        }
        if (ivClose != null) {
            ivClose.setOnClickListener(v -> {
                IMIntentUtil.closeAllButMain(getActivity());
            });
        }
    }

    public void setBundle(Bundle bundle) {
    }

    public void hideBack() {
        if (rl_back != null) {
            rl_back.setVisibility(View.INVISIBLE);
        }
    }

    public void hideClose() {
        if (ivClose != null) {
            ivClose.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isOnBackHandle() {
        return false;
    }

    public void handleBack() {
    }

    public void callOnBackFinishFragment(String fragmentName) {
        IMIntentUtil.callOnBackFinishFragment(getActivity(), IMBaseFragment.this, fragmentName, null);
    }

    public void requestFocus() {
        IMLogUtil.xlogD("requestFocus: " + (mRootView == null));
        if (mRootView != null) {
            mRootView.setClickable(true);
            mRootView.setFocusableInTouchMode(true);
            mRootView.requestFocus();
            // Returns true only for the release of the back key, which consumes it while the root
            // has focus; the press and all other keys pass through.
            mRootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // 拦截返回键抬起事件
                    return event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    /**
     * Detaches the overlay from whatever parent holds it and clears the field, so initViews can
     * create a new one. Errors are printed.
     */
    private void removeBlurredView() {
        try {
            if (blurredView != null) {
                ((ViewGroup) blurredView.getParent()).removeView(blurredView);
                blurredView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLandscape() {
        return ScreenUtil.isLandscape(getContext());
    }
}
