package com.elmelin.anastasiadate.views.client.profile;

import static com.elmelin.anastasiadate.TestSupport.logIn;
import static com.elmelin.anastasiadate.TestSupport.startStandIn;
import static com.elmelin.anastasiadate.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.stubs.StubApiServer;
import com.elmelin.anastasiadate.stubs.StubProfile;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.utils.activity.BackgroundActivityIndicationService;
import com.elmelin.anastasiadate.widget.PhotoHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClientProfileTest {
    /**
     * The member's profile record on the stub server; tests seed it before opening the screen and
     * read back what the screen saved.
     */
    private StubApiServer _stub;
    private StubProfile.Profile _profile;
    /**
     * The host controller is kept so the photo test can pause, stop and restart the activity
     * around a picker result.
     */
    private ActivityController<AnastasiaDateActivity> _host;
    private Activity _screen;

    @Before
    public void setUp() throws Exception {
        _stub = startStandIn();
        // The member is created and the handle to their stub profile is taken in one step, so
        // later seeding and assertions hit the same record.
        _profile = _stub.profile.profile(_stub.addMember("john@example.com", "secret", "John"));
        _profile.emailConfirmed = true;
        _profile.values.put("height", "180");
        logIn("john@example.com", "secret");
        // The media permission is granted up front, so the photo flows run with it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void tearDown() {
        _stub.stop();
    }

    private void open() throws InterruptedException {
        // A throwaway activity performs the real navigation call; the intent it starts is captured
        // and built into the host, so the screen gets exactly the extras NavigationUtils sets.
        final Activity from = Robolectric.setupActivity(Activity.class);
        NavigationUtils.goToClientProfile(from);
        _host = Robolectric.buildActivity(AnastasiaDateActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        _screen = _host.get();
        // Rows are filled in only after the profile loads, so the wait is for at least one row
        // rather than for a fixed count.
        await(() -> rows().getChildCount() > 0);
    }

    private ViewGroup rows() {
        return (ViewGroup) _screen.findViewById(R.id.parameters);
    }

    /** The row titled so, found among the rows shown. */
    private View row(int titleRes) {
        for (int i = 0; i < rows().getChildCount(); i++) {
            // Each child of the parameters list is a wrapper whose first child is the row, and the
            // row's title view is compared with the resolved string resource.
            final View item = ((ViewGroup) rows().getChildAt(i)).getChildAt(0);
            if (((TextView) item.findViewById(R.id.parameter_title)).getText().toString().equals(_screen.getString(titleRes))) {
                return item;
            }
        }
        // A missing title fails right here with its text, rather than yielding null and failing
        // later with a cast or null error.
        throw new AssertionError("No row " + _screen.getString(titleRes));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper so earlier clicks and saves settle, taps the row to enter edit mode,
     * and types the value. Moving focus to the holder is what the tests rely on to commit the
     * edit. The editor is returned so a caller can read its error.
     */
    private EditText edit(int titleRes, String value) {
        shadowOf(Looper.getMainLooper()).idle();
        row(titleRes).performClick();
        final EditText editor = (EditText) row(titleRes).findViewById(R.id.parameter_value_edit);
        // Tapping a row must move focus into its editor; otherwise the text typed next would not
        // be the edit under test.
        assertTrue(editor.hasFocus());
        editor.setText(value);
        _screen.findViewById(R.id.parameters_holder).requestFocus();
        return editor;
    }

    /**
     * Opens the row's list dialog and clicks by position, so item is an index into that list, not
     * the value itself.
     */
    private void choose(int titleRes, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        row(titleRes).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private PhotoHolder photoSlot(int index) {
        // The slider's first child holds the photo slots in display order; index 0 is the first
        // slot.
        return (PhotoHolder) ((ViewGroup) ((ViewGroup) _screen.findViewById(R.id.view_slider)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void opensWithTheMembersDataInOneRowEach() throws Exception {
        open();

        assertEquals("John", text(_screen.getWindow().getDecorView(), R.id.client_name));
        // Eight rows are expected, one per editable profile field.
        assertEquals(8, rows().getChildCount());
        // The seeded raw value "180" is shown with its unit as "180 cm".
        assertEquals("180 cm", text(row(R.string.client_profile_height), R.id.parameter_value));
        // No photos are seeded, so the first slot shows the placeholder state.
        assertTrue(photoSlot(0).isDummyState());
    }

    @Test
    public void aTappedRowIsScrolledToTheTopOfTheList() throws Exception {
        open();
        // The looper is idled before the tap so layout is done, and again after it so the scroll
        // completes; then the tops of the row and the scroll view are compared on screen.
        shadowOf(Looper.getMainLooper()).idle();
        row(R.string.client_profile_weight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final int[] row = new int[2], list = new int[2];
        row(R.string.client_profile_weight).getLocationOnScreen(row);
        _screen.findViewById(R.id.scroll).getLocationOnScreen(list);
        assertEquals(list[1], row[1]);
    }

    @Test
    public void editedValuesAreSavedOnTheServer() throws Exception {
        open();
        final EditText name = (EditText) _screen.findViewById(R.id.client_name);
        name.requestFocus();
        name.setText("Johnny");
        _screen.findViewById(R.id.parameters_holder).requestFocus();
        row(R.string.client_profile_birthday).performClick();
        final DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May and the saved value is expected to
        // be "1980-05-03".
        date.updateDate(1980, 4, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // List position 36 yields "185" for height and "80" for weight, as the assertions below
        // check.
        choose(R.string.client_profile_height, 36);
        choose(R.string.client_profile_weight, 36);
        edit(R.string.client_profile_hometown, "Paris");
        edit(R.string.client_profile_profession, "Pilot");
        edit(R.string.client_profile_interests, "Sailing");
        edit(R.string.client_profile_about_myself, "Calm");
        edit(R.string.client_profile_about_her, "Kind");

        // The chosen height shows on the row at once, while the server values below are awaited.
        assertEquals("185 cm", text(row(R.string.client_profile_height), R.id.parameter_value));
        // The last edited field and the city are awaited first, because saves land asynchronously;
        // the remaining fields are then checked in one pass.
        await(() -> "Kind".equals(_profile.values.get("lady-looking-for.description")));
        await(() -> "Paris".equals(_profile.values.get("city")));
        // Server keys are paired with expected values, and the key is passed as the assertion
        // message so a failure names the field.
        for (String[] saved : new String[][]{{"first-name", "Johnny"}, {"birth-date", "1980-05-03"}, {"height", "185"},
                {"weight", "80"}, {"occupation", "Pilot"}, {"interests", "Sailing"}, {"character", "Calm"}}) {
            assertEquals(saved[0], saved[1], _profile.values.get(saved[0]));
        }
    }

    @Test
    public void cityMayStayEmptyButAStoredCityCantBeCleared() throws Exception {
        open();

        // With no city stored, an empty entry is accepted without an error.
        assertNull(edit(R.string.client_profile_hometown, "").getError());
        edit(R.string.client_profile_hometown, "Paris");
        await(() -> "Paris".equals(_profile.values.get("city")));
        // Once "Paris" is stored, clearing the field is rejected with the city error message.
        final EditText city = edit(R.string.client_profile_hometown, "");

        assertEquals(_screen.getString(R.string.client_profile_city_error), city.getError().toString());
        // The looper is idled so that any save queued by the rejected edit would have run before
        // the stored city is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paris", _profile.values.get("city"));
    }

    @Test
    public void underReviewOnlyTheChangedFieldsGoToTheWebApi() throws Exception {
        // With both features on, the assertions below expect the edit in the modifications list as
        // JSON and no change to the live values.
        _stub.profile.setFeature("user-profile", true);
        _stub.profile.setFeature("admin-panel", true);
        open();
        edit(R.string.client_profile_interests, "Sailing");

        await(() -> _profile.modifications.size() == 1);
        assertEquals("{\"interests\":\"Sailing\"}", _profile.modifications.get(0).toString());
        assertNull(_profile.values.get("interests"));
    }

    @Test
    public void pickedPhotoUploadsUnderTheBackgroundIndicatorAndShows() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The service instance is registered for bindService, so the screen binds to this very
        // instance and the test can read its foreground notification.
        final BackgroundActivityIndicationService service = Robolectric.setupService(BackgroundActivityIndicationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackgroundActivityIndicationService.class), service.onBind(null));
        // A 60×40 solid blue PNG in the cache directory stands as the picked image; later its
        // centre pixel must come back blue.
        final File picked = new File(app.getCacheDir(), "picked.png");
        final Bitmap image = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open();

        photoSlot(0).performClick();
        // Item 1 of the slot's dialog starts a picker for result, and its intent is captured so
        // the result can be delivered to it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        final Intent pick = shadowOf(_screen).getNextStartedActivityForResult().intent;
        // The host is stopped before the result arrives and restarted afterwards, as when the
        // screen was left while the picker was shown.
        _host.pause().stop();
        shadowOf(_screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // While this test holds the stub profile's monitor, the screen is resumed and must show
        // the uploading text in the service's foreground notification.
        synchronized (_stub.profile) {
            // The server holds the upload meanwhile.
            _host.restart().start().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(_screen.getString(R.string.client_profile_uploading_photo),
                    shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
        }

        // After the monitor is released, the upload must be recorded on the server, the slot must
        // leave the placeholder state, and the service must leave the foreground.
        await(() -> _profile.photos.size() == 1 && !photoSlot(0).isDummyState());
        await(() -> shadowOf(service).isForegroundStopped());
        // The slot's first child is the image view that displays the photo.
        final ImageView shown = (ImageView) ((ViewGroup) photoSlot(0)).getChildAt(0);
        await(() -> shown.getDrawable() instanceof BitmapDrawable);
        final Bitmap loaded = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // A blue centre pixel shows that the uploaded picture itself was loaded into the slot.
        assertEquals(Color.BLUE, loaded.getPixel(loaded.getWidth() / 2, loaded.getHeight() / 2));
    }

    @Test
    public void removedPhotoLeavesTheProfile() throws Exception {
        // The photo path is built under the logged-in user's id, and both its bytes and its
        // photo-list entry are seeded before the screen opens.
        final String path = "/users/" + AuthManager.instance().currentUser().id() + "/photos/a.jpg";
        _profile.files.put(path, new byte[]{1});
        _profile.photos.add(path);
        open();
        assertFalse(photoSlot(0).isDummyState());

        photoSlot(0).performClick();
        // Item 2 of the slot's dialog removes the photo; the slot reverts at once, while the
        // server list empties later.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        assertTrue(photoSlot(0).isDummyState());
        await(() -> _profile.photos.isEmpty());
    }
}
