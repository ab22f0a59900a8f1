/*
 * Shows the chat attachments as a horizontal slider fed by the controller's data, hidden until
 * setVisible(true). Setup wires the slider's touches to switch the parent's swipe off and on,
 * sizes items, and binds an adapter that makes one list item per entry. update copies the
 * controller's data into the data set and redraws, and showImageChooser opens a camera or gallery
 * picker.
 */
package com.elmelin.anastasiadate.views.live.text.attachment;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.widget.HorizontalLettersSlider;
import com.elmelin.anastasiadate.widget.picker.CameraImageHolder;
import com.elmelin.anastasiadate.widget.picker.CaptureController;
import com.elmelin.anastasiadate.widget.picker.PhotoSourcePicker;
import com.elmelin.anastasiadate.widget.slider.MultiViewSlider;
import com.welrotec.mdtlib.functional.Factory;
import com.welrotec.mdtlib.lists.ListSettings;
import com.welrotec.mdtlib.lists.dataset.ListDataSet;
import com.welrotec.mdtlib.views.BasicView;

import java.util.LinkedList;

public class ChatAttachesView extends BasicView<ChatAttachesViewControllerInterface> {

	private HorizontalLettersSlider _slider;
	private BaseAdapter _adapter;
	private ListDataSet _dataSet;

	protected ChatAttachesView(final ChatAttachesViewControllerInterface viewController) {
		super(viewController, R.layout.view_chat_attaches);

		initializeSlider();

		// Starts hidden; the controller reveals it via setVisible.
		setVisible(false);
	}

	public void setVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden panel takes no layout space.
		int visibility = visible ? View.VISIBLE : View.GONE;
		view().setVisibility(visibility);
	}

	public void showImageChooser(CaptureController captureController, CameraImageHolder imageHolder) {
		Activity activity = controller().activity();
		new PhotoSourcePicker(activity, captureController, imageHolder).show();
	}

	private void initializeSlider() {
		_slider = view().findViewById(R.id.attaches_slider);

		_slider.setSliderTouchEventListener(new MultiViewSlider.SliderTouchEventListener() {

			@Override
			public void onSliderTouch(android.view.MotionEvent event) {
				// The action is masked, so pointer actions that carry a pointer index match their
				// cases.
				int maskedAction = event.getActionMasked();
				// While a finger presses or drags, the parent's swipe is off so the slider gets
				// the horizontal motion; every other action, default included, turns it back on.
				switch (maskedAction) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
				case MotionEvent.ACTION_SCROLL:
				case MotionEvent.ACTION_MOVE:
					controller().setParentSwipeEnabled(false);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					controller().setParentSwipeEnabled(true);
					break;
				default:
					controller().setParentSwipeEnabled(true);
					break;
				}
			}
		});

		// Empty until the first update call.
		_dataSet = new ListDataSet(new LinkedList());

		Factory factory = new Factory<ChatAttachesListItem>() {

			@Override
			public ChatAttachesListItem create() {
				return new ChatAttachesListItem(controller());
			}
		};

		// Photo width plus small padding on both sides, each cast separately before adding; a
		// photo of 80 with padding 4 gives 88.
		int itemWidth = (int) controller().activity().getResources().getDimension(R.dimen.chat_attaches_photo_width)
				+ (int) controller().activity().getResources().getDimension(R.dimen.side_padding_small) * 2;

		_slider.initialize(itemWidth);

		_adapter = ListSettings.create(_dataSet, factory);

		_slider.setAdapter(_adapter);
	}

	public void update() {
		_dataSet.setData(controller().data());
		// Redraws the slider from the data set just replaced.
		_adapter.notifyDataSetChanged();
	}
}
