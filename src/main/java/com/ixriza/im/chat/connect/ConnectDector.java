/*
 * Listens to ChatManager connection status changes, reports connects and disconnects through
 * DataReportUtil, and on first connect or account switch triggers user info, GDPR list, push and
 * group list refreshes. For statuses -5 and -6 it drops cached IM credentials, disconnects, and
 * posts a new IM auth request whose success reconnects with the returned uid and token and caches
 * them again. State is shared through public fields: connected counts successful connects since
 * the last reset, needRequestGroups defers the group list fetch to the next connect, and
 * retryCount limits how many re-auth cycles run before it stops and just disconnects. Creating the
 * singleton registers the listener, so the first getInstance call starts the reporting.
 */
package com.ixriza.im.chat.connect;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixriza.im.chat.Config;
import com.ixriza.im.chat.IMParameter;
import com.ixriza.im.chat.TopicManager;
import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.OKHttpHelper;
import com.ixriza.im.chat.net.api.ApiConstants;
import com.ixriza.im.chat.net.api.GetGdprUserListApi;
import com.ixriza.im.chat.net.api.ImAuthCache;
import com.ixriza.im.chat.net.api.RequestMapFactory;
import com.ixriza.im.chat.net.api.result.GdprUserListResult;
import com.ixriza.im.chat.net.api.result.HttpResult;
import com.ixriza.im.chat.net.api.result.ImAuthResult;
import com.ixriza.im.chat.push.PushImManager;
import com.ixriza.im.chat.repository.ConversationHandlerDispatcher;
import com.ixriza.im.chat.user.SwitchAccountInstance;
import com.ixriza.im.chat.user.UserInfoConfig;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.client.remote.OnConnectionStatusChangeListener;
import com.ixriza.im.entry.IMLogUtil;
import com.ixriza.im.util.CommonUtil;

import java.net.URLDecoder;

public class ConnectDector implements OnConnectionStatusChangeListener {
    /**
     * Created on demand before each clean or put, and set back to null by remove.
     */
    public ImAuthCache imAuthCache;

    public static ConnectDector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Registration happens here, so no status is observed until getInstance has been called once.
     */
    private ConnectDector() {
        addConnectListener();
    }

    /**
     * Makes a -1 status report at most once per successful connect; set on status 1, cleared after
     * the first -1 report.
     */
    public boolean isSupportReportUnConnect = false;
    /**
     * When true, the next status 1 fetches the group list; -2, -4 and -7 set it back so the list
     * is refetched after those.
     */
    public boolean needRequestGroups = true;
    /**
     * Timestamp given through start; reportConnect uses it instead of the current time while it is
     * non-zero, and status 1 and a successful re-auth clear it.
     */
    public long sendtime = 0;
    /**
     * Becomes argument 0 or 1 of the disconnect report; the re-auth and -7 paths set it false
     * before forcing a disconnect.
     */
    public boolean disconnectFromCommunity = true;

    public void addConnectListener() {
        ChatManager.Instance().addConnectionChangeListener(this);
    }

    /**
     * Counter with -1 as the reset value; -2 and -7 reset it. Example: after a reset, the first
     * status 1 raises it to 0 (first-connect work runs, reportConnect passes 0), and a second
     * status 1 without a reset raises it to 1 (reportConnect passes 1).
     */
    public int connected = -1;

    /**
     * Statuses 0, 2 and any unlisted value do nothing; the rest update the shared fields before or
     * after reporting as each case needs.
     */
    @Override
    public void onConnectionStatusChange(int status) {
        IMLogUtil.xlogD("onConnectionStatusChange:" + status);
        switch (status) {
            case 1:
                retryCount = 0;
                // first successful connection since the last reset
                if (++connected <= 0) {
                    UserInfoConfig.getInstance().updateUserInfo();
                    handGdprUserList();
                    PushImManager.getInstance().handlePushContent();
                }
                // An account switch always refetches groups and then ends the switch, whether or
                // not needRequestGroups is set.
                if (SwitchAccountInstance.getInstance().isSwitching()) {
                    TopicManager.getInstance().getRequestGroupList();
                    SwitchAccountInstance.getInstance().notifySwitchConnected();
                    SwitchAccountInstance.getInstance().setSwitchAccount(false);
                } else if (needRequestGroups) {
                    TopicManager.getInstance().getRequestGroupList();
                    needRequestGroups = false;
                }
                // Kept so the later -2 report carries the id of the last connected user.
                userId = ChatManager.Instance().getUserId();
                reportConnect(status, ChatManager.Instance().getUserId());
                isSupportReportUnConnect = true;
                sendtime = 0;
                break;
            case -2:
                connected = -1;
                reportDisConnected(status,userId);
                needRequestGroups = true;
                break;
            case -1:
                if (isSupportReportUnConnect) {
                    reportConnect(status, ChatManager.Instance().getUserId());
                    isSupportReportUnConnect = false;
                }
                break;
            case 0:
            case 2:
                break;
            case -4:
                reportConnect(status, ChatManager.Instance().getUserId());
                needRequestGroups = true;
                break;
            // Resets the counter and forces a disconnect flagged as not from the community, with
            // groups refetched on the next connect.
            case -7:
                connected = -1;
                ConnectDector.getInstance().setDisConnect(false);
                ChatManager.Instance().disconnect(true);
                needRequestGroups = true;
                break;
            case -5:
            case -6:
                reportConnect(status, ChatManager.Instance().getUserId());
                // Runs the credential reset and re-auth on ChatManager's work handler rather than
                // inside this listener callback.
                ChatManager.Instance().getWorkHandler().post(() -> handle());
                break;
        }
    }


    public void setDisConnect(boolean disconnect) {
        disconnectFromCommunity = disconnect;
    }

    private void reportDisConnected(int status, String userId) {
        DataReportUtil.reportLongconnection(disconnectFromCommunity ? 0 : 1, status,
           System.currentTimeMillis(), userId);
    }
    /**
     * Passes 1 only once connected is above 0, meaning at least two connects since the last reset.
     */
    private void reportConnect(int status,String userid) {
        DataReportUtil.reportLongconnection(connected > 0 ? 1 : 0, status,
            sendtime == 0 ? System.currentTimeMillis() : sendtime, userid);
    }
    /**
     * Counts re-auth attempts; status 1, a successful auth response and remove all reset it to 0.
     */
    public int retryCount = 0;
    public void start(long time){
        sendtime = time;
    }
    private void handle() {
        try{
            // Once retryCount has passed 3 the cached credentials are still cleared and the
            // connection dropped, but no new auth request is sent.
            if (retryCount > 3) {
                if (imAuthCache == null) {
                    imAuthCache = new ImAuthCache();
                }
                imAuthCache.clean(CommonUtil.getApplication().getApplicationContext(),
                    IMParameter.getInstance().getSessionId(),
                    IMParameter.getInstance().getGameUid());
                ConnectDector.getInstance().setDisConnect(false);
                ChatManager.Instance().disconnect(true);
                return;
            }
            retryCount++;
            if (imAuthCache == null) {
                imAuthCache = new ImAuthCache();
            }
            imAuthCache.clean(CommonUtil.getApplication().getApplicationContext(),
                IMParameter.getInstance().getSessionId(),
                IMParameter.getInstance().getGameUid());
            // Clears the community flag first so the disconnect caused here is reported with 1.
            setDisConnect(false);
            ChatManager.Instance().disconnect(true);
            requestIMAuth();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Response data is URL-decoded, parsed as ImAuthResult, then used to reconnect and to refresh
     * the credential cache; every failure path ends in over.
     */
    private void requestIMAuth() {
        OKHttpHelper
            .post(ApiConstants.API_IMAUTH,
                RequestMapFactory
                    .genMap(CommonUtil.getApplication().getApplicationContext(),null),
                new Callback<HttpResult>() {
                    @Override
                    public void onSuccess(HttpResult result) {
                        if (null != result && result.isSuccess()) {
                            try {
                                String rspData = result.getRspData();
                                // An empty response becomes "", which Gson parses to null, so that
                                // case reaches the else branch calling over.
                                rspData = TextUtils.isEmpty(rspData) ? "" :
                                    URLDecoder.decode(rspData, "UTF-8");
                                ImAuthResult imAuthResult = new Gson().fromJson(rspData,
                                    ImAuthResult.class);
                                if (imAuthResult != null) {
                                    Config.setLine(imAuthResult.getLine());
                                    String token = imAuthResult.getToken();
                                    String userId = imAuthResult.getUid();
                                    String connectId = IMParameter.getInstance().getConnectServerId();
                                    sendtime = 0;
                                    // sendtime was just cleared, so the report for this reconnect
                                    // is stamped with the current time.
                                    ChatManager.Instance().connect(userId, token, connectId);
                                    if (null == imAuthCache) {
                                        imAuthCache = new ImAuthCache();
                                    }
                                    // Stores uid, token and line under the current session id and
                                    // game uid so the cache matches this session.
                                    imAuthCache.putString(CommonUtil.getApplication().getApplicationContext(),
                                        IMParameter.getInstance().getSessionId(),
                                        IMParameter.getInstance().getGameUid(),
                                        userId, token, imAuthResult.getLine());
                                    retryCount = 0;
                                } else {
                                    over("-3", "server back ImAuthResult exception");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                over("-3", "server back ImAuthResult exception");
                            }

                        } else {
                            if (null != result) {
                                over(result.getRtnCode(), result.getRtnMsg());

                            } else {
                                over("-3", "server back ImAuthResult exception");
                            }

                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        over(errorCode, errorMsg);
                    }

                    @Override
                    public void onServerFailure(String errorCode, String errorMsg) {
                        over(errorCode, errorMsg);
                    }

                });
    }

    /**
     * The code and message are not used; every failure only resets the retry state.
     */
    private void over(String code, String message) {
        remove();
    }

    public void remove() {
        retryCount = 0;
        imAuthCache = null;
    }

    public static final class SingletonHolder {
        public static final ConnectDector INSTANCE = new ConnectDector();
    }

    /**
     * Fetches the GDPR user list; only a non-null, non-empty uid list is passed on, and failures
     * are ignored.
     */
    private void handGdprUserList() {
        GetGdprUserListApi.getGdprUserList(CommonUtil.getApplication().getApplicationContext(), new Callback<GdprUserListResult>() {
            @Override
            public void onSuccess(GdprUserListResult result) {
                if (null != result && null != result.uidList && !result.uidList.isEmpty()) {
                    try {
                        ConversationHandlerDispatcher.INSTANCE.handleGdpr(result.uidList);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {

            }

            @Override
            public void onServerFailure(String errorCode, String errorMsg) {

            }
        });
    }
    /**
     * Empty until the first status 1, so a -2 before any connect reports an empty id.
     */
    public String userId = "";
}
