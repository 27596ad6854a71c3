/*
 * Reuses LoginTypeAdapter's binding, mode handling and click forwarding, but inflates the grid
 * item layout for every row whatever the horizontal flag is. The horizontal flag still steers
 * binding in the base class.
 */
package uc.dialog.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixriza.sdk.user.base.R;
import com.ixriza.sdk.user.base.StringFog;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.LoginTypeInfo;
import com.ixriza.sdk.user.ui.BaseViewHolder;
import com.ixriza.sdk.user.ui.ItemClickListener;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GridLoginTypeAdapter extends LoginTypeAdapter {
   /**
    * The same context that is passed to super; it is used here only to inflate rows.
    */
   public final Context context2;

   @Override
   @NotNull
   public BaseViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
      StringFog.decrypt("");
      // attachToRoot is false because RecyclerView attaches the item view itself.
      View view = LayoutInflater.from(this.context2).inflate(R.layout.uc_main_third_party_grid_vertical_item, parent, false);
      StringFog.decrypt("");
      // The inflated view serves as both the stored view and the holder's itemView.
      return new GridLoginTypeViewHolder(view, view);
   }

   public GridLoginTypeAdapter(@NotNull Context context, @Nullable AccountInfo accountInfo, @NotNull List<LoginTypeInfo> loginTypes, boolean horizontal, int mode, @Nullable ItemClickListener<LoginTypeInfo> listener) {
      super(context, accountInfo, loginTypes, horizontal, mode, listener);
      StringFog.decrypt("");
      StringFog.decrypt("");
      this.context2 = context;
   }

   public GridLoginTypeAdapter(Context context, AccountInfo accountInfo, List loginTypes, boolean horizontal, int mode, ItemClickListener listener, int defaultsMask, DefaultConstructorMarker marker) {
      // Bit 16 of defaultsMask replaces mode with LoginStyle.BIND, and bit 32 replaces listener
      // with null.
      this(context, accountInfo, loginTypes, horizontal, (defaultsMask & 16) != 0 ? LoginStyle.BIND : mode, (defaultsMask & 32) != 0 ? null : listener);
   }
}
