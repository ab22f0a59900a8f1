/*
 * Downloads one picture on a worker thread and reports back on the main thread through
 * CTHandler.post. The constructor queues the job at once. The job streams the response body into a
 * ".part" file beside the target and moves it into place only on status 200. It then posts the
 * listener call and finish(). Both isFinished() checks mean that an operation finished before the
 * job, or before the post, calls no listener.
 */
package com.elmelin.anastasiadate.dispatch.smileys;

import com.welrotec.mdtlib.concurrency.CTHandler;
import com.welrotec.mdtlib.concurrency.Worker;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.http.HttpRequestDescription;
import com.welrotec.mdtlib.http.HttpStreamResolver;
import com.welrotec.mdtlib.operation.Operation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cz.msebera.android.httpclient.HttpResponse;

/**
 * Downloads one smiley picture to its file on the worker, then tells the listener (if any) on the
 * main thread. A failed download leaves no file.
 */
public class DownloadSmileys extends Operation {
    public DownloadSmileys(Worker worker, final HttpRequestDescription description, final String filePath,
                           final SmileyStorage.OnSmileyDownloadedListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // An operation already finished skips the network entirely, and saved is then
                // false.
                final boolean saved = !isFinished() && download(description, new File(filePath));
                CTHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved && !isFinished() && listener != null) {
                            listener.onSmileyDownloaded(filePath);
                        }
                        finish();
                    }
                });
            }
        });
    }

    private static boolean download(HttpRequestDescription description, File file) {
        // A one-slot array lets the anonymous receiver record the status code, since a local it
        // captures must be effectively final.
        final int[] code = new int[1];
        // Writing to a sibling ".part" file means the target name only appears after a complete
        // copy, so SmileyStorage's exists() check never counts a half-written picture as saved.
        final File part = new File(file.getPath() + ".part");
        try (InputStream in = HttpStreamResolver.instance().resolveToStream(description, null,
                new Receiver<HttpResponse>() {
                    @Override
                    public void receive(HttpResponse response) {
                        code[0] = response.getStatusLine().getStatusCode();
                    }
                })) {
            // A null stream, or any status other than 200 (for example 404), gives false and
            // writes no file.
            if (in == null || code[0] != 200) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(part)) {
                final byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            }
            // The result of the rename is the result of the whole download.
            return part.renameTo(file);
        } catch (IOException e) {
            // A read or write failure removes the partial file before reporting false.
            part.delete();
            return false;
        }
    }
}
