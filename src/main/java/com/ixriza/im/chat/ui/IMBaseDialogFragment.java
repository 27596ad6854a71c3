/*
 * Lays out IM screens as dialogs inside the shared base_dialog layout. initViews sizes the frame
 * or container from screen ratios and inflates the subclass's dialogContentLayout() into
 * clContainer. It then hands the filled view to IMBaseFragment.initViews, so that back, close and
 * title views inside the content get wired. In landscape the container gets a share of the visible
 * screen; in portrait only the frame height is set. A touch on the root can dismiss the dialog by
 * popping the back stack.
 */
package com.ixriza.im.chat.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixriza.chat.R;
import com.ixriza.im.chat.ui.utils.ResourceUtil;
import com.ixriza.im.chat.ui.utils.ScreenUtil;

public abstract class IMBaseDialogFragment extends IMBaseFragment {
    public View clFrame;
    public View clContainer;
    public View shadowView;
    public boolean isLandScape;

    @Override
    public int contentLayout() {
        return R.layout.base_dialog;
    }

    @Override
    public void initViews(View view) {
        isLandScape = ScreenUtil.isLandscape(getContext());

        // Views are found by resource name at run time, and a name missing from the layout gives
        // null. The code below checks clContainer and shadowView for null, but portrait uses
        // clFrame directly.
        clFrame = view.findViewById(getResources().getIdentifier("clFrame", "id", getContext().getPackageName()));
        clContainer = view.findViewById(getResources().getIdentifier("clContainer", "id", getContext().getPackageName()));
        shadowView = view.findViewById(getResources().getIdentifier("shadow_view", "id", getContext().getPackageName()));

        if (shadowView != null) {
            if (isShadowShow()) {
                shadowView.setVisibility(View.VISIBLE);
            } else {
                shadowView.setVisibility(View.GONE);
            }
        }

        if (isLandScape) {
            if (clContainer != null) {
                // A ratio of 0 or less from the hooks means use the default. For example, on a
                // visible 2340x1080 landscape screen the defaults give a container
                // (int)(1080*.82)=885 high and (int)(2340*.42)=982 wide.
                float heightRatio = heightRatio(isLandScape) <= 0 ? .82f : heightRatio(isLandScape);
                float widthRatio = widthRatio(isLandScape) <= 0 ? .42f : widthRatio(isLandScape);
                clContainer.getLayoutParams().height = (int) (ScreenUtil.getVisibleHeight() * heightRatio);
                clContainer.getLayoutParams().width = (int) (ScreenUtil.getVisibleWidth() * widthRatio);
                if (dialogContentLayout() != 0) {
                    View.inflate(getActivity(), dialogContentLayout(), (ViewGroup) clContainer);
                }
            }
        } else {
            // Portrait defaults to 70% of the visible height for the frame, e.g.
            // (int)(2340*.7)=1638.
            float heightRatio = heightRatio(isLandScape) <= 0 ? .7f : heightRatio(isLandScape);
            float widthRatio = widthRatio(isLandScape) <= 0 ? -1f : widthRatio(isLandScape);
            clFrame.getLayoutParams().height = (int) (ScreenUtil.getVisibleHeight() * heightRatio);
            if (clContainer != null && dialogContentLayout() != 0) {
                View.inflate(getActivity(), dialogContentLayout(), (ViewGroup) clContainer);
            }
        }
        // Called after the content is inflated, so the base class finds the back, close and title
        // views inside it and stores the root in mRootView.
        super.initViews(view);

        if (cancellableOutside()) {
            // Dismisses on the first touch-down it receives and then removes itself, so a later
            // touch cannot pop another entry.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        view.setOnTouchListener(null);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public boolean cancellableOutside() {
        // A true im_cancellable_outside resource allows dismissal in both orientations; otherwise
        // only portrait dialogs dismiss on touch.
        if (ResourceUtil.getBoolean("im_cancellable_outside")) {
            return true;
        }
        return !isLandScape;
    }

    /**
     * Return a positive fraction of the visible size to override the default; -1 keeps the
     * default.
     */
    public float heightRatio(boolean isLandScape) {
        return -1f;
    }

    public float widthRatio(boolean isLandScape) {
        return -1f;
    }

    // 返回需要添加至弹框容器的子布局文件ID
    public abstract int dialogContentLayout();

    public boolean isShowClose() {
        return true;
    }

    public boolean isShadowShow() {
        return false;
    }
}
