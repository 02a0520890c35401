// Stand-in for Google Mobile Ads (play-services-ads 20.x) InitializationStatus (no adapters here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
