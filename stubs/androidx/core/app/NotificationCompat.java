// Stand-in for androidx.core's NotificationCompat: thin wrappers over the platform
// Notification.Builder (channel constructor, API 26+) and Notification.BigTextStyle.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Each Builder setter forwards to one platform Notification.Builder and returns itself for
 * chaining; a BigTextStyle attaches its platform style to that builder at construction, so text
 * set afterwards still reaches build().
 */
@SuppressWarnings("deprecation")
public class NotificationCompat {
    public static final int PRIORITY_LOW = -1;
    public static final int PRIORITY_MIN = -2;

    public static class Builder {
        private final Notification.Builder platform;

        public Builder(Context context, String channelId) {
            platform = new Notification.Builder(context, channelId);
        }

        public Builder setWhen(long when) {
            platform.setWhen(when);
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            platform.setTicker(tickerText);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            platform.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            platform.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            platform.setSmallIcon(icon);
            return this;
        }

        public Builder setPriority(int priority) {
            platform.setPriority(priority);
            return this;
        }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            platform.addAction(icon, title, intent);
            return this;
        }

        public Notification build() {
            return platform.build();
        }
    }

    public static class BigTextStyle {
        private final Notification.BigTextStyle platform = new Notification.BigTextStyle();

        public BigTextStyle(Builder builder) {
            builder.platform.setStyle(platform);
        }

        public BigTextStyle bigText(CharSequence text) {
            platform.bigText(text);
            return this;
        }
    }
}
