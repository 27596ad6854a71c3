/*
 * A singleton that drives the Google expansion (OBB) downloader. download() asks the library
 * whether a download is needed. If so, it binds a client stub to GoogleObbDownloaderService. The
 * service then sends state changes and progress back through the IDownloaderClient methods, and
 * these are passed on to the ObbCallback saved by the most recent download() call. Shared state
 * covers the callback, the stub, the bound activity, and a retry dialog that is shown while the
 * network is unavailable and dismissed when progress resumes. IxriZaUpdater.getContext() must be
 * an Activity.
 */
package com.ixriza.sdk.component.updater.internal;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.ixriza.sdk.component.updater.IxriZaUpdater;
import com.ixriza.sdk.component.updater.internal.widget.UpdateDialog;
import com.ixriza.sdk.component.updater.internal.widget.UpdateDialogFactory;
import com.ixriza.sdk.component.util.LogUtil;

@SuppressWarnings("unused")
public class ObbDownloader implements IDownloaderClient {
    public ObbCallback callback;
    /**
     * volatile makes double-checked locking in getInstance publish a fully built instance to other
     * threads.
     */
    public volatile static ObbDownloader mInstance;
    public IStub mDownloaderClientStub;
    public IDownloaderService mRemoteService;
    public UpdateDialog updateDialog;
    private Activity mBoundActivity;

    public static ObbDownloader getInstance() {
        if (null == mInstance) {
            synchronized (ObbDownloader.class) {
                if (null == mInstance) {
                    mInstance = new ObbDownloader();
                }
            }
        }
        return mInstance;
    }

    public void download(ObbCallback callback) {
        LogUtil.e("download obbbbbbb");
        this.callback = callback;
        try {

            // Only NameNotFoundException is caught below. A context that is not an Activity throws
            // ClassCastException out of this method.
            final Activity activity = (Activity) IxriZaUpdater.getContext();
            Intent launchIntent = activity.getIntent();
            // Builds an intent that relaunches this same activity with its launch action and
            // categories. Tapping the download notification then returns to it, and CLEAR_TOP
            // reuses an existing instance.
            final Intent intent = new Intent(activity, activity.getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(launchIntent.getAction());
            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intent.addCategory(category);
                }
            }
            // Build PendingIntent used to open this activity when user
            // taps the notification.
            final PendingIntent pendingIntent;
            // FLAG_IMMUTABLE exists only from API 23, so older versions use FLAG_UPDATE_CURRENT
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(activity,
                    pendingIntent, GoogleObbDownloaderService.class);
            // NO_DOWNLOAD_REQUIRED means the library already finds the expansion file present, so
            // success is reported at once without binding a stub.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                LogUtil.d("ixriza", "downloadObbFile: ");
                // A download is required: create the stub to communicate
                // with the DownloaderService and monitor its status.

                disconnectStub();
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, GoogleObbDownloaderService.class);
                mDownloaderClientStub.connect(activity);
                mBoundActivity = activity;
            } else {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            // A failed package lookup is reported as a download failure.
            callback.onFailed();
        }


    }


    @Override
    public void onDownloadStateChanged(int newState) {

        LogUtil.e("obb状态：" + newState);
        switch (newState) {
            case IDownloaderClient.STATE_COMPLETED:
                LogUtil.e("obb下载完成");
                disconnectStub();
                if (callback != null) {
                    callback.onSuccess();
                    // The callback is cleared after success, so a repeated COMPLETED state or
                    // later progress reaches no one.
                    callback = null;
                }
                break;
            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
                if (IxriZaUpdater.getContext() != null) {
                    // Shows at most one retry dialog at a time, and only if the context is set.
                    if (updateDialog == null || !updateDialog.isShowing()) {
                        updateDialog = UpdateDialogFactory.showRetryDialog((Activity) IxriZaUpdater.getContext(),
                                IxriZaUpdater.RESULT_OBB_DOWNLOAD_FAILED);
                        updateDialog.show();
                    }

                }
                break;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                if (callback != null) {
                    callback.onWifiRequired();
                }
                break;
            // Every failure state unbinds the stub but keeps the callback, so a later download()
            // replaces it.
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
                disconnectStub();
                if (callback != null) {
                    callback.onFailed();
                }
                break;
            // Other states, such as connecting, downloading or paused by the user, are ignored
            // here. Progress arrives through onDownloadProgress instead.
            default:

                break;
        }
    }


    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        if (progress == null || callback == null) return;
        // A progress event means the download is moving again, so any network retry dialog is
        // dismissed.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        // Passes total first, then done, in the order ObbCallback.onProgress declares.
        callback.onProgress(progress.mOverallTotal, progress.mOverallProgress);
    }


    @Override
    public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Gives the service this stub's messenger so it can send state and progress back. This
        // relies on download() having created the stub before connecting.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * Unbinds only when both the stub and the activity are set. Clearing mBoundActivity makes a
     * second call do nothing, while the stub field itself is kept.
     */
    private void disconnectStub() {
        if (mDownloaderClientStub != null && mBoundActivity != null) {
            mDownloaderClientStub.disconnect(mBoundActivity);
        }
        mBoundActivity = null;
    }


    public interface ObbCallback {
        void onSuccess();

        void onProgress(long total, long done);

        void onWifiRequired();

        void onFailed();
    }


}
