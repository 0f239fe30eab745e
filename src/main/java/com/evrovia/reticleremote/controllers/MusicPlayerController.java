/*
 * Binds the music player screen: track text, play/pause, previous, next and a switch view. Button
 * taps send CMMD_MUSICPLAYER_* commands through the callback, while updateMedia applies the state
 * reported back. The play icon therefore flips locally at once and is later corrected by the
 * reported state. A long press on the switch view asks the callback to switch away from this
 * controller. One instance is shared through getInstance.
 */
package com.evrovia.reticleremote.controllers;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovia.reticleremote.ActivityCallback;
import com.evrovia.reticleremote.R;

/**
 * This class is used for Music Player buttons
 */
public class MusicPlayerController extends Controller{
	private static MusicPlayerController mInstance;
	private TextView mFileName;
	private TextView mArtist;
	private TextView mAlbum;
	private ImageButton mPlay;
	private ImageButton mPrevious;
	private ImageButton mNext;
	private ImageView mSwitch;
	/**
	 * Starts true, so the first tap on play shows the play icon; while playing, the button shows
	 * the pause icon.
	 */
	private boolean mIsPlaying = true;

	private static final int MEDIA_NAME = R.id.music_media_name;
	private static final int MEDIA_ARTIST = R.id.music_media_artist;
	private static final int MEDIA_ALBUM = R.id.music_media_album;
	private static final int PREVIOUS = R.id.music_player_previous;
	private static final int PLAY = R.id.music_player_play;
	private static final int NEXT = R.id.music_player_next;
	private static final int SWITCH = R.id.music_switch_btn;
	
	/**
	 * Compared with the state passed to updateMedia, where STOP matches neither branch.
	 */
	public static final int PLAY_MUSIC = 0x00010020;
	public static final int STOP = 0x00010024;
	public static final int PAUSE = 0x00010023;
	
	public static MusicPlayerController getInstance() {
		if (mInstance == null) {
			mInstance = new MusicPlayerController();
		}
		return mInstance;
	}

	private MusicPlayerController() {
	}
	
	/**
	 * Null arguments leave the current text unchanged, and an artist of "Unknown" is not shown.
	 * Any other state keeps the current icon. The playing flag follows the icon.
	 */
	public void updateMedia(int state, String fileName, String artist, String album) {
		if(mFileName != null && fileName != null) {
			mFileName.setText(fileName);
		}
		if(mArtist != null && artist != null && !artist.equals("Unknown")) {
			mArtist.setText(artist);
		}
		if(mAlbum != null && album != null) {
			mAlbum.setText(album);
		}
		// Before init mPlay is null, so the state is ignored and mIsPlaying is not updated either.
		if(mPlay != null){
			if(state == PLAY_MUSIC) {
				mPlay.setImageResource(R.drawable.icon_pause);
				mIsPlaying = true;
			}else if(state == PAUSE) {
				mPlay.setImageResource(R.drawable.icon_play);
				mIsPlaying = false;
			}
		}
	}

	@Override
	public void init(Activity activity, ActivityCallback callBack) {
		// Sets the callback directly instead of through super.init, so this controller never
		// assigns mContext.
		mCallback = callBack;
		mFileName = (TextView)activity.findViewById(MEDIA_NAME);
		mArtist = (TextView)activity.findViewById(MEDIA_ARTIST);
		mAlbum = (TextView)activity.findViewById(MEDIA_ALBUM);

		mSwitch = (ImageView)activity.findViewById(SWITCH);
		
		if(mSwitch != null) {
			mSwitch.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if(mCallback != null) {
						mCallback.switchFromController();
					}
					// Returning true consumes the long press, so no click is dispatched after it.
					return true;
				}
			});
		}
		

		mPrevious = (ImageButton)activity.findViewById(PREVIOUS);
		if(mPrevious != null) {
			mPrevious.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					String message = "CMMD_MUSICPLAYER_PREVIOUS" + "\n";
					if (mCallback != null) {
						mCallback.sendData(message);
					}
				}  
			});
		}

		mNext = (ImageButton)activity.findViewById(NEXT);
		if(mNext != null) {
			mNext.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					String message = "CMMD_MUSICPLAYER_NEXT" + "\n";
					if (mCallback != null) {
						mCallback.sendData(message);
					}
				}  
			});
		}

		mPlay = (ImageButton)activity.findViewById(PLAY);
		if(mPlay != null) {
			mPlay.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {  
					String message = "CMMD_MUSICPLAYER_PLAY" + "\n";
					if (mCallback != null) {
						mCallback.sendData(message);
					}
					// The icon and flag flip even when no callback is set and nothing was sent.
					if(mIsPlaying){
						mIsPlaying = false;
						mPlay.setImageResource(R.drawable.icon_play);
					}else{
						mIsPlaying = true;
						mPlay.setImageResource(R.drawable.icon_pause);
					}
				}  
			});
		}
	}
}
