package com.garbelio.webcam.configpages;

import android.view.View;
import android.widget.AdapterView;

import com.garbelio.webcam.utils.Prefs;
import com.garbelio.webcam.utils.Size2;

/**
 * Saves the clicked size as the video frame size, then runs the owner's callback and closes its
 * dialog.
 */
public final class VideoProfileClickListener implements AdapterView.OnItemClickListener {
	public final CameraListClickListener owner;

	/**
	 * Callback method to be invoked when an item in this AdapterView has
	 * been clicked.
	 * <p>
	 * Implementers can call getItemAtPosition(position) if they need
	 * to access the data associated with the selected item.
	 *
	 * @param parent   The AdapterView where the click happened.
	 * @param view     The view within the AdapterView that was clicked (this
	 *                 will be a view provided by the adapter)
	 * @param position The position of the view in the adapter.
	 * @param id       The row id of the item that was clicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Negative positions mean no item and are ignored.
		if (position < 0)
			return;
		Size2 panoSize = (Size2) owner.rawChoiceDialog.get(position, owner.sizeChoice);
		Prefs.putSize(
				Prefs.FrameKind.Video,
				panoSize.width,
				panoSize.height);
		// Runs after the size is stored, so the callback already sees the new value.
		owner.refreshVideoRes.run();
		owner.dialog.dismiss();
	}

	public VideoProfileClickListener(CameraListClickListener owner) {
		this.owner = owner;
	}
}
