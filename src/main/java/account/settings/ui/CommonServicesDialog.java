/*
 * Shows a full-screen message dialog fragment with text content, a confirm button and a close
 * icon, laid over the activity's content view. Companion.show builds the fragment, stores
 * cancelable, content and onClose on it, and adds it to the back stack. setup() later reads those
 * fields to fill in the text and wire the buttons. Confirm finishes the fragment, runs onClose and
 * then shows the previous back-stack entry. The close icon, and a tap on the mask area when
 * cancelable, show the previous entry and finish without running onClose. Views are looked up
 * through a per-fragment cache that onDestroyView empties.
 */
package account.settings.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.StringFog;
import com.ixriza.sdk.user.base.util.FragmentUtilKt;
import com.ixriza.sdk.user.ui.BaseUCFragment;

import androidx.fragment.app.FragmentActivity;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

import kotlin.jvm.JvmStatic;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommonServicesDialog extends BaseUCFragment {
   /**
    * Defaults to true. When false, taps on the llContent mask area are ignored, but the close icon
    * and the confirm button still dismiss the dialog.
    */
   public boolean cancelable = true;
   public String title;
   public String content;
   /**
    * May be null. Only the confirm path calls it; closing through the icon or the mask never
    * invokes it.
    */
   public Function0<Unit> onClose;
   public static final CommonServicesDialog.Companion companion = new CommonServicesDialog.Companion(null);
   /**
    * Maps view ids to views found under getView(). It is filled lazily by _$_findCachedViewById
    * and emptied in onDestroyView, so views from a destroyed hierarchy are not handed out again.
    */
   public HashMap _$_findViewCache;

   /**
    * These static accessors let the anonymous click listeners and Companion read and write the
    * fields. Companion.show calls the setters before the fragment is added, so the values are in
    * place by the time setup() runs.
    */
   public static final boolean isCancelable(CommonServicesDialog dialog) {
      return dialog.cancelable;
   }

   public static final void setCancelable(CommonServicesDialog dialog, boolean cancelable) {
      dialog.cancelable = cancelable;
   }

   public static final String getContent(CommonServicesDialog dialog) {
      return dialog.content;
   }

   public static final void setContent(CommonServicesDialog dialog, String content) {
      dialog.content = content;
   }

   public static final Function0 getOnClose(CommonServicesDialog dialog) {
      return dialog.onClose;
   }

   public static final void setOnClose(CommonServicesDialog dialog, Function0 onClose) {
      dialog.onClose = onClose;
   }

   @Override
   public boolean isDialogStyle() {
      return true;
   }

   @Override
   public int layoutId() {
      return com.ixriza.sdk.user.base.R.layout.uc_common_services_dialog;
   }

   @Override
   public void handleBackPressed() {
      String decryptedStr = StringFog.decrypt("");
      LogUtil.d(decryptedStr);
   }

   @Override
   public void setup() {
      Bundle arguments = this.getArguments();
      // Without an arguments bundle, title is left null.
      this.title = arguments != null ? arguments.getString(StringFog.decrypt("")) : null;
      View rootView = this.getMRootView();
      if (rootView != null) {
         rootView.setBackgroundColor(this.getResources().getColor(com.ixriza.sdk.user.base.R.color.uc_login_dialog_mask_bg_color));
      }

      LinearLayout llContent = (LinearLayout)this._$_findCachedViewById(R.id.llContent);
      if (llContent != null) {
         // Background resource 0 removes whatever background llContent had from the layout, so the
         // mask colour set on the root shows through it.
         llContent.setBackgroundResource(0);
      }

      hideHeader();
      // Copying content to a local means a null value leaves the layout's own text untouched.
      String content = this.content;
      if (content != null) {
         TextView tvContent = (TextView)this._$_findCachedViewById(R.id.tvContent);
         StringFog.decrypt("");
         tvContent.setText(content);
      }

      Button btnConfirm = (Button)this._$_findCachedViewById(R.id.btnConfirm);
      if (btnConfirm != null) {
         btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               CommonServicesDialog.this.closeDialog();
            }
         });
      }

      ImageView ivClose = (ImageView)this._$_findCachedViewById(R.id.ivClose);
      if (ivClose != null) {
         ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               // The order is the reverse of closeDialog: the previous entry is shown first, then
               // this fragment is finished, and onClose is not run.
               FragmentUtilKt.showPreviousFromBackStack(CommonServicesDialog.this);
               FragmentUtilKt.finish(CommonServicesDialog.this);
            }
         });
      }

      // Touches on the inner content are swallowed so they don't reach the outer dismiss area
      LinearLayout llSubContent = (LinearLayout)this._$_findCachedViewById(R.id.llSubContent);
      if (llSubContent != null) {
         llSubContent.setOnTouchListener(ConsumeTouchListener.INSTANCE);
      }

      LinearLayout contentLayout = (LinearLayout)this._$_findCachedViewById(R.id.llContent);
      if (contentLayout != null) {
         contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               // cancelable is read again at tap time, so a change made after setup still takes
               // effect.
               if (CommonServicesDialog.isCancelable(CommonServicesDialog.this)) {
                  FragmentUtilKt.showPreviousFromBackStack(CommonServicesDialog.this);
                  FragmentUtilKt.finish(CommonServicesDialog.this);
               }

            }
         });
      }

   }

   /**
    * Finishes first, then runs the optional onClose, then reveals the previous back-stack entry,
    * so the callback runs after finish has already been requested for this fragment.
    */
   private final void closeDialog() {
      FragmentUtilKt.finish(this);
      Function0<Unit> callback = this.onClose;
      if (callback != null) {
         callback.invoke();
      }

      FragmentUtilKt.showPreviousFromBackStack(this);
   }

   @Override
   public void onDestroyView() {
      // The cache is cleared after the view is torn down, so later lookups search the new
      // hierarchy instead of returning old views.
      super.onDestroyView();
      this._$_clearFindViewByIdCache();
   }

   @Override
   public void resetDimension() {
      // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so llContent is stretched to fill its parent in
      // height and width. Nothing changes if the view is not found or has no layout params yet.
      LinearLayout heightLayout = (LinearLayout)this._$_findCachedViewById(R.id.llContent);
      ViewGroup.LayoutParams layoutParams;
      if (heightLayout != null) {
         layoutParams = heightLayout.getLayoutParams();
         if (layoutParams != null) {
            layoutParams.height = -1;
         }
      }

      LinearLayout widthLayout = (LinearLayout)this._$_findCachedViewById(R.id.llContent);
      if (widthLayout != null) {
         layoutParams = widthLayout.getLayoutParams();
         if (layoutParams != null) {
            layoutParams.width = -1;
         }
      }

   }

   @Override
   public View _$_findCachedViewById(int id) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap<>();
      }

      View view = (View)this._$_findViewCache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         this._$_findViewCache.put(id, view);
      }

      return view;
   }

   @Override
   public void _$_clearFindViewByIdCache() {
      if (this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }

   }

   /**
    * Static entry point that forwards to companion.show with the same arguments.
    */
   @JvmStatic
   public static final void showDialog(@NotNull String content, boolean cancelable, @NotNull FragmentActivity activity, @Nullable Function0<Unit> onClose) {
      companion.show(content, cancelable, activity, onClose);
   }

   /**
    * Lets code outside the class run the private confirm-close sequence.
    */
   public static final void invokeCloseDialog(CommonServicesDialog dialog) {
      dialog.closeDialog();
   }

   public static final class Companion {
      @JvmStatic
      public final void show(@NotNull String content, boolean cancelable, @NotNull FragmentActivity activity, @Nullable Function0<Unit> onClose) {
         StringFog.decrypt("");
         StringFog.decrypt("");
         CommonServicesDialog dialog = new CommonServicesDialog();
         CommonServicesDialog.setCancelable(dialog, cancelable);
         CommonServicesDialog.setContent(dialog, content);
         CommonServicesDialog.setOnClose(dialog, onClose);
         FragmentManager fragmentManager = activity.getSupportFragmentManager();
         StringFog.decrypt("");
         FragmentTransaction transaction = fragmentManager.beginTransaction();
         StringFog.decrypt("");
         transaction.add(android.R.id.content, dialog, StringFog.decrypt(""))
                 .addToBackStack(StringFog.decrypt("")).commit();
      }

      /**
       * Bit 8 of defaultsMask marks onClose as omitted and replaces it with null; for example, a
       * mask of 8 shows the dialog with no callback. Other bits are not checked.
       */
      public static void show$default(CommonServicesDialog.Companion companion, String content, boolean cancelable, FragmentActivity activity, Function0 onClose, int defaultsMask, Object unused) {
         if ((defaultsMask & 8) != 0) {
            onClose = null;
         }

         companion.show(content, cancelable, activity, onClose);
      }

      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
