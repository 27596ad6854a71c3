/*
 * Runs the updater through its Lua bridge the way the game does. Each call is a JSON envelope, and
 * results come back as calls recorded in Cocos2dxLuaJavaBridge.calls, which the tests scan for
 * result events. Before each test the setup writes a zip holding a small Lua file and a 3 MiB
 * random file, makes external storage look mounted with free space, and points the patch directory
 * at files/patch through lua_init. The tests cover offering, downloading and applying patches,
 * resuming a cut download, unzipping an expansion file found on the device, refusing corrupt
 * files, and forcing a store update. Dialogs are answered by clicking their buttons.
 */
package com.ixriza.sdk.component.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.ixriza.sdk.component.downloader.DownloadUrlInterceptor;
import com.ixriza.sdk.component.updater.internal.UpdaterManager;
import com.ixriza.sdk.lua.IxriZaUpdateLuaBridge;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import com.ixriza.sdk.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;
import standin.UpdateApi;

/** The game's update check, patch download and apply, from the Lua bridge against the stand-in server */
@RunWith(RobolectricTestRunner.class)
public class UpdateWorkflowTest {
    private AppActivity activity;
    /**
     * Folder the patch is applied to. The updater also uses sibling folders with the same path
     * plus _new and _updating.
     */
    private File patchDir;
    /**
     * The zip the server offers, both as a patch and as an expansion file.
     */
    private File patchZip;

    @Before
    public void start() throws Exception {
        // The recorded Lua calls are cleared before the activity starts, so only this test's
        // callbacks are scanned.
        Cocos2dxLuaJavaBridge.calls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage directory, so a free-space check finds
        // room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
        patchDir = new File(activity.getFilesDir(), "patch");
        patchZip = new File(activity.getCacheDir(), "patch-1.0.1.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(patchZip))) {
            // deflated as stored blocks: an input chunk can run out just as the output buffer fills
            zip.setLevel(Deflater.NO_COMPRESSION);
            zip.putNextEntry(new ZipEntry("src/main.lua"));
            zip.write("print('1.0.1')".getBytes(StandardCharsets.UTF_8));
            // 3 << 20 is 3,145,728 bytes. Random(1) gives the same bytes on every run, and the
            // file makes up nearly all of the zip.
            byte[] big = new byte[3 << 20];
            new Random(1).nextBytes(big);
            zip.putNextEntry(new ZipEntry("res/big.bin"));
            zip.write(big);
        }
        // unzipObbDir is empty here, so only the patch folder is set; the expansion-file tests
        // call lua_init again with their own folder.
        String init = IxriZaUpdateLuaBridge.lua_init(request("lua_init",
                new JSONObject().put("unzipObbDir", "").put("unzipPatchDir", patchDir.getPath())));
        assertEquals(200, new JSONObject(init).getInt("code"));
    }

    /**
     * Builds the name/session/args envelope the bridge parses, with args nested as a JSON string
     * and session fixed at "1".
     */
    private static String request(String name, JSONObject args) throws Exception {
        return new JSONObject().put("name", name).put("session", "1").put("args", args.toString()).toString();
    }

    /** whether a result event with this code reached Lua */
    private static boolean luaGotResult(int resultCode) throws Exception {
        return luaResult(resultCode) != null;
    }

    /**
     * Each recorded call's second element is JSON whose args field is itself a JSON string; a
     * result event has action 2 and a resultCode. Returns the first match or null, so a code from
     * an earlier round in the same test still matches unless calls has been cleared.
     */
    private static JSONObject luaResult(int resultCode) throws Exception {
        for (String[] call : Cocos2dxLuaJavaBridge.calls) {
            JSONObject args = new JSONObject(new JSONObject(call[1]).getString("args"));
            if (args.optInt("action") == 2 && args.getInt("resultCode") == resultCode) {
                return args;
            }
        }
        return null;
    }


    /**
     * Reads the content text of the newest dialog; it throws if no dialog has been shown yet.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
    }

    /**
     * Starts the update workflow for the given installed game version; the outcome arrives later
     * through the recorded Lua calls.
     */
    private static void check(String gameVersion) throws Exception {
        IxriZaUpdateLuaBridge.lua_executeUpdateWorkflow(request("lua_executeUpdateWorkflow",
                new JSONObject().put("gameVersion", gameVersion)));
    }

    @Test
    public void aNewPatchIsOfferedDownloadedAndApplied() throws Exception {
        // the game is newer than the lowest and the recommended version: neither is asked for
        StandInServer.get().update.release("1.0.1", "0.9.0", "0.9.5", "", patchZip);
        check("1.0.0");
        // The prompt result and the dialog may appear in either order, so both are awaited
        // together.
        Wait.until(() -> luaGotResult(IxriZaUpdater.RESULT_PROMPT_DOWNLOAD_PATCH) && ShadowDialog.getLatestDialog() != null);
        // The dialog must give the zip's size in KB with two decimals; for example, a 2048-byte
        // file would read 2.00 KB.
        assertTrue(dialogText(), dialogText().contains(String.format("%.2f KB", patchZip.length() / 1024.0)));

        // Accepting the prompt starts the download; RESULT_OK comes only after the zip has been
        // fetched and unzipped.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Wait.until(() -> luaGotResult(IxriZaUpdater.RESULT_OK));
        // The new files go to the _new sibling folder, while version.manifest is written into the
        // _updating folder.
        assertEquals("print('1.0.1')", new String(Files.readAllBytes(
                new File(patchDir.getPath() + "_new/src/main.lua").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(patchDir.getPath() + "_updating/version.manifest").exists());

        // lua_renamePatchDir moves the new files into patchDir and answers true. Afterwards the
        // big file is there in full and _new is gone.
        assertTrue(new JSONObject(IxriZaUpdateLuaBridge.lua_renamePatchDir("{}")).getBoolean("data"));
        assertEquals(3 << 20, new File(patchDir, "res/big.bin").length());
        assertTrue(new File(patchDir, "version.manifest").exists());
        assertFalse(new File(patchDir.getPath() + "_new").exists());

        // the next patch over this one is labelled with its own version
        Cocos2dxLuaJavaBridge.calls.clear();
        // The same zip is offered as 1.0.2 over an installed 1.0.1, and the manifest applied
        // afterwards must name 1.0.2.
        StandInServer.get().update.release("1.0.2", "0.9.0", "0.9.5", "", patchZip);
        check("1.0.1");
        Wait.until(() -> luaGotResult(IxriZaUpdater.RESULT_PROMPT_DOWNLOAD_PATCH) && ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Wait.until(() -> luaGotResult(IxriZaUpdater.RESULT_OK));
        assertTrue(new JSONObject(IxriZaUpdateLuaBridge.lua_renamePatchDir("{}")).getBoolean("data"));
        assertEquals("1.0.2", new JSONObject(new String(Files.readAllBytes(
                new File(patchDir, "version.manifest").toPath()), StandardCharsets.UTF_8)).getString("version"));
    }

    @Test
    public void anInterruptedDownloadResumesWhereItStopped() throws Exception {
        UpdateApi server = StandInServer.get().update;
        server.release("1.0.1", null, null, "", patchZip);
        // The server stops after half the zip, so the first download ends with
        // RESULT_PATCH_REQUEST_FAILED.
        server.servedLimit = patchZip.length() / 2;
        check("1.0.0");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Wait.until(() -> luaGotResult(IxriZaUpdater.RESULT_PATCH_REQUEST_FAILED));

        // Lifts the limit and forgets earlier ranges, so only the requests made by the retry are
        // counted.
        server.servedLimit = Long.MAX_VALUE;
        server.ranges.clear();
        Dialog retry = ShadowDialog.getLatestDialog();
        retry.findViewById(R.id.btn_positive).performClick();
        // The retry leads to a new prompt; its size must not start at 0.00 KB, which shows that
        // the first half was kept.
        Wait.until(() -> ShadowDialog.getLatestDialog() != retry);
        assertFalse("some of it is kept: " + dialogText(), dialogText().contains("(0.00 KB"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Wait.until(() -> luaGotResult(IxriZaUpdater.RESULT_OK));
        // Adds up the byte ranges requested after the retry. Each range is inclusive at both ends,
        // so "0-99" counts 100 bytes. The total must be smaller than the whole zip.
        long fetchedAgain = 0;
        for (String range : server.ranges) {
            String[] ends = range.split("-");
            fetchedAgain += Long.parseLong(ends[1]) - Long.parseLong(ends[0]) + 1;
        }
        assertTrue(fetchedAgain + " of " + patchZip.length(), fetchedAgain < patchZip.length());
        assertEquals(3 << 20, new File(patchDir.getPath() + "_new/res/big.bin").length());
    }

    @Test
    public void anExpansionFileOnTheDeviceIsUnzippedAndNoneIsFetchedWithoutALicence() throws Exception {
        // lua_init is called again with an obb folder and no patch folder.
        File obbDir = new File(activity.getFilesDir(), "obb");
        IxriZaUpdateLuaBridge.lua_init(request("lua_init",
                new JSONObject().put("unzipObbDir", obbDir.getPath()).put("unzipPatchDir", "")));
        // lua_checkOBB answers true here, before any expansion file exists, and false once a file
        // of the configured size is in place.
        assertTrue(new JSONObject(IxriZaUpdateLuaBridge.lua_checkOBB("{}")).getBoolean("data"));
        IxriZaUpdateLuaBridge.lua_checkAndDownloadOBB(request("lua_checkAndDownloadOBB", new JSONObject()));
        // With no file on the device, the download attempt ends in RESULT_OBB_DOWNLOAD_FAILED.
        Wait.until(() -> luaGotResult(IxriZaUpdater.RESULT_OBB_DOWNLOAD_FAILED));

        File obb = new File(IxriZaUpdater.getObbFilePath());
        obb.getParentFile().mkdirs();
        Files.copy(patchZip.toPath(), obb.toPath());
        // obbFileSize is set to the copied file's length, so the file counts as complete.
        UpdaterManager.getInstance().getConfig().obbFileSize = obb.length();
        assertFalse(new JSONObject(IxriZaUpdateLuaBridge.lua_checkOBB("{}")).getBoolean("data"));
        // Cleared so the earlier failure result does not mix with this round's results.
        Cocos2dxLuaJavaBridge.calls.clear();
        IxriZaUpdateLuaBridge.lua_checkAndDownloadOBB(request("lua_checkAndDownloadOBB", new JSONObject()));
        Wait.until(() -> luaGotResult(IxriZaUpdater.RESULT_OK));
        assertEquals(1, luaResult(IxriZaUpdater.RESULT_OK).getJSONObject("extra").getInt("action"));
        assertEquals(3 << 20, new File(obbDir, "res/big.bin").length());
    }

    @Test
    public void aCorruptExpansionFileIsNotTakenAsUnzipped() throws Exception {
        File obbDir = new File(activity.getFilesDir(), "obb");
        IxriZaUpdateLuaBridge.lua_init(request("lua_init",
                new JSONObject().put("unzipObbDir", obbDir.getPath()).put("unzipPatchDir", "")));
        byte[] bytes = Files.readAllBytes(patchZip.toPath());
        // Flips the lowest bit of the middle byte. Because big.bin makes up nearly all of the zip,
        // that byte falls inside its data.
        bytes[bytes.length / 2] ^= 1;
        File obb = new File(IxriZaUpdater.getObbFilePath());
        obb.getParentFile().mkdirs();
        Files.write(obb.toPath(), bytes);
        UpdaterManager.getInstance().getConfig().obbFileSize = obb.length();
        IxriZaUpdateLuaBridge.lua_checkAndDownloadOBB(request("lua_checkAndDownloadOBB", new JSONObject()));
        // Waits for either outcome, so a corrupt file that is accepted fails the assertion instead
        // of timing out.
        Wait.until(() -> luaGotResult(IxriZaUpdater.RESULT_OBB_UNCOMPRESS_FAILED) || luaGotResult(IxriZaUpdater.RESULT_OK));
        assertTrue(luaGotResult(IxriZaUpdater.RESULT_OBB_UNCOMPRESS_FAILED));
    }

    @Test
    public void anOldClientIsToldToUpdateFromTheStore() throws Exception {
        // A lowest version of 2.0.0 above the installed 1.0.0 leads to the force-update prompt
        // instead of a patch.
        StandInServer.get().update.release("2.0.0", "2.0.0", null, "", patchZip);
        check("1.0.0");
        Wait.until(() -> luaGotResult(IxriZaUpdater.RESULT_PROMPT_FORCE_UPDATE) && ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.sdk_version_force_update), dialogText());
    }

    @Test
    public void aPatchThatDoesNotMatchItsMd5IsRefused() throws Exception {
        StandInServer.get().update.release("1.0.1", null, null, "", patchZip);
        // The zip is altered after release() has registered it, and the workflow must refuse the
        // altered download with RESULT_PATCH_MD5_MISMATCH.
        byte[] bytes = Files.readAllBytes(patchZip.toPath());
        bytes[bytes.length / 2] ^= 1;
        Files.write(patchZip.toPath(), bytes);
        check("1.0.0");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Wait.until(() -> luaGotResult(IxriZaUpdater.RESULT_PATCH_MD5_MISMATCH));
        assertEquals(activity.getString(R.string.sdk_version_download_failed), dialogText());
        // A refused patch leaves no _new folder behind.
        assertFalse(new File(patchDir.getPath() + "_new").exists());
    }

    @Test
    public void aRangeRefusedOnceIsAskedForAgain() throws Exception {
        UpdateApi server = StandInServer.get().update;
        server.release("1.0.1", null, null, "", patchZip);
        // With servedLimit 0, the first answer carries no bytes of the file.
        server.servedLimit = 0;
        String url = "http://127.0.0.1:" + StandInServer.get().getPort() + "/update/files/" + patchZip.getName();
        // DownloadUrlInterceptor is given only this URL. The network interceptor lifts the limit
        // after the first answer, so any repeated request gets the full range.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new DownloadUrlInterceptor(Collections.singletonList(url)))
                .addNetworkInterceptor(chain -> {
                    Response answer = chain.proceed(chain.request());
                    server.servedLimit = Long.MAX_VALUE; // the link is back after the first answer
                    return answer;
                })
                .build();
        // A 206 means that after the first, empty answer the range was asked for again and served.
        try (Response response = client.newCall(new Request.Builder().url(url).header("RANGE", "bytes=0-99").build()).execute()) {
            assertEquals(206, response.code());
        }
    }
}
