// Stand-in for androidx.wear.protolayout (not served by any registry): builders keep what they are given.
package androidx.wear.protolayout;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each build() here returns the builder's own object, so later setter calls still change it,
 * unlike the library, where each build() gives a new value.
 */
public final class ResourceBuilders {
    private ResourceBuilders() {}

    public static final class AndroidImageResourceByResId {
        private int resourceId;
        AndroidImageResourceByResId() {}
        public int getResourceId() { return resourceId; }

        public static final class Builder {
            private final AndroidImageResourceByResId r = new AndroidImageResourceByResId();
            public Builder setResourceId(int resourceId) { r.resourceId = resourceId; return this; }
            public AndroidImageResourceByResId build() { return r; }
        }
    }

    public static final class ImageResource {
        private AndroidImageResourceByResId androidResourceByResId;
        ImageResource() {}
        public AndroidImageResourceByResId getAndroidResourceByResId() { return androidResourceByResId; }

        public static final class Builder {
            private final ImageResource i = new ImageResource();
            public Builder setAndroidResourceByResId(AndroidImageResourceByResId res) { i.androidResourceByResId = res; return this; }
            public ImageResource build() { return i; }
        }
    }

    public static final class Resources {
        private String version = "";
        private final Map<String, ImageResource> images = new LinkedHashMap<>();
        Resources() {}
        public String getVersion() { return version; }
        /**
         * Returns a read-only view of the live map, so images added later through the same builder
         * appear in it.
         */
        public Map<String, ImageResource> getIdToImageMapping() { return Collections.unmodifiableMap(images); }

        public static final class Builder {
            private final Resources r = new Resources();
            public Builder setVersion(String version) { r.version = version; return this; }
            public Builder addIdToImageMapping(String id, ImageResource image) { r.images.put(id, image); return this; }
            public Resources build() { return r; }
        }
    }
}
