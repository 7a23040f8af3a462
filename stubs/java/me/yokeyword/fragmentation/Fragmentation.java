// Stand-in for Fragmentation (me.yokeyword.fragmentation), which no registry serves:
// global settings installed once from Application.onCreate through builder().
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.helper.ExceptionHandler;

public final class Fragmentation {
    /** Stack-view modes (the debug stack viewer is not provided; the mode is only stored). */
    public static final int NONE = 0;
    public static final int SHAKE = 1;
    public static final int BUBBLE = 2;

    private static volatile Fragmentation instance;

    private final boolean debug;
    private final int mode;
    private final ExceptionHandler handler;

    private Fragmentation(FragmentationBuilder b) {
        debug = b.debug;
        mode = b.mode;
        handler = b.handler;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    /** The installed settings, or defaults (NONE, no debug, no handler) when install() was never called. */
    public static Fragmentation getDefault() {
        Fragmentation f = instance;
        return f != null ? f : new FragmentationBuilder().build();
    }

    public boolean isDebug() { return debug; }
    public int getMode() { return mode; }
    public ExceptionHandler getHandler() { return handler; }

    /** Hands an exception caught in a transaction to the installed handler; rethrows when there is none. */
    static void handle(RuntimeException e) {
        ExceptionHandler h = getDefault().handler;
        if (h == null) throw e;
        h.onException(e);
    }

    public static class FragmentationBuilder {
        private boolean debug;
        private int mode = NONE;
        private ExceptionHandler handler;

        public FragmentationBuilder stackViewMode(int mode) { this.mode = mode; return this; }
        public FragmentationBuilder debug(boolean debug) { this.debug = debug; return this; }
        public FragmentationBuilder handleException(ExceptionHandler handler) { this.handler = handler; return this; }

        private Fragmentation build() { return new Fragmentation(this); }

        /** Makes these settings the global ones and returns them. */
        public Fragmentation install() {
            Fragmentation f = build();
            instance = f;
            return f;
        }
    }
}
