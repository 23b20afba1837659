// Stand-in for androidx.wear.protolayout (not served by any registry): builders keep what they are given.
package androidx.wear.protolayout;

public final class StateBuilders {
    private StateBuilders() {}

    public static final class State {
        private String lastClickableId = "";
        State() {}
        public String getLastClickableId() { return lastClickableId; }

        public static final class Builder {
            private final State s = new State();
            /** The renderer sets this in the real library; here the host (a test) does. */
            public Builder setLastClickableId(String id) { s.lastClickableId = id; return this; }
            public State build() { return s; }
        }
    }
}
