// Stand-in for the Umeng share SDK (a social service): keeps what it is given and on share()
// logs it and reports the result for the platform to its listener.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private String text, title, targetUrl;
    private UMImage media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (platform == null || activity == null) {
            if (callback != null) {
                callback.onError(platform, new IllegalStateException("no platform or activity"));
            }
            return;
        }
        Log.i("ShareAction", "share to " + platform + ": title=" + title + " text=" + text + " url=" + targetUrl
                + " image=" + (media == null ? null : media.getResourceId()));
        if (callback != null) {
            // No platform app opens, unlike the real SDK. With a platform and an activity set,
            // success is reported at once, on the calling thread.
            callback.onResult(platform);
        }
    }
}
