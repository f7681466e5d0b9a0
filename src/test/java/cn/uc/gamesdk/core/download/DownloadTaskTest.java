/*
 * Runs DownloadTask and IncreaseDownloadTask against files served by the stub server. Each task
 * reports to a DownloadListener. Events turns every callback into a string so that tests compare
 * order and codes, and waitFor pumps TestSdk.idle until every recorder has seen a finish. The
 * cases cover saving to a given or the default folder, failure codes, later tasks for a running
 * URL joining it, a content-type blacklist from remote config, a patch applied to a base file, and
 * stat reporting. setUp marks external storage as mounted before any download.
 */
package cn.uc.gamesdk.core.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.uc.gamesdk.TestSdk;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.config.RemoteConfig;
import cn.uc.gamesdk.lib.log.StatCache;
import cn.uc.gamesdk.lib.log.StatConst;

import io.sigpipe.jbsdiff.Diff;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubserver.MessageServices;
import stubserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    /** Records every event a task hands to its listener. */
    static class Events implements DownloadListener {
        /**
         * Events in arrival order, e.g. "progress:100" or "finish:true:0".
         */
        final List<String> list = new ArrayList<String>();

        public void onFail(long id, int code) { list.add("fail:" + code); }
        public void onFinish(boolean ok, long id, int code) { list.add("finish:" + ok + ":" + code); }
        public void onProgress(long id, int p) { list.add("progress:" + p); }
        public void onStart(long id) { list.add("start"); }
        public void onStop(long id) { list.add("stop"); }
        public void onSuccess(long id, String path) { list.add("success:" + path); }

        /**
         * A task is expected to send finish last, so any "finish:" entry marks the task as done
         * for waitFor.
         */
        boolean finished() {
            for (String e : list) {
                if (e.startsWith("finish:")) {
                    return true;
                }
            }
            return false;
        }
    }

    private SdkServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = TestSdk.start();
        // External storage is reported as mounted, and downloads go to "dl" under the app cache
        // dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A seeded Random makes the content reproducible: the same n and seed always give the same
     * bytes, so a saved file can be compared with what was served.
     */
    private static byte[] bytes(int n, long seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    /**
     * One 10 s deadline is shared by all recorders, not one per recorder. Each pass runs pending
     * main-thread work so callbacks get delivered, and the final idle flushes events posted after
     * finish. If time runs out it simply returns, and the later asserts fail.
     */
    private static void waitFor(Events... all) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (Events e : all) {
            while (!e.finished() && System.currentTimeMillis() < end) {
                TestSdk.idle();
                Thread.sleep(5);
            }
        }
        TestSdk.idle();
    }

    /**
     * Starts one task with the default file name and blocks until it has finished, returning the
     * task id.
     */
    private long download(String url, String folder, Events events) throws InterruptedException {
        DownloadTask task = new DownloadTask();
        task.setListener(events);
        long id = task.start(url, folder, DownloadConst.DEFAULT_FILE_NAME);
        waitFor(events);
        return id;
    }

    @Test
    public void downloadsToFolderWithProgressOrFailsWithCode() throws Exception {
        byte[] data = bytes(200000, 1);
        String url = MessageServices.putFile(server, "game.apk", data, "application/octet-stream");
        Events e = new Events();
        download(url, dir.getPath(), e);
        File saved = new File(dir, "game.apk");
        // The expected order is start first, success second to last with the file named after the
        // URL ("game.apk"), and finish last with code 0.
        assertEquals("start", e.list.get(0));
        assertTrue(e.list.contains("progress:100"));
        assertEquals("success:" + saved.getAbsolutePath(), e.list.get(e.list.size() - 2));
        assertEquals("finish:true:0", e.list.get(e.list.size() - 1));
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));

        Events missing = new Events();
        Events joined = new Events(); // a second task for the URL joins the first and fails with it
        for (Events listener : new Events[] {missing, joined}) {
            DownloadTask task = new DownloadTask();
            task.setListener(listener);
            // No file "none.apk" is served, so both tasks should fail with code 40001.
            task.start(server.url() + "/files/none.apk", dir.getPath(), DownloadConst.DEFAULT_FILE_NAME);
        }
        waitFor(missing, joined);
        assertTrue(missing.list.contains("fail:40001"));
        assertTrue(joined.list.toString(), joined.list.contains("fail:40001") && joined.finished());
    }

    @Test
    public void nullFolderSavesToDefaultFolder() throws Exception {
        String url = MessageServices.putFile(server, "d.bin", bytes(10, 2), "application/octet-stream");
        Events e = new Events();
        download(url, null, e);
        // A null folder falls back to DownloadConst.DEFAULT_FOLDER.
        File saved = new File(DownloadConst.DEFAULT_FOLDER, "d.bin");
        assertTrue(e.list.toString(), e.list.contains("success:" + saved.getAbsolutePath()));
    }

    @Test
    public void tasksForARunningUrlJoinIt() throws Exception {
        byte[] data = bytes(300000, 3);
        String url = MessageServices.putFile(server, "big.apk", data, "application/octet-stream");
        Events first = new Events();
        Events second = new Events();
        Events third = new Events();
        // All three tasks start before any can finish. Only the first is expected to run: the
        // second gets no "start", yet all three receive success and finish for the same path.
        DownloadTask a = new DownloadTask();
        a.setListener(first);
        long id = a.start(url, dir.getPath(), DownloadConst.DEFAULT_FILE_NAME);
        DownloadTask b = new DownloadTask();
        b.setListener(second);
        b.start(url, dir.getPath(), DownloadConst.DEFAULT_FILE_NAME);
        DownloadTask c = new DownloadTask();
        c.setListener(third);
        c.start(url, dir.getPath(), DownloadConst.DEFAULT_FILE_NAME);
        waitFor(first, second, third);
        String path = new File(dir, "big.apk").getAbsolutePath();
        for (Events e : new Events[] {first, second, third}) {
            assertTrue(e.list.toString(), e.list.contains("success:" + path));
            assertTrue(e.list.toString(), e.list.contains("finish:true:0"));
        }
        assertFalse(second.list.contains("start"));
        // Once done, the proxy no longer holds the first task's id.
        assertEquals(null, DownloadProxy.getInstance().getTask(id));
    }

    @Test
    public void blacklistedContentTypeFailsOnlyForMatchingUrls() throws Exception {
        // The config maps a URL regex to a JSON-string list of refused content types. The ".apk"
        // file is served as "text/html; charset=utf-8" and is still refused with 40002. The
        // ".html" URL does not match the regex, so it downloads.
        server.setConfig("downloadContentTypeBlackList",
                "{\".*/files/.*\\\\.apk\": \"[\\\"text/html\\\"]\"}");
        RemoteConfig.getInstance().reload();
        String page = "<html>hijacked</html>";
        String apk = MessageServices.putFile(server, "hijack.apk", page.getBytes("UTF-8"), "text/html; charset=utf-8");
        String html = MessageServices.putFile(server, "page.html", page.getBytes("UTF-8"), "text/html");
        Events refused = new Events();
        download(apk, dir.getPath(), refused);
        assertTrue(refused.list.toString(), refused.list.contains("fail:40002"));
        Events allowed = new Events();
        download(html, dir.getPath(), allowed);
        assertTrue(allowed.list.toString(), allowed.list.contains("finish:true:0"));
    }

    @Test
    public void patchIsAppliedToBaseFileAndJoinedTaskIsTold() throws Exception {
        // The new file differs from the old one in 3000 bytes at offset 20000, and the patch is a
        // jbsdiff diff between them.
        byte[] old = bytes(50000, 4);
        byte[] neu = old.clone();
        System.arraycopy(bytes(3000, 5), 0, neu, 20000, 3000);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(old, neu, patch);
        String url = MessageServices.putFile(server, "res.patch", patch.toByteArray(), "application/octet-stream");
        dir.mkdirs();
        File base = new File(dir, "res.pak");
        Files.write(base.toPath(), old);

        Events main = new Events();
        Events joined = new Events();
        // The patch task gets the base file. A plain task for the same URL joins it and is told
        // the base file's path, not a file of its own in dir. The main task must get exactly one
        // finish, the base must end up as the new bytes, and the patch file must be gone.
        IncreaseDownloadTask task = new IncreaseDownloadTask();
        task.setListener(main);
        task.start(url, base);
        DownloadTask other = new DownloadTask();
        other.setListener(joined);
        other.start(url, dir.getPath(), DownloadConst.DEFAULT_FILE_NAME);
        waitFor(main, joined);
        assertTrue(main.list.toString(), main.list.contains("success:" + base.getAbsolutePath()));
        assertEquals(1, count(main.list, "finish:"));
        assertTrue(joined.list.toString(), joined.list.contains("success:" + base.getAbsolutePath()));
        assertTrue(joined.list.contains("finish:true:0"));
        assertArrayEquals(neu, Files.readAllBytes(base.toPath()));
        assertFalse(new File(dir, "res.patch").exists());

        // 100 random bytes are not a valid patch, so both fail and finish carry 30001.
        String bad = MessageServices.putFile(server, "bad.patch", bytes(100, 6), "application/octet-stream");
        Events failed = new Events();
        IncreaseDownloadTask badTask = new IncreaseDownloadTask();
        badTask.setListener(failed);
        badTask.start(bad, base);
        waitFor(failed);
        assertTrue(failed.list.contains("fail:30001"));
        assertTrue(failed.list.contains("finish:false:30001"));
    }

    /**
     * Counts entries starting with the prefix, e.g. ["finish:true:0","start"] with "finish:" gives
     * 1.
     */
    private static int count(List<String> list, String prefix) {
        int n = 0;
        for (String s : list) {
            n += s.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void statsOfATaskCarryDeviceFieldsAndAreReported() throws Exception {
        String url = MessageServices.putFile(server, "s.bin", bytes(1000, 7), "application/octet-stream");
        long id = download(url, dir.getPath(), new Events());
        final List<Map<String, String>> got = new ArrayList<Map<String, String>>();
        // got.get(0) is read right after the call, so the callback must run before fetchStatLogs
        // returns.
        DownloadStatReporter.fetchStatLogs(new Callback<Map<String, String>>() {
            @Override
            public void callback(Integer code, Map<String, String> stats) {
                got.add(stats);
            }
        }, id);
        Map<String, String> stats = got.get(0);
        assertEquals("ctDownload", stats.get("ct"));
        assertEquals("android", stats.get("fr"));
        List<String> lines = StatCache.get(StatConst.EVENT);
        // The newest event line in StatCache is expected to be this task's report.
        String line = lines.get(lines.size() - 1);
        assertTrue(line, line.contains("url=" + url) && line.contains("ev_ac=act_download_task_stat"));
    }
}
