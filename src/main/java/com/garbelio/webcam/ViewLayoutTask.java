/*
 * Builds the custom on-screen interface once the scroll layout has a size. It reads the
 * CustomInterface preference as named entries, creates a view for each, places it at its x/y
 * (defaulting to the layout centre), and loads its properties. Each view is sorted into one of
 * four edge drawers and wired up as a caption, seek bar, click action, or focus or record button.
 * Objects that must follow settings changes are collected in scrollListeners. It then derives each
 * drawer's offsets from its outermost view, and asks the endpoint manager to deliver the current
 * settings to the settings listener.
 */
package com.garbelio.webcam;

import android.view.View;
import android.widget.TextView;

import com.garbelio.uied.dragdrop.CenteredAbsoluteLayout;
import com.garbelio.webcam.utils.CameraSettings;
import com.garbelio.webcam.utils.Prefs;

import app.dict.DictReader;
import app.dict.DictSerializable;
import app.dict.Dictionary;
import options.ChoiceDialog;
import app.widget.RoundButton;
import app.widget.SeekBarWidget;

import java.util.ArrayList;
import java.util.List;

public final class ViewLayoutTask implements Runnable {

    public final Rolling rolling;

    public ViewLayoutTask(Rolling rolling) {
        this.rolling = rolling;
    }

    @Override
    public void run() {
        // This needs the layout already measured. For example, a 1080x1920 layout gives a centre
        // of (540, 960), the default position for entries with no x or y.
        this.rolling.centerX = this.rolling.scrollLayout.getWidth() / 2;
        this.rolling.centerY = this.rolling.scrollLayout.getHeight() / 2;

        List<View> list = new ArrayList<View>();
        this.rolling.scrollListeners = new ArrayList<>();

        // Drawer lists are indexed 0 bottom, 1 top, 2 right and 3 left, matching both the drawer
        // names below and the margin cases later.
        this.rolling.scrollLists = new ArrayList[4];
        for (int i = 0; i < this.rolling.scrollLists.length; ++i) {
            ArrayList[] arrayLists_1 = this.rolling.scrollLists;
            ArrayList nestedList_2 = new ArrayList();
            arrayLists_1[i] = nestedList_2;
        }

        String customInterface = Prefs.getString(Prefs.PrefKey.CustomInterface);
        DictReader reader = DictReader.open(customInterface);

        // Entries alternate a name token and a value token; reader state 3 marks the end and stops
        // the loop.
        while (true) {
            reader.next();
            if (reader.state == 3) {
                break;
            }

            // The entry name chooses the kind of view; the following value is parsed into the
            // dictionary of that view's properties.
            String section = reader.readName();
            reader.next();

            Dictionary dictionary = Dictionary.create(reader.readValue());

            int mainMarginX = dictionary.getInt("x", this.rolling.centerX);
            int mainMarginY = dictionary.getInt("y", this.rolling.centerY);
            // If h yields no view for this name, the whole entry is skipped and adds nothing to
            // any drawer or listener list.
            View buttonK = androidx.navigation.fragment.b_2.h(this.rolling, section, true);
            if (buttonK != null) {
                buttonK.setSoundEffectsEnabled(false);
                buttonK.setVisibility(0);

                // Width and height start at 0; the same params object is set on the view and
                // passed to addView.
                CenteredAbsoluteLayout.LayoutParams layoutParams = new CenteredAbsoluteLayout.LayoutParams(0, 0,
                        mainMarginX, mainMarginY);
                buttonK.setLayoutParams(layoutParams);
                this.rolling.scrollLayout.addView(buttonK, layoutParams);
                ((DictSerializable) buttonK).load(dictionary);

                // A missing or unknown drawer value (default "none") puts the view in no drawer,
                // so it affects no offset.
                String drawer_1 = dictionary.getString("drawer", "none");
                if (drawer_1.equals("top")) {
                    this.rolling.scrollLists[1].add(buttonK);
                } else if (drawer_1.equals("left")) {
                    this.rolling.scrollLists[3].add(buttonK);
                } else if (drawer_1.equals("bottom")) {
                    this.rolling.scrollLists[0].add(buttonK);
                } else if (drawer_1.equals("right")) {
                    this.rolling.scrollLists[2].add(buttonK);
                }

                String action_1 = dictionary.getString("action", "");
                if (buttonK instanceof TextView) {
                    TextView textView = (TextView) buttonK;

                    String caption_1 = dictionary.getString("caption", "");
                    // Captions containing "%(" are templates that a DebugLog (the caption updater) refreshes;
                    // other captions are set once.
                    if (caption_1.contains("%(")) {
                        this.rolling.scrollListeners.add(new DebugLog(this.rolling, this.rolling, caption_1, textView));
                    } else {
                        textView.setText(caption_1);
                    }
                }

                // Only seek bars whose action is camera_action, with camera_action mode "range"
                // (the default), get bound. Other seek bars get no click listener and no binding.
                if (buttonK instanceof SeekBarWidget) {
                    SeekBarWidget seekBar = (SeekBarWidget) buttonK;

                    if (action_1.equals("camera_action") &&
                            dictionary.getString("camera_action", "range").equals("range")) {

                        String cam_setting = dictionary.getString("cam_setting", "");
                        int cameraSettingKeyIndex = this.rolling.cameraSettings.indexOf(cam_setting,
                                CameraSettings.LABEL_KEY);

                        // A cam_setting label that isn't found hides the seek bar.
                        if (cameraSettingKeyIndex < 0) {
                            seekBar.setVisibility(View.GONE);
                        } else {
                            SettingsKeys.CameraParam cameraParam = (SettingsKeys.CameraParam) this.rolling.cameraSettings
                                    .valueAt(cameraSettingKeyIndex, CameraSettings.PARAM_KEY);

                            ChoiceDialog optionList = null;
                            if (cameraSettingKeyIndex != -1) {
                                optionList = (ChoiceDialog) this.rolling.cameraSettings.valueAt(cameraSettingKeyIndex,
                                        CameraSettings.SUB_OPTIONS_KEY);
                            }

                            // Without sub-options the bar stays visible but unbound. With them,
                            // the range has one step per option, so 5 options give a max of 4.
                            if (optionList != null) {
                                final SeekBarBinder seekBarBinder = new SeekBarBinder(this.rolling, seekBar, cameraParam,
                                        this.rolling);
                                seekBar.setMax(optionList.count() - 1);

                                SeekBarHandler seekBarHandler = new SeekBarHandler(this.rolling, seekBar, optionList,
                                        cameraParam, seekBarBinder);

                                seekBar.setOnVSeekBarChangeListener(seekBarHandler);
                                // The same binder is passed to the change handler and registered
                                // in scrollListeners.
                                this.rolling.scrollListeners.add(seekBarBinder);
                            }
                        }
                    }
                } else {
                    // Every view that is not a SeekBarWidget gets an action listener built from
                    // its dictionary.
                    buttonK.setOnClickListener(this.rolling.createActionListener(this.rolling, dictionary));
                }

                if (buttonK instanceof RoundButton) {
                    RoundButton button = (RoundButton) buttonK;

                    // A focus button gets a FocusSync and skips the record check via continue; a
                    // rec button gets a RecordButtonHandler, so one button never gets both.
                    if ("focus".equals(dictionary.getString("btn_type", ""))) {
                        this.rolling.scrollListeners.add(new FocusSync(button));
                        continue;
                    }

                    if ("rec".equals(dictionary.getString("btn_type", ""))) {
                        this.rolling.scrollListeners.add(new RecordButtonHandler(button));
                    }
                }
            }
        }

        int scrollLayoutWidth = this.rolling.scrollLayout.getWidth();
        int scrollLayoutHeight = this.rolling.scrollLayout.getHeight();

        // Each drawer's maximum offset is the largest distance from its edge to a view's position
        // plus half its size. For example, in the bottom drawer of a layout 1920 high, a view at
        // y=1800 with height 100 gives 1920-1800+50=170.
        for (int i = 0; i < 4; ++i) {
            // An empty drawer keeps this sentinel as its maximum, and for top and left drawers as
            // its starting offset too.
            int drawerMaxOffset = -999999;
            for (View view : this.rolling.scrollLists[i]) {
                CenteredAbsoluteLayout.LayoutParams layoutParams = (CenteredAbsoluteLayout.LayoutParams) view
                        .getLayoutParams();
                int margin = 0;

                switch (i) {
                    case 0:
                        margin = (scrollLayoutHeight - layoutParams.y) + (layoutParams.height / 2);
                        break;
                    case 1:
                        margin = layoutParams.y + (layoutParams.height / 2);
                        break;
                    case 2:
                        margin = (scrollLayoutWidth - layoutParams.x) + (layoutParams.width / 2);
                        break;
                    case 3:
                        margin = layoutParams.x + (layoutParams.width / 2);
                        break;
                }

                if (margin > drawerMaxOffset) {
                    drawerMaxOffset = margin;
                }
            }

            // Top and left drawers start at their maximum offset, bottom and right at 0, and every
            // drawer's minimum is 0.
            if (i == 1 || i == 3) {
                this.rolling.offsets[i] = drawerMaxOffset;
                this.rolling.maxOffsets[i] = drawerMaxOffset;
            } else {
                this.rolling.offsets[i] = 0;
                this.rolling.maxOffsets[i] = drawerMaxOffset;
            }

            this.rolling.minOffsets[i] = 0;
        }

        // Message 20 hands the settings listener to the endpoint core. The async
        // RollingPreviewListener then passes it the current settings as a whole-settings update.
        this.rolling.endpointManager.core.sendMessage(20, this.rolling.settingsListener);
        this.rolling.endpointManager.invokeAsync(new RollingPreviewListener(this.rolling));
    }

}
