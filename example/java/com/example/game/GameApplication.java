package com.example.game;

import android.app.Application;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

/** The example game's Application: the SDK is set up in onCreate, as a game does. */
public class GameApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any Activity, so the SDK is set up before GameActivity
		// calls setActivity.
		Matrix.initInApplication(this);
	}
}
