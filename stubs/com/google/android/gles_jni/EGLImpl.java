package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Device stand-in for the GPU's EGL, which the Android host here (Robolectric) does not have: a
 * display without any configuration, so callers keep their own defaults. Nothing is drawn.
 */
public class EGLImpl implements EGL10 {
    /**
     * Reports zero configurations and returns true, whatever is asked, and leaves configs
     * untouched; real EGL writes the number of matching configs and fills the array.
     */
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        if (numConfig != null) {
            numConfig[0] = 0;
        }
        return true;
    }

    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    /**
     * Returns EGL_NO_DISPLAY for any argument, where real EGL gives a usable display. The create
     * methods below likewise return only EGL_NO_CONTEXT or EGL_NO_SURFACE.
     */
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return EGL_NO_DISPLAY;
    }

    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglGetConfigs(display, configs, configSize, numConfig);
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        return false;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return false;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        return EGL_NO_CONTEXT;
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        return EGL_NO_SURFACE;
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        return EGL_NO_SURFACE;
    }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        return EGL_NO_SURFACE;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return false;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return false;
    }

    public EGLContext eglGetCurrentContext() {
        return EGL_NO_CONTEXT;
    }

    public EGLDisplay eglGetCurrentDisplay() {
        return EGL_NO_DISPLAY;
    }

    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return EGL_NO_SURFACE;
    }

    public int eglGetError() {
        return EGL_SUCCESS;
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return false;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return false;
    }

    public String eglQueryString(EGLDisplay display, int name) {
        return null;
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return false;
    }

    public boolean eglReleaseThread() {
        return true;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return false;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
