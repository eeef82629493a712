/*
 * Answers placeholder keys by appending fixed connection text to output and returning true once a
 * key is recognised. Keys starting with "camera," are looked up by label in
 * CheatUtils.configStore, and the first value of that row's sub-options is appended. Any other key
 * appends nothing and returns false, so the caller can try other handlers.
 */
package com.garbelio.webcam.utils;

public final class ConnectionInfoHandler implements options.TextUtil.Handler {
    @Override
    public boolean appendInfo(String key, StringBuilder output) {
        if (key.equals("conn")) {
            output.append("Video connections: 1\nAudio connections: 2");
            return true;
        }

        if (key.equals("ipv4")) {
            output.append("http://<no_ip_available_yet>:8080/");
            return true;
        }

        if (key.equals("conna")) {
            output.append("2");
            return true;
        }

        if (key.equals("connv")) {
            output.append("1");
            return true;
        }

        if (key.equals("tipv4")) {
            output.append("IPv4: http://<no_ip_available_yet>:8080/");
            return true;
        }

        if (key.equals("tipv6")) {
            output.append("IPv6: http://[<no_ipv6_available_yet>]:8080/");
            return true;
        }

        if (key.equals("ipv6")) {
            output.append("http://[<no_ipv6_available_yet>]:8080/");
            return true;
        }

        if (key.equals("ip")) {
            output.append("IPv4: http://<no_ip_available_yet>:8080/\nIPv6: http://[<no_ipv6_available_yet>]:8080/");
            return true;
        }

        // The prefix "camera," is seven characters, so "camera,Foo" gives nm = "Foo". The
        // do/while(false) block lets each failed lookup break out to the single fallback below.
        if (key.startsWith("camera,")) {
            String nm = key.substring(7);
            do {
                if (CheatUtils.configStore == null)
                    break;

                int ix = CheatUtils.configStore.find(nm, CameraSettings.LABEL_KEY);
                if (ix < 0)
                    break;

                options.ChoiceDialog options = (options.ChoiceDialog)CheatUtils.configStore.get(ix, CameraSettings.SUB_OPTIONS_KEY);
                if (options == null || options.rowCount() == 0)
                    break;

                output.append((String)options.get(0, CameraSettings.OPTION_VALUES_KEY));
                return true;
            } while (false);

            // Reached when the store is null, the label is not found, or the row has no
            // sub-options. The key still counts as handled, so "Foo" shows as "Foo?".
            output.append(nm + "?");
            return true;
        }

        // Unrecognised keys leave output untouched.
        return false;
    }
}
