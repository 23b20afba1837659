// Stand-in for androidx.wear.protolayout (not served by any registry): builders keep what they are given.
package androidx.wear.protolayout;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each builder here fills one object and returns that same object from build(), so a setter called
 * after build() changes what was built; the library's build() gives a new value each time.
 */
public final class ActionBuilders {
    private ActionBuilders() {}

    public interface Action {}
    public interface AndroidExtra {}

    public static final class AndroidStringExtra implements AndroidExtra {
        private String value;
        AndroidStringExtra() {}
        public String getValue() { return value; }

        public static final class Builder {
            private final AndroidStringExtra e = new AndroidStringExtra();
            public Builder setValue(String value) { e.value = value; return this; }
            public AndroidStringExtra build() { return e; }
        }
    }

    public static final class AndroidActivity {
        private String packageName;
        private String className;
        private final Map<String, AndroidExtra> extras = new LinkedHashMap<>();
        AndroidActivity() {}
        public String getPackageName() { return packageName; }
        public String getClassName() { return className; }
        /**
         * Returns a read-only view of the live map, so extras added later through the same builder
         * show up in it.
         */
        public Map<String, AndroidExtra> getKeyToExtraMapping() { return Collections.unmodifiableMap(extras); }

        public static final class Builder {
            private final AndroidActivity a = new AndroidActivity();
            public Builder setPackageName(String packageName) { a.packageName = packageName; return this; }
            public Builder setClassName(String className) { a.className = className; return this; }
            public Builder addKeyToExtraMapping(String key, AndroidExtra extra) { a.extras.put(key, extra); return this; }
            public AndroidActivity build() { return a; }
        }
    }

    /** Opens an activity. */
    public static final class LaunchAction implements Action {
        private AndroidActivity androidActivity;
        LaunchAction() {}
        public AndroidActivity getAndroidActivity() { return androidActivity; }

        public static final class Builder {
            private final LaunchAction l = new LaunchAction();
            public Builder setAndroidActivity(AndroidActivity activity) { l.androidActivity = activity; return this; }
            public LaunchAction build() { return l; }
        }
    }

    /** Re-requests the tile, with the clicked Clickable's id as the state's last clickable id. */
    public static final class LoadAction implements Action {
        LoadAction() {}

        public static final class Builder {
            /**
             * The library's LoadAction.Builder can carry a request state, but this one keeps
             * nothing.
             */
            public LoadAction build() { return new LoadAction(); }
        }
    }
}
