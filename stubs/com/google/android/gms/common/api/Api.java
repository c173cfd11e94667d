// Stand-in for Google Play services' Api token (README: sign-in stand-in).
package com.google.android.gms.common.api;

public final class Api<O> {
}
