/*
 * Runs NosUploadManager uploads and HttpDownloadManager downloads under Robolectric against a
 * local NosServer, which stores objects and can refuse tokens or fail a chunk. setUp points the
 * BaseSdk upload, LBS and download addresses at that server and records token-fetch requests in
 * fetches. Every upload or download end is pushed as a short string into ends, which tests read
 * through end(). tearDown cancels both managers before stopping the server so no transfer outlives
 * it.
 */
package com.qiyukf.basesdk.net.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qiyukf.basesdk.BaseSdk;
import com.qiyukf.basesdk.ConfigProvider;
import com.qiyukf.basesdk.net.http.download.HttpDownloadInfo;
import com.qiyukf.basesdk.net.http.download.HttpDownloadListener;
import com.qiyukf.basesdk.net.http.download.HttpDownloadManager;
import com.qiyukf.basesdk.net.http.upload.NosUploadManager;
import com.qiyukf.basesdk.net.http.upload.UploadCallback;
import com.qiyukf.basesdk.net.http.upload.model.NosToken;
import com.qiyukf.basesdk.net.http.util.NosUtil;
import com.qiyukf.basesdk.sdk.ServerAddresses;
import com.qiyukf.standin.NosServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** NOS uploads through NosUploadManager and downloads through HttpDownloadManager, against the stand-in storage server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NosTransferTest {

    private static final String BUCKET = "nim-test";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NosServer server;
    /**
     * Each needCount passed to fetchTokens, in call order.
     */
    private final BlockingQueue<Integer> fetches = new LinkedBlockingQueue<>();
    /** "ok <url>", "fail <code>" or "cancel" per ended upload or download. */
    private final BlockingQueue<String> ends = new LinkedBlockingQueue<>();
    /**
     * Last done value from onProgress; after a full upload it equals the file length.
     */
    private final AtomicLong uploaded = new AtomicLong();

    private final UploadCallback<String> uploadCallback = new UploadCallback<String>() {
        @Override
        public void onProgress(String param, long done, long total) {
            uploaded.set(done);
        }

        @Override
        public void onSuccess(String param, String url) {
            ends.add("ok " + url);
        }

        @Override
        public void onFailure(String param, int code, String response) {
            ends.add("fail " + code);
        }

        @Override
        public void onCanceled(String param) {
            ends.add("cancel");
        }
    };

    @Before
    public void setUp() {
        server = NosServer.start();
        final ServerAddresses addresses = new ServerAddresses();
        // Download addresses keep the usual CDN domain, so success URLs use it, and downloads must
        // swap in the server host.
        addresses.nosDownload = NosUtil.NOS_CDN_DOMAIN;
        addresses.nosUpload = server.baseUrl();
        BaseSdk.init(RuntimeEnvironment.getApplication(), new ConfigProvider() {
            @Override public String getAppKey() { return "nos-test"; }
            @Override public int getThumbnailSize() { return 0; }
            @Override public ServerAddresses getAddresses() { return addresses; }
            @Override public String getNosLbs() { return server.baseUrl() + "/lbs"; }
            @Override public String getNosDown() { return server.baseUrl(); }
            @Override public String getNosUpload() { return server.baseUrl(); }
            // Only records the request and supplies no tokens, so tests add them through
            // addTokens.
            @Override public void fetchTokens(int needCount) { fetches.add(needCount); }
        });
    }

    @After
    public void tearDown() {
        // Cancelling first keeps queued transfers from reaching a server that is already stopped.
        NosUploadManager.getInstance().cancelAll();
        HttpDownloadManager.getInstance().cancelAll();
        server.stop();
    }

    /** count tokens for fresh objects, registered with the server when valid. */
    private List<NosToken> tokens(int count, boolean valid) {
        List<NosToken> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            NosToken token = new NosToken();
            // Random names keep tests from sharing tokens or objects on the server.
            token.setToken("tk-" + UUID.randomUUID());
            token.setBucket(BUCKET);
            token.setObjectName("obj-" + UUID.randomUUID());
            // Tokens that are never registered are refused by the server, which the 403 test
            // relies on.
            if (valid) {
                server.addToken(token.getToken());
            }
            list.add(token);
        }
        return list;
    }

    private File file(int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with the size makes the contents depend only on the size, so every run sends the
        // same bytes.
        new Random(size).nextBytes(data);
        File file = folder.newFile();
        Files.write(file.toPath(), data);
        return file;
    }

    private String end() throws InterruptedException {
        // Waits up to 20 seconds, so a transfer that never ends fails the test instead of hanging
        // it.
        String end = ends.poll(20, TimeUnit.SECONDS);
        assertTrue("nothing ended", end != null);
        return end;
    }

    private String upload(File file, String md5) throws Exception {
        // Starts the upload with param "p" and blocks until its end event; md5 may be null.
        NosUploadManager.getInstance().upload(file.getPath(), md5, "p", uploadCallback);
        return end();
    }

    @Test
    public void uploadedFileComesBackByItsUrlWithProgress() throws Exception {
        File file = file(300_000);
        byte[] data = Files.readAllBytes(file.toPath());
        NosToken token = tokens(1, true).get(0);
        // One registered token covers this single upload.
        NosUploadManager.getInstance().addTokens(Collections.singletonList(token));

        String url = "https://" + BUCKET + ".nosdn.127.net/" + token.getObjectName();
        // A successful upload reports the URL of the token's object under the bucket host, with
        // md5 given as the hex digest of the bytes.
        assertEquals("ok " + url, upload(file, NosServer.md5Hex(data)));
        assertEquals(data.length, uploaded.get());
        // The server must hold byte-identical content under the token's object name.
        assertArrayEquals(data, server.object(BUCKET, token.getObjectName()));

        // the CDN host is swapped for the stand-in's, as MessageReceiver does with the access host
        String local = NosUtil.replaceHost(url, BaseSdk.getNosDown() + "/" + BUCKET);
        // The down directory does not exist yet, so the download has to create it before writing.
        File target = new File(folder.getRoot(), "down/copy.bin");
        final List<Long> progress = Collections.synchronizedList(new ArrayList<>());
        final AtomicLong length = new AtomicLong();
        HttpDownloadManager.getInstance().download(new HttpDownloadInfo(local, target.getPath(), new Listener() {
            @Override
            public void onGetLength(HttpDownloadInfo info, long l) {
                length.set(l);
            }

            @Override
            public void onProgress(HttpDownloadInfo info, long p) {
                progress.add(p);
            }
        }));
        // A finished download adds a bare "ok" through Listener.onOK.
        assertEquals("ok", end());
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        assertEquals(data.length, length.get());
        // More than one progress call, the last one at the full length, shows that progress was
        // reported in steps.
        assertTrue(progress.size() > 1);
        assertEquals(data.length, (long) progress.get(progress.size() - 1));
    }

    @Test
    public void failedUploadResumesFromItsContextSendingOnlyTheRest() throws Exception {
        // The chunk size is read from the manager's configuration, so the offsets below follow
        // whatever it is set to.
        int chunk = NosUploadManager.getConf().getChunkSize();
        // Two full chunks plus 1000 bytes make three chunks; with 100 KiB chunks, for example,
        // they would be 102400, 102400 and 1000 bytes.
        File file = file(2 * chunk + 1000);
        byte[] data = Files.readAllBytes(file.toPath());
        List<NosToken> tokens = tokens(2, true);
        NosUploadManager.getInstance().addTokens(tokens);
        NosToken first = tokens.get(1);
        // The server accepts the first chunk and fails the request for the chunk starting at
        // offset chunk.
        server.failChunkAt(chunk);

        // The failed upload reports 500, and only the first chunk's bytes were counted.
        assertEquals("fail 500", upload(file, null));
        assertEquals(chunk, server.bytesReceived());

        // the second try keeps the first token and object, and sends from the saved offset
        assertEquals("ok https://" + BUCKET + ".nosdn.127.net/" + first.getObjectName(), upload(file, null));
        // Received bytes add up over both tries: chunk before the failure plus chunk+1000 after it
        // equals data.length, so no byte was sent twice.
        assertEquals(data.length, server.bytesReceived());
        assertArrayEquals(data, server.object(BUCKET, first.getObjectName()));
    }

    @Test
    public void refusedTokenFailsWith403AndRefetchesTokens() throws Exception {
        // more than ten tokens, so that only the refusal asks for new ones
        NosUploadManager.getInstance().addTokens(tokens(12, false));
        // Cleared after adding, so only fetch requests caused by the upload are counted.
        fetches.clear();

        // The server refuses the unregistered token before taking any data, so the upload fails
        // with 403 and sends nothing.
        assertEquals("fail 403", upload(file(1000), null));
        // The first fetch request after the refusal must ask for 30 tokens and arrive within ten
        // seconds.
        assertEquals(Integer.valueOf(30), fetches.poll(10, TimeUnit.SECONDS));
        assertEquals(0, server.bytesReceived());
    }

    @Test
    public void missingObjectFailsTheDownload() throws Exception {
        File target = new File(folder.getRoot(), "missing.bin");
        // Nothing was ever uploaded at this path, so the server answers 404.
        HttpDownloadManager.getInstance().download(new HttpDownloadInfo(server.baseUrl() + "/" + BUCKET + "/none",
                target.getPath(), new Listener()));
        assertEquals("fail HTTP 404", end());
        // A failed download leaves neither the target nor a .tmp file in the folder root.
        assertFalse(target.exists());
        assertEquals(0, folder.getRoot().list((dir, name) -> name.endsWith(".tmp")).length);
    }

    /**
     * Base listener that reports only end events into ends; the first test overrides the length
     * and progress methods it checks.
     */
    private class Listener implements HttpDownloadListener {
        @Override public void onStart(HttpDownloadInfo info) { }
        @Override public void onGetLength(HttpDownloadInfo info, long length) { }
        @Override public void onProgress(HttpDownloadInfo info, long progress) { }
        @Override public void onOK(HttpDownloadInfo info) { ends.add("ok"); }
        @Override public void onFail(HttpDownloadInfo info, String reason) { ends.add("fail " + reason); }
        @Override public void onCancel(HttpDownloadInfo info) { ends.add("cancel"); }
    }
}
