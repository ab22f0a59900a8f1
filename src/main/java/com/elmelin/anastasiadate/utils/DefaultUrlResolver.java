package com.elmelin.anastasiadate.utils;

import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.images.description.ImageFromUrl;
import com.welrotec.mdtlib.images.description.ResizeToFitInRect;
import com.welrotec.mdtlib.images.description.TransformationOption;
import com.welrotec.mdtlib.images.sources.download.DownloadSource;

/**
 * The image server's URL of a description: the image's URL with the server's transformation and
 * the size to fit in as query parameters. Null when the description holds a step the server does
 * not make.
 */
public class DefaultUrlResolver implements DownloadSource.DescriptionToUrl {
    /**
     * An ImageFromUrl ends the chain and is used as given. Each wrapper appends its own parameter
     * to the URL of the description it wraps.
     */
    @Override
    public String url(Description description) {
        if (description instanceof ImageFromUrl) {
            return ((ImageFromUrl) description).url();
        }
        // For example, a 100x200 resize over the image "h/p.jpg" gives
        // "h/p.jpg?width=100&height=200". A null at any depth makes the whole URL null.
        final String url = description == null ? null : url(description.originalImage());
        if (url == null) {
            return null;
        }
        // Once a step has opened the query, later steps join with "&".
        final String next = url.contains("?") ? "&" : "?";
        if (description instanceof TransformationOption) {
            return url + next + "transformation=" + ((TransformationOption) description).key();
        }
        if (description instanceof ResizeToFitInRect) {
            final ResizeToFitInRect size = (ResizeToFitInRect) description;
            return url + next + "width=" + size.width + "&height=" + size.height;
        }
        return null;
    }
}
