/*
 * Runs the render loop on its own thread and passes touches to the game through static GameBoard
 * fields. Each pass first applies a screen change or game start requested through MainActivity
 * flags. Then, if the surface is valid, it updates and draws either the current game or the
 * current menu screen, as GameLayout.gameShowing selects. startThread must come before stopThread,
 * which clears running and waits for the loop to exit.
 */
package com.game.bubbleshoot;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameSurfaceView extends SurfaceView implements Runnable {
	
	final MainActivity activity;
	Thread thread = null;						//thread for running main loop
	/**
	 * Volatile so that the loop thread sees the false written by stopThread.
	 */
	volatile boolean running = false;			//used for stopping and starting the thread
	SurfaceHolder holder;

	public GameSurfaceView(final MainActivity activity, final Context context) {
		super(context);
		this.activity = activity;
		holder = getHolder();
	}

	public void startThread()
	{
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	public void stopThread()
	{
		running = false;
		try{
			// Blocks the caller until run finishes its current pass and returns.
			thread.join();
		}catch(Exception e){
			//the loop has already been told to stop
		}
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event){
		final int eventX = (int)event.getX();
		final int eventY = (int)event.getY();
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			
			GameBoard.touchX = eventX;
			GameBoard.touchY = eventY;
			GameBoard.touchDown = true;
			GameBoard.touchPending = true;
			break;
		case MotionEvent.ACTION_UP:
			GameBoard.touchUp = true;
			GameBoard.touchDown = false;
			GameBoard.touchPending = true;
			break;
		case MotionEvent.ACTION_MOVE:
			GameBoard.touchX = eventX;
			GameBoard.touchY = eventY;
			GameBoard.touchDown = false;
			GameBoard.touchPending = true;
			break;
		default:
			break;
		}
		// Any touch while a menu is shown makes that screen visible again.
		if(GameLayout.gameShowing == false && activity.currentScreen != null) activity.currentScreen.setVisible(true);
		return true;
	}

	@Override
	public void run()
	{
		GameLayout.lastFrameNanos = System.nanoTime();
		while(running){
			if(MainActivity.screenPending){
				// screenPending is cleared before showScreen runs, whereas gamePending is cleared
				// only after startGame returns.
				MainActivity.screenPending = false;
				activity.showScreen(activity.nextScreen);
			}
			
			if(MainActivity.gamePending){
				activity.startGame(MainActivity.pendingMode);
				MainActivity.gamePending = false;
			}
			
			if(holder.getSurface().isValid()){
				// gameShowing selects between drawing the game scene and the current menu screen.
				if(GameLayout.gameShowing){
					if(MainActivity.currentGame != null){
						MainActivity.currentGame.onFrame();
						// onFrame advances the game before the canvas is locked, so the lock is
						// held only while drawing.
						Canvas canvas = holder.lockCanvas();
						MainActivity.currentGame.drawScene(canvas);
						holder.unlockCanvasAndPost(canvas);
					}
				}
				else{
					if(activity.currentScreen != null){
						activity.currentScreen.update();
						Canvas canvas = holder.lockCanvas();
						activity.currentScreen.draw(canvas);
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}
}
