package com.evrovia.reticleremote.controllers;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovia.reticleremote.ActivityCallback;
import com.evrovia.reticleremote.R;

/**
 * This class holds necessary information and logic related to the Video Player
 * feature.
 * <strong>NOTE: </strong> This class is a <strong>singleton<strong> class. We
 * should avoid create instance which can cause memory leak.
 */
public class VideoPlayerController extends Controller {
	private static final int MEDIA_NAME 		= R.id.media_name;				
	private static final int MEDIA_ARTIST 		= R.id.media_artist;
	private static final int MEDIA_TIME_STAMP 	= R.id.media_time_stamp;
	private static final int REWIND 			= R.id.video_player_rewind;
	private static final int FFD 				= R.id.video_player_ffd;
	private static final int PLAY_BTN 			= R.id.video_player_play;
	private static final int SWITCH 			= R.id.video_switch_btn;
	
	// View
	private TextView	mFileName;
	
	private TextView	mArtist;
	
	private TextView	mTimeStamp;
	
	private ImageButton mRewind;
	
	private ImageButton mFFD;
	
	private ImageButton mPlay;
	
	private ImageView mSwitch;
	
	private boolean mIsPlaying 		= true;
	
	private String mArtistLabel		= "";
	
	private static VideoPlayerController mInstance = null;
	
	/**
	 * Status codes compared in updateMedia: PAUSE is PLAY plus 10 and STOP is PLAY plus 11; they
	 * must match the values the sender uses.
	 */
	public static final int PLAY 	= 0x00010019;
	
	public static final int PAUSE 	= PLAY + 10;
	
	public static final int STOP 	= PAUSE + 1;
	
	private VideoPlayerController() {
		// For singleton class, the constructor should not be "public" 
		// to avoid any instance initiation outside this class
	}
	
	public static VideoPlayerController getInstance() {
		if(mInstance == null) {
			mInstance = new VideoPlayerController();
		}
		
		return mInstance;
	}
	
	/**
	 * Update Media's information
	 * @param status
	 * @param fileName
	 * @param artist
	 * @param timeStamp
	 */
	public void updateMedia(int status, String fileName, String artist, String timeStamp) {
		// Views are null until init has run, so each update checks them first.
		if(mFileName != null) mFileName.setText(fileName);
		if(mTimeStamp != null) mTimeStamp.setText(timeStamp);
		if(mArtist != null) {
			
			// The literal "Unknown" leaves the previous artist text in place; a null artist throws
			// here when the view exists.
			if(!artist.equals("Unknown")) {
				this.mArtist.setText(artist);
			}
			
		}
		
		if(mPlay != null) {
			// The icon shows the next action: pause while playing, play while paused, and the playing
			// flag follows it. Other codes, such as STOP, leave both unchanged.
			if(status == PLAY) {
				mPlay.setImageResource(R.drawable.icon_pause);
				mIsPlaying = true;
			}
			else if(status == PAUSE) {
				mPlay.setImageResource(R.drawable.icon_play);
				mIsPlaying = false;
			} 
		}
		
	}
	
	@Override
	public void init(Activity activity, ActivityCallback callback) {

		// Unlike the other controllers, this does not call super.init, so it never sets mContext.
		this.mCallback = callback;
		
		mFileName = (TextView)activity.findViewById(MEDIA_NAME);
		mArtist = (TextView)activity.findViewById(MEDIA_ARTIST);
		mTimeStamp = (TextView)activity.findViewById(MEDIA_TIME_STAMP);
		
		mSwitch = (ImageView)activity.findViewById(SWITCH);
		if(mSwitch != null) {
			mSwitch.setOnLongClickListener(new View.OnLongClickListener() {
				
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so no regular click follows.
					if(mCallback != null) mCallback.switchFromController();
					return true;
				}
			});
		}
		
		mRewind = (ImageButton)activity.findViewById(REWIND);
		if(mRewind != null) {
			mRewind.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					String msg = "CMMD_VIDEOPLAYER_REWIND" + "\n";
					if(mCallback != null) mCallback.sendData(msg);
				}
			});
		}
		
		mFFD = (ImageButton)activity.findViewById(FFD);
		if(mFFD != null) {
			mFFD.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					String msg = "CMMD_VIDEOPLAYER_FAST_FORWARD" + "\n";
					if(mCallback != null) mCallback.sendData(msg);
				}
			});
		}
		
		mPlay = (ImageButton)activity.findViewById(PLAY_BTN);
		if(mPlay != null) {
			mPlay.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					String msg  = "CMMD_VIDEOPLAYER_PLAY" + "\n";
					if(mCallback != null) mCallback.sendData(msg);
					
					// The icon is toggled locally right after the command is sent, without waiting
					// for the remote player to confirm.
					if(mIsPlaying == true) {
						mIsPlaying = false;
						mPlay.setImageResource(R.drawable.icon_play);
					}
					else if(mIsPlaying == false) {
						mIsPlaying = true;
						mPlay.setImageResource(R.drawable.icon_pause);
					}
				}
			});
		}
	}
}
