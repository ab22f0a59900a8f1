package com.elmelin.anastasiadate.data.profile;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's profile as the web API has it. Every field may be null: a profile that holds only
 * the changed fields sends only those.
 */
public class ClientProfileWebApi {
    /** Asks the server for the thumbnail of a photo path. */
    private static final String THUMBNAIL = "?size=thumbnail";

    /**
     * Wrapper types keep an unset field null, and Gson by default leaves null fields out of the
     * JSON.
     */
    private Long _id;
    private String _firstName;
    private String _birthDate;
    private Integer _height;
    private Integer _weight;
    private String _city;
    private String _interests;
    private String _aboutMyself;
    private String _profession;
    private String _photo;
    private List<String> _photos;
    private ClientProfileSearchFormWebApi _searchForm;
    private Boolean _vip;

    public ClientProfileWebApi() {
    }

    public ClientProfileWebApi(long id, String firstName, String birthDate, Integer height, Integer weight,
                               String city, String interests, String aboutMyself, String profession, String photo,
                               List<String> photos, ClientProfileSearchFormWebApi searchForm, Boolean vip) {
        _id = id;
        _firstName = firstName;
        _birthDate = birthDate;
        _height = height;
        _weight = weight;
        _city = city;
        _interests = interests;
        _aboutMyself = aboutMyself;
        _profession = profession;
        _photo = photo;
        _photos = photos;
        _searchForm = searchForm;
        _vip = vip;
    }

    public Long id() {
        return _id;
    }

    public Boolean vip() {
        return _vip;
    }

    /**
     * A copy whose photo paths ask for the thumbnails.
     */
    public ClientProfileWebApi withThumbnailAppliedToPhotos() {
        final Gson gson = new Gson();
        // Going through JSON gives a separate copy with its own photo list, so the suffix never
        // touches this profile's paths.
        final ClientProfileWebApi copy = gson.fromJson(gson.toJson(this), ClientProfileWebApi.class);
        if (copy._photo != null) {
            copy._photo += THUMBNAIL;
        }
        if (copy._photos != null) {
            final List<String> photos = new ArrayList<>();
            for (String photo : copy._photos) {
                // Each path gets the suffix, e.g. "a.jpg" becomes "a.jpg?size=thumbnail".
                photos.add(photo + THUMBNAIL);
            }
            copy._photos = photos;
        }
        return copy;
    }
}
