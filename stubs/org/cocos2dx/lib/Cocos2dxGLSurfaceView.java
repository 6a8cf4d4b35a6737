// Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView: a plain GLSurfaceView with no
// renderer, since the engine's renderer is not part of this project.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(final Context context) {
		super(context);
	}
}
