/*
 * Binds a list of LoginTypeInfo entries into rows that show an icon and a label for login, bind or
 * register, as chosen by mode. The horizontal flag picks the row layout. In the vertical form,
 * each row also takes its text colour and background from its entry. In bind mode, rows for
 * platforms the current AccountInfo is already bound to are disabled and labelled with bound text.
 * setAccountInfo swaps the account and rebinds every row. Each row passes clicks, with its
 * position and entry, to the optional listener.
 */
package uc.dialog.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.StringFog;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.LoginTypeInfo;
import com.ixriza.sdk.user.base.util.ResourceUtilKt;
import com.ixriza.sdk.user.ui.BaseViewHolder;
import com.ixriza.sdk.user.ui.ItemClickListener;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LoginTypeAdapter extends RecyclerView.Adapter<BaseViewHolder> {
   public final Context context;
   /**
    * When null, no platform counts as bound, so every row in bind mode stays enabled.
    */
   public AccountInfo accountInfo;
   public final List<LoginTypeInfo> loginTypes;
   public final boolean horizontal;
   public final int mode;
   public final ItemClickListener<LoginTypeInfo> listener;

   @Override
   @NotNull
   public BaseViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
      StringFog.decrypt("");
      View view = LayoutInflater.from(this.context).inflate(this.horizontal ? R.layout.uc_main_third_party_horizontal_item : R.layout.uc_main_third_party_vertical_item, parent, false);
      StringFog.decrypt("");
      return new LoginTypeViewHolder(view, view);
   }

   @Override
   public void onBindViewHolder(@NotNull BaseViewHolder holder, int position) {
      StringFog.decrypt("");
      // The stub is hidden only on the last row and shown on the others. Both branches are needed
      // because a recycled holder keeps the visibility of the row it last showed. With 3 entries,
      // position 2 hides it while positions 0 and 1 show it.
      if (position == this.getItemCount() - 1) {
         View stub = holder.getView(R.id.stub);
         if (stub != null) {
            stub.setVisibility(View.GONE);
         }
      } else {
         View stub = holder.getView(R.id.stub);
         if (stub != null) {
            stub.setVisibility(View.VISIBLE);
         }
      }

      LoginTypeInfo loginType = this.loginTypes.get(position);
      // This is the default icon; the LOGIN and BIND branches below may replace it with the
      // unbound icon in the vertical layout.
      holder.setImageSrc(loginType.getIconRes(), R.id.ivIcon);
      if (!this.horizontal) {
         TextView textView = (TextView)holder.getView(ResourceUtilKt.getWidgetId(this.context, StringFog.decrypt("")));
         if (textView != null) {
            textView.setTextColor(this.context.getResources().getColorStateList(loginType.getNormalTextColor()));
         }

         holder.itemView.setBackgroundResource(loginType.getNormalBackground());
      }

      View itemView;
      // Mode 1 (LOGIN) and 2 (BIND) have their own branches; any other value uses the register
      // text.
      switch(this.mode) {
      case LoginStyle.LOGIN:
         holder.setText(loginType.getLoginTextRes(), ResourceUtilKt.getWidgetId(this.context, StringFog.decrypt("")));
         if (!this.horizontal) {
            holder.setImageSrc(loginType.getUnBindIconRes(), R.id.ivIcon);
         }
         break;
      case LoginStyle.BIND:
         boolean isBindType = false;
         AccountInfo info = this.accountInfo;
         if (info != null) {
            isBindType = info.hasBoundTo(loginType.getPlatform());
         }

         if (!this.horizontal && !isBindType) {
            holder.setImageSrc(loginType.getUnBindIconRes(), R.id.ivIcon);
         }

         itemView = holder.itemView;
         StringFog.decrypt("");
         // A row is enabled exactly when its platform is not bound, and the check below reads that
         // state back to choose the label.
         itemView.setEnabled(!isBindType);
         itemView = holder.itemView;
         StringFog.decrypt("");
         if (itemView.isEnabled()) {
            TextView textView = (TextView)holder.getView(ResourceUtilKt.getWidgetId(this.context, StringFog.decrypt("")));
            if (textView != null) {
               textView.setEnabled(true);
            }

            holder.setText(loginType.getBindTextRes(), ResourceUtilKt.getWidgetId(this.context, StringFog.decrypt("")));
         } else {
            TextView textView = (TextView)holder.getView(ResourceUtilKt.getWidgetId(this.context, StringFog.decrypt("")));
            if (textView != null) {
               textView.setEnabled(false);
            }

            // The label for a bound row is built by StringUtil.documentReplace from two values:
            // the bound-button string and the account's third-party name for this platform.
            Object[] args = new Object[]{ResourceUtilKt.getStringById(this.context, R.string.sdk_uc_bound_btn_text), null};
            String thirdPartyName;
            AccountInfo boundInfo = this.accountInfo;
            if (boundInfo != null) {
               thirdPartyName = boundInfo.getThirdPartyName(loginType.getPlatform());
            } else {
               thirdPartyName = null;
            }

            args[1] = thirdPartyName;
            holder.setText(StringUtil.documentReplace(args), ResourceUtilKt.getWidgetId(this.context, StringFog.decrypt("")));
         }
         break;
      default:
         holder.setText(loginType.getRegisterTextRes(), ResourceUtilKt.getWidgetId(this.context, StringFog.decrypt("")));
      }

      // The position and entry are fixed when the row is bound, but the listener is read at click
      // time, so a null listener makes clicks do nothing.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            ItemClickListener clickListener = LoginTypeAdapter.this.listener;
            if (clickListener != null) {
               clickListener.onItemClicked(position, loginType);
            }

         }
      });
   }

   @Override
   public int getItemCount() {
      return this.loginTypes.size();
   }

   /**
    * Replaces the account and rebinds every row, so bound and unbound states in BIND mode are
    * worked out again.
    */
   public final void setAccountInfo(@Nullable AccountInfo info) {
      this.accountInfo = info;
      this.notifyDataSetChanged();
   }

   public LoginTypeAdapter(@NotNull Context context, @Nullable AccountInfo accountInfo, @NotNull List<LoginTypeInfo> loginTypes, boolean horizontal, int mode, @Nullable ItemClickListener<LoginTypeInfo> listener) {
      super();
      StringFog.decrypt("");
      StringFog.decrypt("");
      this.context = context;
      this.accountInfo = accountInfo;
      this.loginTypes = loginTypes;
      this.horizontal = horizontal;
      this.mode = mode;
      this.listener = listener;
   }

   public LoginTypeAdapter(Context context, AccountInfo accountInfo, List loginTypes, boolean horizontal, int mode, ItemClickListener listener, int defaultsMask, DefaultConstructorMarker marker) {
      // Bit 16 of defaultsMask sets mode to LoginStyle.BIND and bit 32 sets listener to null. For
      // example, a mask of 48 gives BIND mode with no listener, whatever was passed in.
      this(context, accountInfo, loginTypes, horizontal, (defaultsMask & 16) != 0 ? LoginStyle.BIND : mode, (defaultsMask & 32) != 0 ? null : listener);
   }

   public static final ItemClickListener getListener(LoginTypeAdapter adapter) {
      return adapter.listener;
   }
}
