/*
 * Supplies the text for each tag found in the status template: connection counts, local addresses,
 * or the label of a camera setting's current value. Counts are read from the owner's Rolling under
 * its countLock, and addresses come from Prefs. resolve always returns true, so a tag that matches
 * no branch expands to nothing.
 */
package com.garbelio.webcam;

import com.garbelio.webcam.pro.R;
import com.garbelio.webcam.utils.CameraSettings;
import com.garbelio.webcam.utils.Prefs;

import options.ChoiceDialog;
import options.TextUtil;

public final class StatusTagResolver implements TextUtil.TagResolver{

    public final DebugLog owner;
    public final ChoiceDialog table;
    public final CameraSettings st;

    public StatusTagResolver(DebugLog owner, ChoiceDialog table, CameraSettings st){
        this.owner = owner;
        this.table = table;
        this.st = st;
    }

    @Override
    public final boolean resolve(String tag, StringBuilder sb) {
        if(tag.equals("conn")){
            // Both counts are read under the same lock so the viewer and active numbers come from
            // one consistent moment.
            synchronized (owner.rolling.countLock) {
                sb.append(owner.rolling.getString(R.string.conn_template)
                        .replace("$VC", Integer.toString(owner.rolling.viewerCount))
                        .replace("$AC", Integer.toString(owner.rolling.activeCount)));
            }
        }
        else if(tag.equals("ipv4")){
            sb.append(Prefs.getAddress(1, owner.context));
        }
        else if(tag.equals("conna")){
            synchronized(owner.rolling.countLock){
                sb.append(Integer.toString(owner.rolling.activeCount));
            }
        }
        else if(tag.equals("connv")){
            synchronized(owner.rolling.countLock){
                sb.append(Integer.toString(owner.rolling.viewerCount));
            }
        }
        else if(tag.equals("tipv4")){
            sb.append("IPv4: ").append(Prefs.getAddress(1, owner.context));
        }
        else if(tag.equals("tipv6")){
            sb.append("IPv6: ").append(Prefs.getAddress(2, owner.context));
        }
        else if(tag.equals("ipv6")){
            sb.append(Prefs.getAddress(2, owner.context));
        }
        else if(tag.equals("ip")){
            sb.append("IPv4: ").append(Prefs.getAddress(1, owner.context))
                .append("\nIPv6: ").append(Prefs.getAddress(2, owner.context));
        }
        else if(tag.startsWith("camera,")){
            // The prefix "camera," is seven characters long, so a tag like "camera,Focus" yields
            // ref "Focus".
            final String ref = tag.substring(7);
            if(table != null){
                final int pos = table.indexOf(ref, CameraSettings.NAME_KEY);
                if(pos >= 0){
                    ChoiceDialog ftable = (ChoiceDialog)table.get(pos, CameraSettings.CHOICES_KEY);
                    if(ftable != null && ftable.size() != 0){
                        SettingsKeys.CameraParam field = (SettingsKeys.CameraParam)table.get(pos, CameraSettings.PARAM_KEY);
                        // The setting's current value is looked up among its choices by value, and
                        // the matching row's label is printed.
                        int valuePos = ftable.indexOf(st.getValue(owner.context, field), CameraSettings.VALUE_KEY);
                        if(valuePos != -1){
                            sb.append((String)ftable.get(valuePos, CameraSettings.LABEL_KEY));
                            return true;
                        }
                    }
                }
            }
            // Reached when the table is null, the name is not found, the setting has no choices,
            // or its value matches none of them; "Focus" then prints as "Focus?".
            sb.append(ref).append('?');
        }
        return true;
    }
}
