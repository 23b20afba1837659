// Stand-in for androidx.wear.tiles (not served by any registry): builders keep what they are given.
package androidx.wear.tiles;

import androidx.wear.protolayout.StateBuilders.State;

public final class RequestBuilders {
    private RequestBuilders() {}

    public static final class TileRequest {
        private State currentState = new State.Builder().build();
        TileRequest() {}
        public State getCurrentState() { return currentState; }

        public static final class Builder {
            private final TileRequest r = new TileRequest();
            public Builder setCurrentState(State state) { r.currentState = state; return this; }
            /**
             * build returns the builder's one instance, which later setters change; the library
             * returns a new immutable object.
             */
            public TileRequest build() { return r; }
        }
    }

    public static final class ResourcesRequest {
        private String version = "";
        ResourcesRequest() {}
        public String getVersion() { return version; }

        public static final class Builder {
            private final ResourcesRequest r = new ResourcesRequest();
            public Builder setVersion(String version) { r.version = version; return this; }
            public ResourcesRequest build() { return r; }
        }
    }
}
