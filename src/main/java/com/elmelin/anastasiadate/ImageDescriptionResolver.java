/*
 * Turns a URL resolver and a list of server variant keys into a lazy-load image description, and
 * decides how the image view treats its resize step.
 */
package com.elmelin.anastasiadate;

import com.elmelin.anastasiadate.utils.images.ImageUrlResolver;
import com.welrotec.mdtlib.images.description.Description;
import com.welrotec.mdtlib.images.description.ImageFromUrl;
import com.welrotec.mdtlib.images.description.ResizeToFitInRect;
import com.welrotec.mdtlib.images.description.TransformationOption;
import com.welrotec.mdtlib.images.widget.LazyLoadImageView;

/**
 * The description of a lady's photo: with the server's transformations when the server transforms
 * images. With the resize flag the picture is fitted to its view, without it kept whole (to zoom).
 */
public class ImageDescriptionResolver {
    private final ImageUrlResolver _resolver;
    private final boolean _resize;
    private final ImageTransformationOption[] _options;

    public ImageDescriptionResolver(ImageUrlResolver resolver, ImageTransformationOption... options) {
        this(resolver, true, options);
    }

    public ImageDescriptionResolver(ImageUrlResolver resolver, boolean resize, ImageTransformationOption... options) {
        _resolver = resolver;
        _resize = resize;
        _options = options;
    }

    public Description requestedDescription() {
        Description description = new ImageFromUrl(_resolver.url());
        if (_resolver.transformedOnServer()) {
            // Each option wraps the previous description, so the last option is outermost. With
            // Thumbnail then Gallery and a server that transforms, the result is gallery over
            // thumbnail over the plain URL. With no options, or when the server does not
            // transform, the plain URL description is returned.
            for (ImageTransformationOption option : _options) {
                description = new TransformationOption(option.key(), description);
            }
        }
        return description;
    }

    /**
     * Same as the requested description, so a fallback load asks for the same variants.
     */
    public Description defaultDescription() {
        return requestedDescription();
    }

    public LazyLoadImageView.TransformDescription postResizeTransformationDescription() {
        return new LazyLoadImageView.TransformDescription() {
            @Override
            public Description transform(ResizeToFitInRect resized) {
                return _resize ? resized : resized.originalImage();
            }
        };
    }
}
