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

/*
 * wraps DownloadSource with a shared stream factory that reports failures for paid photos
 * */
public class DownloadSourceWrapper implements Source {

    /**
     * Static and overwritten by every resolve call, so all wrapper instances share the last
     * requested description.
     */
    private static Description _description;

    private final DownloadSource _download;

    /** shared stream factory; its paid photo failure subscription is exposed through onFailPaidPhoto() */
    private static final DownloaderHttpStreamFactory _handledResponseStreamFactory = new DownloaderHttpStreamFactory();
    public static ReceiverSubscription onFailPaidPhoto() {
        return _handledResponseStreamFactory.onFailPaidPhoto();
    }

    public DownloadSourceWrapper(DownloadSource.DescriptionToUrl urlGenerator, DecoderFactory decoderFactory) {
        if (urlGenerator == null)
            throw new IllegalArgumentException("urlGenerator can not be null");

        if (decoderFactory == null)
            throw new IllegalArgumentException("decoderFactory can not be null");

        _download = new DownloadSource(urlGenerator, _handledResponseStreamFactory, decoderFactory);
    }

    @Override
    public boolean canTryResolveAsync(Description description) {
        return _download.canTryResolveAsync(description);
    }

    @Override
    public Cancellable resolve(ImageObtainer.Aux aux, Description description, Receiver<Bitmap> onLoaded, Receiver<String> onFailed) {
        _description = description;
        return _download.resolve(aux, description, onLoaded, onFailed);
    }

    @Override
    public Bitmap resolve(Description description) {
        // Synchronous resolving is not supported; it always returns null.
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
            HttpRequestDescription requestDescription = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, url);
            requestDescription.addHttpHeader("Accept", "image/*");

            return HttpStreamResolver.instance().resolveToStream(requestDescription, null, new Receiver<HttpResponse> () {
                // Captured when the stream is requested; a resolve that started in between changes
                // which description gets reported.
                final Description descriptionDownloading = _description;
                @Override
                public void receive(HttpResponse value) {
                    // Only a 402 is reported; other failures pass through silently.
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
