/*
 * Turns camera settings into a status text by expanding a template through a StatusTagResolver,
 * and shows that text in a view. update builds and stores the text, and refresh copies the stored
 * text into the view, so a caller must run update before refresh to see new values.
 */
package com.garbelio.webcam;

import android.content.Context;
import android.widget.TextView;

import com.garbelio.uied.dragdrop.CenteredAbsoluteLayout;

import com.garbelio.webcam.utils.CameraSettings;

import options.ChoiceDialog;
import options.TextUtil;

import app.drag.Draggable;

import app.widget.TextWidget;

public final class DebugLog implements RecordingHandler{

    public final Rolling rolling;
    public final Context context;
    public final String template;
    public final TextView view;

    public String text;

    public DebugLog(Rolling rolling, Context context, String template, TextView view) {
        this.rolling = rolling;
        this.context = context;
        this.template = template;
        this.view = view;
        this.text = "";
    }

    @Override
    public final void refresh() {
        view.setText(text);
        if(view instanceof TextWidget)
            CenteredAbsoluteLayout.updateLayout((Draggable)view);
    }

    @Override
    public final boolean update(Object st, SettingsKeys.CameraParam pkey) {
        // A null settings object leaves the previous text in place and reports false.
        if(st == null)
            return false;
        ChoiceDialog table = ((CameraSettings)st).getSettingsTable(context);
        StringBuilder sb = TextUtil.expand(template, new StatusTagResolver(this, table, (CameraSettings)st));
        this.text = sb.toString();

        return true;
    }
}
