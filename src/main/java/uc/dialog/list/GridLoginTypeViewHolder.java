/*
 * Holds one grid row, keeping a view field alongside the itemView given to BaseViewHolder.
 */
package uc.dialog.list;

import android.view.View;

import com.ixriza.sdk.user.ui.BaseViewHolder;

public final class GridLoginTypeViewHolder extends BaseViewHolder {
   public final View view;

   public GridLoginTypeViewHolder(View view, View itemView) {
      super(itemView);
      this.view = view;
   }
}
