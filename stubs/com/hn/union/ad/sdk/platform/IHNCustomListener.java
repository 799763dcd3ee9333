// Stand-in for the HN union SDK (not served anywhere reachable): the answer to requestCustomData.
package com.hn.union.ad.sdk.platform;

public interface IHNCustomListener {
    void onSuccess(String msg);

    void onFail(String msg);
}
