package com.welrotec.mdtlib.images.sources;

import android.graphics.Bitmap;

import com.welrotec.mdtlib.functional.Cancellable;
import com.welrotec.mdtlib.functional.Receiver;
import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.images.engine.ImageObtainer;

/**
 * Where the image engine gets bitmaps from.
 */
public interface Source {
    /**
     * True when the asynchronous resolve is worth starting for this description; that resolve may
     * still fail and call onFailed.
     */
    boolean canTryResolveAsync(Description description);

    /**
     * Gets the bitmap off the calling thread, then calls onLoaded, or onFailed with the reason.
     */
    Cancellable resolve(ImageObtainer.Aux aux, Description description, Receiver<Bitmap> onLoaded, Receiver<String> onFailed);

    /**
     * @return the bitmap if it can be had at once, else null
     */
    Bitmap resolve(Description description);
}
