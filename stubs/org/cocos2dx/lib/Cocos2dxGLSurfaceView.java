/*
 * Stand-in for cocos2d-x's Cocos2dxGLSurfaceView (the game's drawing surface). Not the engine: a
 * focusable view that draws nothing.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private static Cocos2dxGLSurfaceView mGLSurfaceView;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mGLSurfaceView = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return mGLSurfaceView;
    }

    public void setMultipleTouchEnabled(boolean multipleTouchEnabled) {
    }
}
