// Stand-in for the ads SDK, which is not available here: every load answers no fill.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
