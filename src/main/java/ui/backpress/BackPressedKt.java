/*
 * Registers a back-press handler on an OnBackPressedDispatcher by wrapping a function in an
 * OnBackPressedCallback and returning that callback so the caller can enable or remove it later.
 * The $default variant fills omitted arguments: a null owner and enabled set to true.
 */
package ui.backpress;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BackPressedKt {
    @NotNull
    public static final OnBackPressedCallback addBackCallback(@NotNull
                                                  OnBackPressedDispatcher $this$addBackCallback, @Nullable
                                                  LifecycleOwner owner, boolean enabled, @NotNull
                                                  final Function1<? super OnBackPressedCallback, Unit> onBackPressed) {
        OnBackPressedCallback callback = new OnBackPressedCallback(enabled) {
            @Override
            public void handleOnBackPressed() {
                // The callback passes itself to the function, so the handler can disable or remove
                // it from inside the call.
                onBackPressed.invoke(this);
            }
        };
        // With an owner, the dispatcher ties the callback to that owner's lifecycle; without one,
        // the callback stays registered until it is removed.
        if (owner != null) {
            $this$addBackCallback.addCallback(owner, callback);
        } else {
            $this$addBackCallback.addCallback(callback);
        }

        return callback;
    }

    @NotNull
    public static OnBackPressedCallback addBackCallback$default(OnBackPressedDispatcher $this$addBackCallback, LifecycleOwner owner, boolean enabled, Function1 onBackPressed, int mask, Object handler) {
        // Mask bit 1 means owner was omitted and bit 2 means enabled was omitted; mask 3 gives a
        // null owner and enabled true.
        if ((mask & 1) != 0) {
            owner = null;
        }

        if ((mask & 2) != 0) {
            enabled = true;
        }

        return addBackCallback($this$addBackCallback, owner, enabled, onBackPressed);
    }
}
