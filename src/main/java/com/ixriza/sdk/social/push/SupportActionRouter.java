/*
 * Routes a push action by its type string to a support screen or to the game. The CS session,
 * issue and pending question types parse the payload into a SupportPostDetailInfo and open an
 * FAQManager screen for its id. The event center, game mall, info center and mail list types map
 * to a GameSupportAction, which is handed to the registered game action callback. An empty or
 * unknown type, an unparseable payload, an id of zero or less, or a missing callback each end with
 * no effect.
 */
package com.ixriza.sdk.social.push;

import android.text.TextUtils;

import com.ixriza.sdk.callback.social.game.GameSupportAction;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.game.GameCallbackManager;

import global.game.data.internal.action.PushActionType;

public class SupportActionRouter {
    /**
     * r is the raw JSON payload and is only read for the three support types. parseSupportInfo
     * returns null for any other type, so the type checks here and there must stay in agreement.
     */
    public static void routeSupportAction(String type, String r) {
        if (TextUtils.isEmpty(type))
            return;

        SupportPostDetailInfo supportInfo;
        if (StringUtil.equals(PushActionType.TYPE_CS_SESSION, type)) {
            supportInfo = SupportPostDetailInfo.parseSupportInfo(type, r);

            if (supportInfo != null) {
                // A payload without an id key leaves id at 0, so a push carrying only a msgId is
                // skipped here.
                if (supportInfo.getId() > 0) {
                    // IxriZaCore.release() is called only on paths that go on to open a screen or
                    // invoke the game callback, and always just before it.
                    IxriZaCore.release();
                    FAQManager.getInstance().showCsSession(IxriZaCore.getGameActivity(), supportInfo.getId());
                }
            }
        } else if (StringUtil.equals(PushActionType.TYPE_ISSUE, type)) {
            supportInfo = SupportPostDetailInfo.parseSupportInfo(type, r);
            if (supportInfo != null) {
                if (supportInfo.getId() > 0) {
                    IxriZaCore.release();
                    // Issue and pending-question pushes share showPendingSession and differ only
                    // in the source tag passed as the last argument.
                    FAQManager.getInstance().showPendingSession(IxriZaCore.getGameActivity(), supportInfo.getId(), "fromIssue");
                }
            }
        } else if (StringUtil.equals(PushActionType.TYPE_PENDING_QUESTION, type)) {
            supportInfo = SupportPostDetailInfo.parseSupportInfo(type, r);
            if (supportInfo != null) {
                if (supportInfo.getId() > 0) {
                    IxriZaCore.release();
                    FAQManager.getInstance().showPendingSession(IxriZaCore.getGameActivity(), supportInfo.getId(), "fromPendingQuestion");
                }
            }
        } else {
            // A type outside the four mappings below leaves action null, and the push is dropped.
            GameSupportAction action = null;
            if (StringUtil.equals(PushActionType.TYPE_EVENT_CENTER, type)) {
                action = GameSupportAction.OpenEventCenter;
            } else if (StringUtil.equals(PushActionType.TYPE_GAME_MALL, type)) {
                action = GameSupportAction.OpenGameMall;
            } else if (StringUtil.equals(PushActionType.TYPE_INFO_CENTER, type)) {
                action = GameSupportAction.OpenInfoCenter;
            } else if (StringUtil.equals(PushActionType.TYPE_MAIL_LIST, type)) {
                action = GameSupportAction.OpenMailList;
            }

            // If no callback is registered, the push is dropped and release() is not called.
            if (action != null && GameCallbackManager.getInstance().getGameActionCallBack() != null) {
                IxriZaCore.release();
                GameCallbackManager.getInstance().getGameActionCallBack().action(action);
            }
        }
    }
}
