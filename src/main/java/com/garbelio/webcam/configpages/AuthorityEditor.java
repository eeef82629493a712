/*
 * Replaces the authority of the URI being built with the given text, set in encoded form exactly
 * as supplied.
 */
package com.garbelio.webcam.configpages;

import android.net.Uri;

public final class AuthorityEditor implements SrtConfiguration.UriEditor {
    public final CharSequence authority;

    @Override
    public void edit(Uri.Builder builder) {
        builder.encodedAuthority(authority.toString());
    }

    public AuthorityEditor(CharSequence authority) {
        this.authority = authority;
    }
}
