// Stand-in for com.igaworks.v2.core.AdBrixRm (the AdBrix Remastered SDK): the push listener
// types and the push properties that abx.push.PushController hands on.
package com.igaworks.v2.core;

import android.graphics.Bitmap;

public class AdBrixRm {
    public interface onTouchRemotePushListener {
        void onTouchRemotePush(String deeplink);
    }

    public interface onTouchLocalPushListener {
        void onTouchLocalPush(String deeplink);
    }

    public static class BigTextPushProperties {
        public int eventId;
        public String title;
        public String contentText;
        public String bigText;
    }

    public static class BigPicturePushProperties {
        public int eventId;
        public String title;
        public String contentText;
        public Bitmap bigPicture;
    }
}
