// Stand-in for the HN union SDK (not served anywhere reachable): the kinds of ad that HNAd serves.
package com.hn.union.ad.sdk.api;

public enum HNAdType {
    FULLVIDEO, REWARDVIDEO, INTERSTITIAL, BANNER, FEED
}
