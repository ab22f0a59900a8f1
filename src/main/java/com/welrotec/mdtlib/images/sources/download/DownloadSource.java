package com.welrotec.mdtlib.images.sources.download;

import android.graphics.Bitmap;

import com.welrotec.mdtlib.functional.Cancellable;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.images.decoder.DecoderFactory;
import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.images.engine.ImageObtainer;
import com.welrotec.mdtlib.images.sources.Source;

import java.io.InputStream;

/**
 * <p>
 *     Downloads the descriptions that have a URL and decodes them.
 * </p>
 */
public class DownloadSource implements Source {
    /**
     * Maps a description to its URL. It is asked again on resolve, so it must give the same answer
     * for the same description.
     */
    public interface DescriptionToUrl {
        /**
         * @return the URL of the image the description makes, or null if it has none
         */
        String url(Description description);
    }

    public interface StreamFactory {
        /**
         * @return the body at the URL, or null if it could not be had
         */
        InputStream stream(String url);
    }

    private final DescriptionToUrl _toUrl;
    private final StreamFactory _streams;
    private final DecoderFactory _decoder;

    public DownloadSource(DescriptionToUrl toUrl, StreamFactory streams, DecoderFactory decoder) {
        _toUrl = toUrl;
        _streams = streams;
        _decoder = decoder;
    }

    @Override
    public boolean canTryResolveAsync(Description description) {
        return _toUrl.url(description) != null;
    }

    @Override
    public Cancellable resolve(ImageObtainer.Aux aux, Description description, final Receiver<Bitmap> onLoaded,
                               final Receiver<String> onFailed) {
        // The URL is taken on the calling thread; the stream is fetched and decoded on the thread
        // that aux runs the job on.
        final String url = _toUrl.url(description);
        return aux.execute(new Runnable() {
            @Override
            public void run() {
                final InputStream stream = _streams.stream(url);
                // A null stream and a failed decode both end in onFailed.
                final Bitmap image = stream == null ? null : _decoder.decode(stream);
                if (image != null) {
                    onLoaded.receive(image);
                } else {
                    onFailed.receive("No image at " + url);
                }
            }
        });
    }

    /**
     * Downloads happen off the calling thread only.
     */
    @Override
    public Bitmap resolve(Description description) {
        return null;
    }
}
