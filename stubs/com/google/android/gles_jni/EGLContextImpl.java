package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Device stand-in for an EGL context, for the Android host here (Robolectric), which has no
 * GPU: it holds the handle and has no GL.
 */
public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long context) {
        mEGLContext = context;
    }

    /**
     * Null here, where Android returns the context's GL object.
     */
    @Override
    public GL getGL() {
        return null;
    }
}
