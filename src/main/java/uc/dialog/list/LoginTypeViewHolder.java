/*
 * Holds one list row, keeping a view field alongside the itemView given to BaseViewHolder.
 */
package uc.dialog.list;

import android.view.View;

import com.ixriza.sdk.user.ui.BaseViewHolder;

public final class LoginTypeViewHolder extends BaseViewHolder {
   public final View view;

   public LoginTypeViewHolder(View view, View itemView) {
      super(itemView);
      this.view = view;
   }
}
