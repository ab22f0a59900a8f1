/*
 * Checks LazyLoadImageView against a local HTTP server that serves a red 40x20 PNG: the view
 * downloads it, applies the post-resize transform and shows a 10x10 rounded result. A missing URL
 * then makes it fall back to its default drawable. The request observer logs each start and end in
 * _events, and awaitEnded polls that log to tell when a load is over. Native graphics mode gives
 * the encoding and pixel reads real pixels.
 */
package com.welrotec.mdtlib.images.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.elmelin.anastasiadate.R;
import com.sun.net.httpserver.HttpServer;
import com.welrotec.mdtlib.images.description.FitByMinSideImage;
import com.welrotec.mdtlib.images.description.ImageFromUrl;
import com.welrotec.mdtlib.images.description.RoundImage;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LazyLoadImageViewTest {
    /**
     * One 'started' and one 'ended' per load; each test instance starts it empty.
     */
    private final List<String> _events = new ArrayList<>();

    @Test
    public void showsDownloadedImageTransformedOrTheDefaultOnFailure() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encoded once; the handler writes these same bytes for every hit on the photo path.
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A context matches by path prefix, so '/photo.png.missing' reaches this handler too; the
        // exact-path check answers it 404 with length -1, meaning no body.
        server.createContext("/photo.png", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/photo.png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    png.writeTo(out);
                }
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png";
        try {
            Activity activity = Robolectric.setupActivity(Activity.class);
            LazyLoadImageView view = new LazyLoadImageView(activity);
            // What the view shows when a load fails, checked after the second request.
            view.setDefault(R.drawable.photo_default);
            view.setRequestObserver(new LazyLoadImageView.RequestObserver() {
                @Override
                public void requestStarted() {
                    _events.add("started");
                }

                @Override
                public void requestEnded() {
                    _events.add("ended");
                }
            });
            // 40x20 fits 30x30 as 30x15, covers 10x10 as 20x10, and rounds to 10x10.
            view.setPostresizeTransformDescription(rect -> new RoundImage(1, new FitByMinSideImage(10, 10, rect)));
            view.setRequestedImage(new ImageFromUrl(url));
            // Laying the view out at 30x30 gives the size the transform comment starts from.
            activity.setContentView(view, new ViewGroup.LayoutParams(30, 30));
            awaitEnded(1);

            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            assertEquals(10, shown.getWidth());
            assertEquals(10, shown.getHeight());
            // The corner pixel is cut away by the rounding, while the centre keeps the photo's
            // red.
            assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));
            assertEquals(Color.RED, shown.getPixel(5, 5));

            view.setRequestedImage(new ImageFromUrl(url + ".missing"));
            awaitEnded(2);
            // The drawable now comes from the default resource, so the failed load replaced the
            // photo.
            assertEquals(R.drawable.photo_default, shadowOf(view.getDrawable()).getCreatedFromResId());
            // Each of the two loads reports its start and end exactly once, in order.
            assertEquals(List.of("started", "ended", "started", "ended"), _events);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, until at least count 'ended'
     * entries exist; idling the main looper each round runs callbacks posted there. On timeout it
     * returns quietly and the following asserts report the failure.
     */
    private void awaitEnded(int count) throws InterruptedException {
        for (int i = 0; i < 500 && _events.stream().filter("ended"::equals).count() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
