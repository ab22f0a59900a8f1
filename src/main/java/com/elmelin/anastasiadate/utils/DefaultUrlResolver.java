package com.elmelin.anastasiadate.utils;

import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.images.description.ImageFromUrl;
import com.welrotec.mdtlib.images.description.TransformationOption;
import com.welrotec.mdtlib.images.sources.download.DownloadSource;

/**
 * The image server's URL of a description: a picture's URL with the server's transformations
 * named in its query. Other descriptions have none; the engine makes them from their original.
 */
public class DefaultUrlResolver implements DownloadSource.DescriptionToUrl {
    @Override
    public String url(Description description) {
        if (description instanceof ImageFromUrl) {
            return ((ImageFromUrl) description).url();
        }
        if (description instanceof TransformationOption) {
            final String url = url(description.originalImage());
            return url == null ? null
                    : url + (url.contains("?") ? "&" : "?") + "transformation=" + ((TransformationOption) description).key();
        }
        return null;
    }
}
