/*
 * Requests start in requestImage, which answers a main-thread cache hit at once and otherwise
 * queues Request.resolve on a four-thread background pool. resolve tries the cache, then each
 * source in order, and only when no source takes the description does it build the original
 * recursively and apply the description's transform. Every bitmap made on the way is stored in the
 * shared LRU cache under its own description. A Request is both the handle the caller cancels and
 * the final receiver, which posts the result through CTHandler and drops it if the request was
 * cancelled meanwhile.
 */
package com.welrotec.mdtlib.images.engine;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import com.welrotec.mdtlib.concurrency.CTHandler;
import com.welrotec.mdtlib.concurrency.ThreadPool;
import com.welrotec.mdtlib.concurrency.Worker;
import com.welrotec.mdtlib.functional.Cancellable;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.http.HttpMethod;
import com.welrotec.mdtlib.http.HttpRequestDescription;
import com.welrotec.mdtlib.http.HttpStreamResolver;
import com.welrotec.mdtlib.images.decoder.DecoderFactory;
import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.images.description.ImageFromUrl;
import com.welrotec.mdtlib.images.sources.Source;
import com.welrotec.mdtlib.images.sources.download.DownloadSource;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

/**
 * <p>
 *     Makes the bitmaps of descriptions off the main thread and hands them on on the main thread,
 *     null when the image can't be had. A description is taken whole from the first source that
 *     can give it; otherwise its original is made and this description's transform applied to it.
 *     Bitmaps are cached by description.
 * </p>
 */
public class ImageObtainer {
    private static final String TAG = "ImageObtainer";
    private static ImageObtainer _instance;

    private final List<Source> _sources = new CopyOnWriteArrayList<>();
    private final Aux _aux = new Aux(ThreadPool.newWithBackgroundPriority(4, "Image loading"));
    /**
     * The budget is an eighth of the heap's maximum, counted in bitmap bytes through sizeOf; e.g.
     * a 256 MB maximum allows 32 MB of bitmaps.
     */
    private final LruCache<Description, Bitmap> _cache = new LruCache<Description, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(Description key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * What sources need from the engine: its loading threads.
     */
    public static final class Aux {
        private final Worker _worker;

        private Aux(Worker worker) {
            _worker = worker;
        }

        public Cancellable execute(Runnable job) {
            // Wrapping the job in a FutureTask lets cancel(true) drop it before it starts or
            // interrupt its thread while it runs.
            final FutureTask<Void> task = new FutureTask<>(job, null);
            _worker.execute(task);
            return new Cancellable() {
                @Override
                public void cancel() {
                    task.cancel(true);
                }
            };
        }
    }

    public static synchronized ImageObtainer instance() {
        if (_instance == null) {
            _instance = new ImageObtainer();
        }
        return _instance;
    }

    private ImageObtainer() {
        // Plain image URLs over HTTP; sources added later come first.
        _sources.add(new DownloadSource(new DownloadSource.DescriptionToUrl() {
            @Override
            public String url(Description description) {
                // Only ImageFromUrl has a URL here, so any transform of it is made by the engine
                // from the downloaded original.
                return description instanceof ImageFromUrl ? ((ImageFromUrl) description).url() : null;
            }
        }, new DownloadSource.StreamFactory() {
            @Override
            public InputStream stream(String url) {
                // With no client and no response receiver the shared client is used, and a failed
                // request gives a null stream, which DownloadSource reports as a failure.
                return HttpStreamResolver.instance().resolveToStream(new HttpRequestDescription(HttpMethod.GET, url), null, null);
            }
        }, new DecoderFactory()));
    }

    public void addSource(Source source) {
        // A loop already walking the sources keeps its copy-on-write snapshot and does not see
        // this one.
        _sources.add(0, source);
    }

    public Cancellable requestImage(final Description description, Receiver<Bitmap> onLoaded) {
        final Request request = new Request(onLoaded);
        final Bitmap cached = _cache.get(description);
        // Only on the main thread is a hit delivered synchronously; elsewhere the worker meets the
        // same hit in resolve and posts it, and cancelling the returned request then only sets its
        // flag.
        if (cached != null && Looper.myLooper() == Looper.getMainLooper()) {
            onLoaded.receive(cached);
            return request;
        }
        request._step = _aux.execute(new Runnable() {
            @Override
            public void run() {
                // The request is its own last receiver, so every outcome passes through receive's
                // post and cancellation check.
                request.resolve(description, request);
            }
        });
        return request;
    }

    private Bitmap remember(Description description, Bitmap image) {
        // Null is never cached, so a failed load is tried again by the next request.
        if (image != null) {
            _cache.put(description, image);
        }
        return image;
    }

    private final class Request implements Cancellable, Receiver<Bitmap> {
        private final Receiver<Bitmap> _onLoaded;
        private volatile boolean _cancelled;
        private volatile Cancellable _step;

        Request(Receiver<Bitmap> onLoaded) {
            _onLoaded = onLoaded;
        }

        /**
         * Runs on a loading thread; then gets the bitmap or null.
         */
        void resolve(final Description description, final Receiver<Bitmap> then) {
            final Bitmap cached = _cache.get(description);
            // The cache is checked again because another request may have filled it since; a
            // cancelled request ends with null, which receive then drops.
            if (cached != null || _cancelled) {
                then.receive(cached);
                return;
            }
            for (Source source : _sources) {
                final Bitmap image = source.resolve(description);
                if (image != null) {
                    then.receive(remember(description, image));
                    return;
                }
                // The first source that can try asynchronously owns the description: if it fails
                // the result is null, without falling through to later sources or the original.
                if (source.canTryResolveAsync(description)) {
                    // Pointing _step at the source's job lets cancel stop the download rather than
                    // the outer task, which is about to return.
                    _step = source.resolve(_aux, description, new Receiver<Bitmap>() {
                        @Override
                        public void receive(Bitmap loaded) {
                            then.receive(remember(description, loaded));
                        }
                    }, new Receiver<String>() {
                        @Override
                        public void receive(String reason) {
                            Log.w(TAG, reason);
                            then.receive(null);
                        }
                    });
                    return;
                }
            }
            // No source gave it whole, so the original is made first; e.g.
            // RoundImage(ResizeToFitInRect(ImageFromUrl)) downloads the URL, resizes, then rounds,
            // caching each level.
            final Description original = description.originalImage();
            if (original == null) {
                then.receive(null);
                return;
            }
            resolve(original, new Receiver<Bitmap>() {
                @Override
                public void receive(Bitmap image) {
                    // The callback may run on the download's thread, so the transform runs there;
                    // a cancelled request discards the original without transforming it.
                    then.receive(image == null || _cancelled ? null : remember(description, description.transform(image)));
                }
            });
        }

        @Override
        public void receive(final Bitmap image) {
            // Every result, null included, is posted, and the flag is read again there so a
            // request cancelled in between never reaches onLoaded.
            CTHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!_cancelled) {
                        _onLoaded.receive(image);
                    }
                }
            });
        }

        @Override
        public void cancel() {
            _cancelled = true;
            // Read into a local once because a loading thread may replace _step at the same time.
            final Cancellable step = _step;
            if (step != null) {
                step.cancel();
            }
        }
    }
}
