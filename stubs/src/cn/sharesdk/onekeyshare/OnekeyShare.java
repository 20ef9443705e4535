// Stand-in for ShareSDK's one-key share (OnekeyShare): collects what to share; show() records it as lastShown.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
    /** The share last shown, for a test or the start to read. */
    public static OnekeyShare lastShown;

    public boolean ssoDisabled;
    public String title;
    public String titleUrl;
    public String text;
    public String imageUrl;
    public String url;
    public String comment;
    public String site;
    public String siteUrl;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /**
     * Opens no share panel, unlike ShareSDK's OnekeyShare; it only records this share.
     */
    public void show(Context context) {
        lastShown = this;
        Log.i("OnekeyShare", "share \"" + title + "\" " + url + " from " + site);
    }
}
