package com.elmelin.anastasiadate.data.profile;

import android.text.TextUtils;

import com.elmelin.anastasiadate.data.client.User;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The client's own profile as loaded by UpdateProfile and edited field by field under the server's
 * keys. The account part holds the name and city, the info part the rest; a cleared value is kept
 * as an empty string so that saving sends it.
 */
public class ClientProfileManager {
    private static final ClientProfileManager INSTANCE = new ClientProfileManager();
    /**
     * Only these keys are sent by profileAccountParameters, and update routes only these to the
     * account part. Any other key goes to the info part.
     */
    private static final List<String> ACCOUNT_KEYS = Arrays.asList("first-name", "city");
    private static final String PHOTOS = "photos";

    private final Map<String, String> _account = new HashMap<>();
    private final Map<String, String> _info = new HashMap<>();
    private final List<String> _photos = new ArrayList<>();
    /**
     * Starts out empty, so originProfileWebApi never returns null before the first load.
     */
    private ClientProfileWebApi _origin = new ClientProfileWebApi();

    public static ClientProfileManager instance() {
        return INSTANCE;
    }

    /**
     * Takes the loaded profile; the web API form of it is kept as the origin that changes are
     * measured against.
     */
    public void load(ClientProfileInfo info, ClientProfileAccount account) {
        _account.clear();
        _account.putAll(account);
        _info.clear();
        _info.putAll(info);
        _photos.clear();
        // Photos are taken out of the info map and kept as a list; profileInfoParameters joins
        // them back in.
        final String photos = _info.remove(PHOTOS);
        if (!TextUtils.isEmpty(photos)) {
            // "a.jpg,b.jpg" gives two entries. An empty value gives none, where split would give
            // one empty path.
            _photos.addAll(Arrays.asList(photos.split(",")));
        }
        final User user = AuthManager.instance().currentUser();
        // This is a copy, so taking the main photo off it leaves _photos whole.
        final List<String> rest = new ArrayList<>(_photos);
        // The first photo is the main one, e.g. [a, b, c] gives main a and rest [b, c].
        final String main = rest.isEmpty() ? null : rest.remove(0);
        _origin = new ClientProfileWebApi(user.id(), firstName(), birthDateValue(), heightValue(), weightValue(),
                TextUtils.isEmpty(city()) ? null : city(), interests(), aboutMyself(), profession(), main, rest,
                new ClientProfileSearchFormWebApi(aboutHer()), user.isVip());
    }

    public ClientProfileWebApi originProfileWebApi() {
        return _origin;
    }

    /**
     * Sets the value under the key (null clears it); true when the value changed.
     */
    public boolean update(String key, String value) {
        final Map<String, String> part = ACCOUNT_KEYS.contains(key) ? _account : _info;
        // A null value is stored as an empty string, so the cleared key is still sent on save.
        final String newValue = value == null ? "" : value;
        final String oldValue = part.get(key);
        // A missing key and an empty value count as the same, so clearing an unset field reports
        // no change.
        if (newValue.equals(oldValue == null ? "" : oldValue)) {
            return false;
        }
        part.put(key, newValue);
        return true;
    }

    public Map<String, String> profileAccountParameters() {
        final Map<String, String> parameters = new HashMap<>();
        for (String key : ACCOUNT_KEYS) {
            if (_account.containsKey(key)) {
                parameters.put(key, _account.get(key));
            }
        }
        return parameters;
    }

    public Map<String, String> profileInfoParameters() {
        final Map<String, String> parameters = new HashMap<>(_info);
        // Photos are always sent, joined with commas; no photos gives an empty value.
        parameters.put(PHOTOS, TextUtils.join(",", _photos));
        return parameters;
    }

    /**
     * The paths of the client's photos, the main one first.
     */
    public List<String> photos() {
        // This is the live list, not a copy, so changing it changes what is saved.
        return _photos;
    }

    /**
     * Puts the photo into the slot; a slot past the last photo adds it.
     */
    public void setPhoto(int index, String photo) {
        // Any index at or past the end appends, e.g. index 5 with two photos lands at index 2.
        if (index < _photos.size()) {
            _photos.set(index, photo);
        } else {
            _photos.add(photo);
        }
    }

    public void removePhoto(int index) {
        if (index < _photos.size()) {
            _photos.remove(index);
        }
    }

    public String firstName() {
        return _account.get("first-name");
    }

    public String city() {
        return _account.get("city");
    }

    public String hometown() {
        return city();
    }

    public Calendar registerDate() {
        return date(_account.get("register-date"));
    }

    public Calendar birthDate() {
        return date(birthDateValue());
    }

    public String birthDateValue() {
        return TextUtils.isEmpty(_info.get("birth-date")) ? null : _info.get("birth-date");
    }

    /**
     * The height's id in HeightWeightListsStorage's list.
     */
    public String height() {
        return _info.get("height");
    }

    public Integer heightValue() {
        return number(height());
    }

    public String weight() {
        return _info.get("weight");
    }

    public Integer weightValue() {
        return number(weight());
    }

    public String profession() {
        return _info.get("occupation");
    }

    public String interests() {
        return _info.get("interests");
    }

    public String aboutMyself() {
        return _info.get("character");
    }

    public String aboutHer() {
        return _info.get("lady-looking-for.description");
    }

    private static Integer number(String value) {
        // An empty value means unset. Otherwise it must be a whole number, e.g. "175" gives 175.
        return TextUtils.isEmpty(value) ? null : Integer.valueOf(value);
    }

    private static Calendar date(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            final Calendar calendar = Calendar.getInstance();
            // Only the yyyy-MM-dd format is read, with a fixed US locale so device settings do not
            // change the parsing.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value));
            return calendar;
        } catch (ParseException e) {
            // Text that cannot be parsed gives null, just as an empty value does.
            return null;
        }
    }
}
