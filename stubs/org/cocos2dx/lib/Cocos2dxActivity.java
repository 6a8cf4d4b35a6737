// Stand-in for the cocos2d-x engine's Cocos2dxActivity: the engine itself (renderer, GL thread,
// native library) is not part of this project. It keeps only what the game's activity calls.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {

	private static Cocos2dxActivity sContext = null;

	protected FrameLayout mFrameLayout = null;

	private Cocos2dxGLSurfaceView mGLSurfaceView = null;

	// The main looper stands in for the engine's GL thread.
	private final Handler mGLThreadHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;

		mFrameLayout = new FrameLayout(this);
		mGLSurfaceView = onCreateView();
		mFrameLayout.addView(mGLSurfaceView);
		setContentView(mFrameLayout);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public Cocos2dxGLSurfaceView getGLSurfaceView() {
		return mGLSurfaceView;
	}

	public static Context getContext() {
		return sContext;
	}

	public void runOnGLThread(final Runnable pRunnable) {
		mGLThreadHandler.post(pRunnable);
	}
}
