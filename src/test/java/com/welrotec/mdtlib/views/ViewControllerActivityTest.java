/*
 * Runs a BasicViewController inside ViewControllerActivity through start, process death and
 * restore from a parcelled Bundle, a child's result, and back presses. NoteController records each
 * activation in _lastActivated, which is how the test reaches the controller instance the activity
 * builds or restores. NoteView saves its text as a closure and applies it again on restore.
 */
package com.welrotec.mdtlib.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import com.welrotec.mdtlib.views.interfaces.StatefulView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewControllerActivityTest {
    /**
     * Static because the activity, not the test, creates the restored controller; each onActivate
     * overwrites it with the latest one.
     */
    static NoteController _lastActivated;

    /**
     * Uses the platform single-line list layout, whose text1 TextView holds the note.
     */
    static class NoteView extends BasicView<NoteController> implements StatefulView<RestoreStateClosure<NoteView>> {
        NoteView(NoteController controller) {
            super(controller, android.R.layout.simple_list_item_1);
        }

        TextView text() {
            return view().findViewById(android.R.id.text1);
        }

        /**
         * Captures the current text in a closure; recallState later runs it against the new view,
         * setting that text.
         */
        @Override
        public RestoreStateClosure<NoteView> dumpState() {
            final String text = text().getText().toString();
            return view -> view.text().setText(text);
        }

        @Override
        public void recallState(RestoreStateClosure<NoteView> state) {
            state.recall(this);
        }
    }

    static class NoteController extends BasicViewController<NoteView> {
        /**
         * Each result becomes requestCode:resultCode:isActive, e.g. '5:-1:true' for RESULT_OK (-1)
         * on request 5 while active.
         */
        final List<String> results = new ArrayList<>();
        /**
         * true makes handleBack report FullyHandled so the activity stays; false lets back go on
         * to the activity.
         */
        boolean consumeBack;

        @Override
        protected NoteView spawnView() {
            return new NoteView(this);
        }

        @Override
        public void onActivate() {
            super.onActivate();
            _lastActivated = this;
        }

        @Override
        protected void onReceivedActivityResult(int requestCode, int resultCode, Intent data) {
            results.add(requestCode + ":" + resultCode + ":" + isActive());
        }

        @Override
        public BackResult handleBack() {
            return consumeBack ? BackResult.FullyHandled : BackResult.ContinueHandling;
        }
    }

    @Test
    public void hostsControllerThroughRecreationResultsAndBack() {
        Activity from = Robolectric.setupActivity(Activity.class);
        // Request code 1 makes this a for-result start, so the intent is taken from the for-result
        // queue.
        ViewControllerActivity.startWithController(ViewControllerActivity.class, new NoteController(), from, 1);
        ActivityController<ViewControllerActivity> host = Robolectric.buildActivity(ViewControllerActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup();

        NoteController controller = _lastActivated;
        assertTrue(controller.isActive());
        assertSame(host.get(), controller.activity());
        controller.view().text().setText("draft");

        // The process goes away: only the parcelled saved state brings the controller back.
        Bundle saved = new Bundle();
        // Pause and stop come before saving, as when a real activity is torn down.
        host.pause().stop().saveInstanceState(saved);
        // Writing the Bundle to a Parcel and reading it back keeps only what parcels; the class
        // loader is set so the test's own classes can be read out.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(getClass().getClassLoader());
        // A new activity built from the restored state alone must create and activate a new
        // controller with the draft text back in its view.
        host = Robolectric.buildActivity(ViewControllerActivity.class).setup(restored);
        assertNotSame(controller, _lastActivated);
        controller = _lastActivated;
        assertTrue(controller.isActive());
        assertSame(host.get(), controller.activity());
        assertEquals("draft", controller.view().text().getText().toString());
        // The restored view's TextView is the one the activity actually shows.
        assertSame(controller.view().view(), host.get().findViewById(android.R.id.text1));

        // The child start is recorded with request code 5, which receiveResult finds again from
        // this intent.
        ViewControllerActivity.startWithControllerForResult(ViewControllerActivity.class, new NoteController(), 5, host.get());
        Intent child = shadowOf(host.get()).getNextStartedActivity();
        // Pausing deactivates the controller; the result arrives while paused, yet the record
        // shows isActive true, so it reaches the controller only after resume.
        host.pause();
        assertFalse(controller.isActive());
        shadowOf(host.get()).receiveResult(child, Activity.RESULT_OK, null);
        host.resume();
        assertEquals(List.of("5:-1:true"), controller.results);

        // The first back is swallowed by the controller; the second is passed on and finishes the
        // activity.
        controller.consumeBack = true;
        host.get().onBackPressed();
        assertFalse(host.get().isFinishing());
        controller.consumeBack = false;
        host.get().onBackPressed();
        assertTrue(host.get().isFinishing());
    }
}
