/*
 * Sets, replaces or removes one query parameter on a URI builder. A null or empty value counts as
 * absent unless keepEmpty is set. An existing key is rewritten by clearing the query and
 * rebuilding it, and a missing key is appended only for a non-empty value.
 */
package com.garbelio.webcam.configpages;

import android.net.Uri;

import java.util.Set;

public final class QueryParamUriEditor implements SrtConfiguration.UriEditor {
    public final String key;
    public final String value;
    public final boolean keepEmpty;

    @Override
    public void edit(Uri.Builder builder) {
        final Uri uri = builder.build();
        final Set<String> names = uri.getQueryParameterNames();
        boolean keyExists = names.contains(key);
        boolean valueIsEmpty = value == null || value.equals("");
        if (keyExists) {
            // The query is rebuilt from the parsed names, so a repeated name keeps only its first
            // value. For example, ?mode=caller&latency=200000 with key mode and a null value
            // becomes ?latency=200000.
            builder.encodedQuery("");
            for (String name : names) {
                if (name.equals(key)) {
                    if (valueIsEmpty && !keepEmpty)
                        continue;
                    builder.appendQueryParameter(name, value);
                } else
                    builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        } else if (!valueIsEmpty || keepEmpty) {
            builder.appendQueryParameter(key, value);
        }
    }

    public QueryParamUriEditor(String key, String value) {
        this.key = key;
        this.value = value;
        keepEmpty = false;
    }
}
