/*
 * Wraps the library DownloadSource so that image downloads from every wrapper go through one
 * shared stream factory, which checks each HTTP response for status 402. Before delegating,
 * resolve records in a shared map which description a URL belongs to. The factory reads that map
 * when it opens the stream, so subscribers of onFailPaidPhoto receive the description whose
 * download needed payment.
 */
package com.elmelin.anastasiadate.dispatch;

import android.graphics.Bitmap;

import com.elmelin.anastasiadate.dispatch.server.AnastasiaDateHttpRequestDescription;
import com.welrotec.mdtlib.functional.Cancellable;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.http.HttpMethod;
import com.welrotec.mdtlib.http.HttpRequestDescription;
import com.welrotec.mdtlib.http.HttpStreamResolver;
import com.welrotec.mdtlib.images.decoder.DecoderFactory;
import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.images.engine.ImageObtainer;
import com.welrotec.mdtlib.images.sources.Source;
import com.welrotec.mdtlib.images.sources.download.DownloadSource;
import com.welrotec.mdtlib.subscription.ReceiverSubscription;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * wraps DownloadSource with a shared stream factory that reports failures for paid photos
 * */
public class DownloadSourceWrapper implements Source {

    /**
     * The description each URL is downloaded for, shared by all wrapper instances, so a download
     * reports its own description while others load.
     */
    private static final Map<String, Description> _descriptions = new ConcurrentHashMap<>();

    private final DownloadSource.DescriptionToUrl _urlGenerator;
    private final DownloadSource _download;

    /** shared stream factory; its paid photo failure subscription is exposed through onFailPaidPhoto() */
    private static final DownloaderHttpStreamFactory _handledResponseStreamFactory = new DownloaderHttpStreamFactory();
    /**
     * Static, so a single subscription covers failures from every wrapper instance.
     */
    public static ReceiverSubscription onFailPaidPhoto() {
        return _handledResponseStreamFactory.onFailPaidPhoto();
    }

    public DownloadSourceWrapper(DownloadSource.DescriptionToUrl urlGenerator, DecoderFactory decoderFactory) {
        if (urlGenerator == null)
            throw new IllegalArgumentException("urlGenerator can not be null");

        if (decoderFactory == null)
            throw new IllegalArgumentException("decoderFactory can not be null");

        _urlGenerator = urlGenerator;
        // Each wrapper gets its own DownloadSource, but all of them share the static stream
        // factory.
        _download = new DownloadSource(urlGenerator, _handledResponseStreamFactory, decoderFactory);
    }

    @Override
    public boolean canTryResolveAsync(Description description) {
        return _download.canTryResolveAsync(description);
    }

    @Override
    public Cancellable resolve(ImageObtainer.Aux aux, Description description, Receiver<Bitmap> onLoaded, Receiver<String> onFailed) {
        // The mapping is stored before delegating because the stream factory reads it when the
        // download opens its stream. The key comes from the same URL generator that was given to
        // DownloadSource.
        _descriptions.put(_urlGenerator.url(description), description);
        return _download.resolve(aux, description, onLoaded, onFailed);
    }

    @Override
    public Bitmap resolve(Description description) {
        // Returns null for every synchronous request; bitmaps arrive only through the asynchronous
        // resolve.
        return null;
    }

    /**
     * class for observe failures on response. Currently only 402
     * */
    private static class DownloaderHttpStreamFactory implements DownloadSource.StreamFactory {

        private ReceiverSubscription _onFailBecausePaidPhoto;

        {
            _onFailBecausePaidPhoto = new ReceiverSubscription<>();
        }

        @Override
        public InputStream stream(String url) {
            // Each stream is a GET request that accepts any image type.
            HttpRequestDescription requestDescription = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, url);
            requestDescription.addHttpHeader("Accept", "image/*");

            return HttpStreamResolver.instance().resolveToStream(requestDescription, null, new Receiver<HttpResponse> () {
                // The description this URL was resolved for, whatever other resolves started since.
                final Description descriptionDownloading = _descriptions.get(url);
                @Override
                public void receive(HttpResponse value) {
                    // Only status 402 raises an event; every other status publishes nothing here.
                    if (value.getStatusLine().getStatusCode() == HttpStatus.SC_PAYMENT_REQUIRED)
                        _onFailBecausePaidPhoto.receive(descriptionDownloading);
                }
            });
        }

        public ReceiverSubscription onFailPaidPhoto() {
            return _onFailBecausePaidPhoto;
        }
    }


}
