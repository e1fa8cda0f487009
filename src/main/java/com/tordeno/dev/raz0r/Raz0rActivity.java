/*
 * Hosts a native game engine in a full-screen Android activity and bridges it to the OpenFeint
 * social service. onCreate runs initEngine, which loads the native library named by libraryName,
 * builds the SoundManager and shows a lazily created GameSurfaceView; key, touch, focus,
 * low-memory and destroy callbacks are then forwarded to the native methods declared at the end.
 * The openF_ methods each return early until openF_initialize's UI-thread setup has set
 * initialized, and they share the static achievementList and leaderboardList caches that the login
 * callback fills. Results of asynchronous OpenFeint calls flow back into native code through the
 * raz0r_OpenFeint_ callbacks.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.openfeint.api.Notification;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Raz0rActivity extends Activity {
	private static final String RAZ0R_LOG_TAG = "raz0r";
	
	/**
	 * active is true while the window has focus after creation; onTouchEvent drops touches while
	 * it is false, and onWindowFocusChanged toggles it.
	 */
	private boolean			active;
	/**
	 * created becomes true only after initEngine has finished, so onKeyDown gives keys the default
	 * handling before that.
	 */
	private boolean			created;
	private SoundManager	soundManager;
	protected boolean		sdkReady;
	protected GameSurfaceView	gameView; 
	/**
	 * libraryName must hold the native library name before onCreate runs, because initEngine
	 * passes it to System.loadLibrary.
	 */
	protected String 	libraryName;

	protected String stringSlots[];
	
	public Raz0rActivity() {
		active = false;
		created = false;
		soundManager = null;
		sdkReady = false;
		gameView = null;
		libraryName = null;
		stringSlots = new String[8];
		
		gameName = null;
		displayName = null;
		productKey = null;
		productSecret = null;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature is requested and the window flags are set before super.onCreate and
        // before initEngine calls setContentView, because Android rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
							 WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		super.onCreate(savedInstanceState);
		// created is set only after this call, so onKeyDown forwards keys only once the native
		// library is loaded and the view is shown.
		initEngine();
		active = true;
		created = true;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The player is released and dropped before gameDestroy tears down the native engine.
    	soundManager.release();
    	soundManager = null;
    	gameDestroy();
    }

	@Override
	protected void onPause () {
		super.onPause();
	}

	@Override
	protected void onResume () {
		super.onResume();
	}    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only MENU and BACK are forwarded to the engine and reported as consumed, so BACK does
    	// not close the activity once it is created; all other keys, and every key before
    	// creation, get the default handling.
    	if (!created) 
    		return super.onKeyDown(keyCode, event);
    	
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_MENU:
    		gameSetHWButtonEvent(KeyEvent.KEYCODE_MENU);
    		break;

    	case KeyEvent.KEYCODE_BACK:
    		gameSetHWButtonEvent(KeyEvent.KEYCODE_BACK);
    		break;
    	default:
    		return super.onKeyDown(keyCode, event);
    	}
    	return true;
    }
    
    @Override
    public void onLowMemory() {
    	gameOnLowMemory();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean	 retVal = false;
    	
    	// Touches are handled only while a view exists and the window is active; otherwise false
    	// lets the event go to the default handling.
    	if ((gameView != null) && active) {    		
    		// Each pointer in the event is reported separately, so a MOVE with two fingers down
    		// gives two gameSetTouchEvent calls, each with that pointer's id and coordinates.
    		int nEvents = event.getPointerCount();
     		for (int i=0; i<nEvents; i++) {
    		
	    		int x = (int)event.getX(i);
		    	int y = (int)event.getY(i);
		    	int action = event.getAction();
		    	int id = event.getPointerId(i);
		    	 
		    	// The masked action picks the case, but UP, CANCEL, DOWN and MOVE pass the full
		    	// action value through to native code. Any other action, such as POINTER_DOWN, is
		    	// not forwarded.
		    	switch (action & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_DOWN:gameSetTouchEvent(id, action, x, y);
												break;
					case MotionEvent.ACTION_MOVE:gameSetTouchEvent(id, action, x, y);
												break;
					case MotionEvent.ACTION_POINTER_UP:
		        				// For POINTER_UP the id comes from the pointer index packed in the
		        				// action bits, shifted down by ACTION_POINTER_ID_SHIFT, and the
		        				// plain POINTER_UP constant is sent; control then falls through to
		        				// the default break.
		        				id = event.getPointerId((action & MotionEvent.ACTION_POINTER_ID_MASK)>>MotionEvent.ACTION_POINTER_ID_SHIFT);
		        				gameSetTouchEvent(id, MotionEvent.ACTION_POINTER_UP, x, y);
			        default: break;
		    	}
     		}
    		// The event counts as handled whenever the view exists and is active, even if no case
    		// matched.
    		retVal = true;
    	}
    	return retVal;
    }
    
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
    	// Regaining focus restarts music that was paused on focus loss and resumes the surface;
    	// losing focus frees the player but keeps its position, pauses the view and tells the
    	// engine it is paused.
    	if (hasFocus) {
			active = true;
			soundManager.replayIfPaused();
			if (gameView != null) gameView.onResume();

		}
		else {        		   			
			active = false;
			// releaseStream frees the MediaPlayer but records the position as paused when the
			// stream was playing, which is what replayIfPaused resumes from.
			soundManager.releaseStream();
			if (gameView != null) gameView.onPause();
			gamePaused();
		}

    }
    
    protected void initEngine() {
    	ApplicationInfo appInfo = this.getApplication().getApplicationInfo(); 
    	Log.v(RAZ0R_LOG_TAG,"Appdir = "+ appInfo.dataDir);
    	Log.v(RAZ0R_LOG_TAG,"PkgName "+ appInfo.packageName);
    	Log.v(RAZ0R_LOG_TAG,"PkgAssetDir "+ getPackageResourcePath());
    	
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	Log.v(RAZ0R_LOG_TAG,"Width: "+metrics.widthPixels+", Height: "+metrics.heightPixels);
    	    	
    	// A failed load is logged and start-up continues; the native methods declared below need
    	// this library to be loaded.
    	try {
    	      System.loadLibrary(libraryName);
	    }
	    catch (Exception e) {
	    	Log.e(RAZ0R_LOG_TAG,"Error Loading lib provided");
	    }

    	soundManager = new SoundManager(this);
    	showGameView();
    }
    
    /**
     * The view is created on first use and then reused, so showGameView and the gameView field
     * refer to the same instance.
     */
    protected final GameSurfaceView getGameView() {
        if (gameView == null)
        	gameView = new GameSurfaceView(this);
    	return gameView;
    }
    protected void showGameView() {
    		setContentView(this.getGameView());	
    }
	//------------------
    // OpenFeint defines & member variables
    enum DashboardTarget {
        Dashboard_RootView,
        Dashboard_AchievementsView,
        Dashboard_LeaderboardsView
    };
    
    /**
     * Static caches that stay null until openF_initialize's UI runnable runs, which is why every
     * openF_ method checks initialized first; the login callbacks append to them.
     */
    private static List achievementList = null;
    private static List leaderboardList = null;
    /**
     * When true, the notification delegate may hide achievement success notices; see
     * canShowNotification below.
     */
    protected boolean notificationsEnabled = true;

	protected String gameName;
	protected String displayName;
	protected String productKey;
	protected String productSecret;
	
	/**
	 * Set only at the end of the UI-thread runnable in openF_initialize, after the lists,
	 * OpenFeint and the notification delegate are set up.
	 */
	private boolean initialized = false;
	    
	/**
	 * Returns progress for the named achievement, matched ignoring case. The result is 100 when it
	 * is unlocked, otherwise its percentComplete. It is 0 before initialization or when no name
	 * matches.
	 */
	protected float 
	openF_AchievementAwarded( String achievementName ) 
	{
		if(!initialized)
			return 0.0f;
		
		// The first resource ID equal to the name, ignoring case, decides the result; the list is
		// still empty until the achievement listing has arrived after login.
		for( Iterator iter = achievementList.iterator(); iter.hasNext(); ) 
		{ 
			Achievement achievementMatch = (Achievement)iter.next(); 
			if( achievementName.equalsIgnoreCase(achievementMatch.resourceID()) ) 
			{
				return achievementMatch.isUnlocked ? 100.0f : achievementMatch.percentComplete;
			} 
		} 
		
		return 0.0f;
	}

	protected void 
	openF_AwardAchievement( final String achievementName, final float percentComplete ) 
	{
		if(!initialized) return;
			
		// The search and update run on the UI thread, so the caller returns before the update is
		// made.
		runOnUiThread( 
			new Runnable() { 
			
				public final void run() 
				{
					Achievement achievement = null;
					// The whole list is scanned and the last case-insensitive match is kept; with
					// no match, a new Achievement for the name is used, and it is not added to
					// achievementList.
					for( Iterator iter = achievementList.iterator(); iter.hasNext(); ) 
					{
						Achievement achievementMatch = (Achievement)iter.next();
						achievement = achievementName.equalsIgnoreCase(achievementMatch.resourceID()) ? achievementMatch : achievement;
					}
					
					if (achievement == null)
					{
						achievement = new Achievement(achievementName);
					}
			
					// Progress is sent only while it is not unlocked and the new value is not below
					// percentComplete. With percentComplete at 50, a value of 40 is skipped, while
					// 50 and 75 are sent.
					if( !achievement.isUnlocked && !(percentComplete < achievement.percentComplete) )
					{						
						achievement.updateProgression( 
							percentComplete, 
							new Achievement.UpdateProgressionCB() 
							{ 
								// Success needs no action here; only failures are shown to the
								// user, as a short toast.
								public final void onSuccess( boolean completed) 
								{
					            }
								
								public final void onFailure( String exceptionMessage ) 
								{
									Toast.makeText(Raz0rActivity.this, "Error (" + exceptionMessage + ") updating achievement.", Toast.LENGTH_SHORT).show();
								}
							} );
					}
				} 
			} );
	}

	/**
	 * Fetches scores for the named board and reports to native code under lbEntryGUID. Failure
	 * sends state 5. Success sends state 3 with the scores, or null when the list is empty. An
	 * unknown name is appended to leaderboardList. Before initialization it does nothing.
	 */
	protected void 
	openF_GetLeaderboardDetails( final String leaderboardName, final int lbEntryGUID )
	{
		if(!initialized) return;

		Leaderboard lbMatch = null;		

		// As in openF_SubmitScoreToLeaderboard, the whole list is scanned and the last
		// case-insensitive match wins.
		for( Iterator iter = leaderboardList.iterator(); iter.hasNext(); ) 
		{ 
			Leaderboard leaderboard = (Leaderboard)iter.next(); 
			lbMatch = leaderboardName.equalsIgnoreCase(leaderboard.resourceID()) ? leaderboard : lbMatch;
		}
		if (lbMatch == null)
		{
			lbMatch = new Leaderboard(leaderboardName);
			leaderboardList.add(lbMatch);
		}

		Leaderboard.GetScoresCB cb = new Leaderboard.GetScoresCB() 
		{
			public final void onFailure( String exceptionMessage ) 
			{
				raz0r_OpenFeint_LeaderboardResult(lbEntryGUID, 5, null);
			}

			public final void onSuccess( List scoreList) 
			{
				Score[] scores = null;
				if (scoreList != null && scoreList.size() > 0)
				{
					scores = (Score[])scoreList.toArray(new Score[scoreList.size()]);
				}
				raz0r_OpenFeint_LeaderboardResult(lbEntryGUID, 3, scores);
			}
		};
		final Leaderboard lb = lbMatch;
		Leaderboard.GetUserScoreCB cb2 = new Leaderboard.GetUserScoreCB() { public final void onSuccess( Score score ) { lb.localUserScore = score; } };
		// Scores are fetched asynchronously; the result reaches native code only through cb.
		lbMatch.getScores(cb);
	}
	
	protected void 
	openF_OpenDashboard( int dashboardView ) 
	{
		if(!initialized) return;

		// dashboardView indexes DashboardTarget in declaration order, so 0 is the root, 1
		// achievements and 2 leaderboards; any other value throws here before anything is posted.
		final DashboardTarget target = DashboardTarget.values()[dashboardView];
			
		runOnUiThread( 
			new Runnable() 
			{ 
				public final void run()
				{ 
					// Dashboard_RootView falls to the default case and opens the main dashboard.
					switch (target)
					{
					case Dashboard_AchievementsView:
						Dashboard.openAchievements();
						break;
					case Dashboard_LeaderboardsView:
						Dashboard.openLeaderboards();
						break;
					default:
						Dashboard.open();
						break;
					}
				}  
			} );	
	}

	/**
	 * Submits to the named board, creating and caching a Leaderboard for an unknown name. The
	 * result reaches native code later as true or false, tagged with lbEntryGUID. Before
	 * initialization it does nothing.
	 */
	protected void 
	openF_SubmitScoreToLeaderboard( final String leaderboardName, final int score, final int lbEntryGUID  )
	{
		if(!initialized) return;

		Leaderboard lbMatch = null;

		for( Iterator iter = leaderboardList.iterator(); iter.hasNext(); ) 
		{ 
			Leaderboard leaderboard = (Leaderboard)iter.next(); 
			lbMatch = leaderboardName.equalsIgnoreCase(leaderboard.resourceID()) ? leaderboard : lbMatch;
		}

		if (lbMatch == null)
		{
			lbMatch = new Leaderboard(leaderboardName);
			leaderboardList.add(lbMatch);
		}

		// The int score is wrapped in a Score and submitted asynchronously; both outcomes reach
		// native code through cb.
		Score scoreOF = new Score(score);
	
        Score.SubmitToCB cb = new Score.SubmitToCB() 
        { 
        	public final void onFailure( String exceptionMessage ) 
        	{
        		raz0r_OpenFeint_ScoreSubmission(lbEntryGUID, false);
        	}

        	public final void onSuccess( boolean newHighScore ) 
        	{ 
        		raz0r_OpenFeint_ScoreSubmission(lbEntryGUID, true);
        	}
        };
        
        scoreOF.submitTo( lbMatch, cb );
	}

	
	protected boolean 
	openF_UserLoggedIn() 
	{
		boolean loggedIn = false;
		if (initialized)
		{
			try
			{
				// Any exception from OpenFeint is swallowed, so callers see false rather than a
				// failure.
				loggedIn = OpenFeint.isUserLoggedIn();
			}
			catch (Exception e)
			{
				// treated as not logged in
			}
		}
		return loggedIn;
	}
	
	protected boolean 
	openF_initialize() 
	{
		// All four settings must be set first, otherwise false is returned and nothing is
		// scheduled. A true result means setup was queued on the UI thread, not that it has
		// finished, so initialized may still be false right after.
		if( gameName == null || displayName == null || productSecret == null || productKey == null )
			return false;
		
		runOnUiThread( 
			new Runnable() 
			{
				public final void run()
				{ 
					// Once setup has finished, later calls do nothing, leaving the lists and
					// delegates as they are.
					if (!initialized)
					{
						// Fresh empty lists are made before OpenFeint.initialize, so the login
						// callbacks and the openF_ methods always have lists to read and append
						// to.
						achievementList = new ArrayList();
						leaderboardList = new ArrayList();
					
						Map options = new HashMap();
						options.put("SettingCloudStorageCompressionStrategy", "CloudStorageCompressionStrategyDefault");
						options.put("RequestedOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					
						OpenFeintSettings settings = new OpenFeintSettings(gameName, productKey, productSecret, displayName, options);
						OpenFeint.initialize(
							Raz0rActivity.this, 
							settings, 
							new OpenFeintDelegate() 
							{ 
							public final void  userLoggedIn( CurrentUser user ) 
							{
								// On login the user's name and ID go to native code, then the
								// leaderboard and achievement lists are requested; their callbacks
								// append the entries to the static caches.
								raz0r_OpenFeint_UserLoggedIn(user.name, user.userID());
							
								// grab any and all leaderboards.
								Leaderboard.ListCB lbcb = new Leaderboard.ListCB() 
								{	
									public final void onSuccess( List leaderboards) 
									{
										for(Iterator iter = leaderboards.iterator(); iter.hasNext(); ) 
											leaderboardList.add(iter.next());
									}										
								};
								// Only onSuccess is overridden here; if listing fails,
								// leaderboardList holds just the entries added by the openF_
								// leaderboard methods.
								Leaderboard.list(lbcb);
							
								// Grab a list of the achievements
								Achievement.ListCB acb = new Achievement.ListCB() 
								{
									public final void onSuccess( List achievements) 
									{
										// raz0r_OpenFeint_AchievementsLoaded is called after the
										// entries are added, within this same callback.
										for(Iterator iter = achievements.iterator(); iter.hasNext(); ) 
											achievementList.add(iter.next());
										raz0r_OpenFeint_AchievementsLoaded();
									}
								};
								Achievement.list(acb);
							} } );
							Notification.setDelegate( 
								new Notification.Delegate() 
								{
									// Hides a successful-achievement notification when any
									// Achievement in its user data is unlocked, but only while
									// notificationsEnabled is true. All other notifications are
									// shown.
									public final boolean canShowNotification( Notification notification) 
									{
										if (  (notification.getCategory() == Notification.Category.Achievement)
											&&(notification.getType() == Notification.Type.Success)
											&& notificationsEnabled )
										{
											// Each user-data value is cast to Achievement, and the
											// first unlocked one suppresses the notice.
											for (Iterator iter = notification.getUserData().entrySet().iterator(); iter.hasNext(); )
											{
												Achievement achievement = (Achievement)((Map.Entry)iter.next()).getValue();
												if (achievement != null && achievement.isUnlocked ) 
												{
													return false;
												}
											}                       
										}
										return true;
									}
								}
							);
							initialized = true;
						}
				} // -- run
			});  // -- runOnUIThread
		return true;
	} 
    //--------------------
    
    // JNI functions implemented in the native library
    protected final native void  gameDestroy();
    protected final native void  gameOnLowMemory();	
    protected final native int   gameStart( boolean freshstart, int width, int height);
    protected final native boolean gameProcess();
    protected final native void  gameSetHWButtonEvent( int eventType );
    protected final native void  gameSetTouchEvent( int pointerId, int eventType, int x, int y);
    protected final native void  gamePaused();
    
    protected final native void  gameSetGfxContextLost();
    protected final native void  gameSetGfxContextRestored();
    
	/**
	 * Callbacks into native code for OpenFeint results; the int tags are the lbEntryGUID values
	 * given to the openF_ leaderboard methods, so native code can match each reply to its request.
	 */
	protected final native void  	raz0r_OpenFeint_LeaderboardResult( int lbEntryGUID, int state, Score[] scoreList);
	protected final native void  	raz0r_OpenFeint_AchievementsLoaded();
	protected final native void  	raz0r_OpenFeint_UserLoggedIn(String userName, String userID);
    /**
     * The flag sent is true on any successful submission, not only on a new high score, since
     * onSuccess ignores newHighScore.
     */
    protected final native void  	raz0r_OpenFeint_ScoreSubmission(int guid, boolean newHighScore);
}
