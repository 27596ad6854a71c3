package com.ixriza.im.chat.common;

import androidx.lifecycle.ViewModel;

/** a view model that lives as long as the app (UIKit.getAppScopeViewModel) */
public abstract class AppScopeViewModel extends ViewModel {
}
