/*
 * Shows a dialog fragment whose content comes from one fixed layout and replaces the base dialog's
 * header with that layout's own back view. initViews runs the base setup, then findView, then
 * hides the inherited back control and clears the title. The back view is looked up by resource
 * name at runtime. When it exists, tapping it waits 200 ms, re-applies full screen and leaves this
 * fragment by its class name.
 */
package com.ixriza.im.chat.ui.forbid;

import android.view.View;
import android.widget.ImageView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.ui.IMBaseDialogFragment;
import com.ixriza.im.client.remote.ChatManager;

public class ForbidFragment extends IMBaseDialogFragment {
    public ImageView ivBack;

    @Override
    public int dialogContentLayout() {
        return R.layout.activity_forbid;
    }

    private void findView(View view){
        // getIdentifier returns 0 when no id with this name exists, so the null check below skips
        // the full-screen call and the click handler.
        int id = getResources().getIdentifier("ivBack", "id", getActivity().getPackageName());
        ivBack = view.findViewById(id);
        if (ivBack!=null){
            IMIntentUtil.fullScreen(mRootView);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close step is queued on the ChatManager main handler with a 200 ms
                    // delay, not run inside the click.
                    ChatManager.Instance().getMainHandler().postDelayed(()->{
                        String curFragmentName = ForbidFragment.class.getName();
                        IMIntentUtil.fullScreen(ForbidFragment.this.getActivity());
                        IMIntentUtil.backFragment(ForbidFragment.this.getActivity(),curFragmentName);
                    }, 200);
                }
            });
        }
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        findView(view);
        hideBack();
        setTitle("");
    }
}
