/*
 * Drives a RecyclerView list in which each item is shown either as a ringtone row or as a native
 * ad row, depending on the item's state value. Playback state lives in MainActivity's static
 * fields: the shared MediaPlayer, the playing list position and the title of the ringtone being
 * played. Tapping an unlocked row loads that row's asset into the shared player, starts it and
 * records its position. Each rebind then shows the stop icon on that row and points the single
 * progress updater at its bar. When a melody completes, or settings are opened, onMelodyComplete
 * finds the visible row by title, resets its bar and icon, stops the player and cancels pending
 * progress updates.
 */
package com.lorveto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

public class CustomListAdapter extends RecyclerView.Adapter<CustomListAdapter.ItemHolder>
{
	Activity activity;
	/**
	 * One list backs both row kinds. An item whose state is neither LOCKED nor UNLOCKED becomes an
	 * ad row, and its nativeAdIndexInOriginalList selects the ad.
	 */
	ArrayList<RingtoneItem> listOfRingtones;

    /**
     * Indexed through each ad item's nativeAdIndexInOriginalList, not through its list position.
     */
    ArrayList<CMSAd> listOfNativeAds;

	LayoutInflater mInflater;
	
	DisplayImageOptions options;
	/**
	 * Kept so getViewBySongTitle can scan the currently attached children.
	 */
	RecyclerView recyclerView;
	/**
	 * Each bound unlocked holder is added at most once, because of the contains check in
	 * onBindViewHolder.
	 */
	ArrayList<RingtoneHolder> listOfRingtoneHolders;

    /**
     * A single instance is shared by all rows, so it drives at most one progress bar at a time.
     */
    private class PlaybackUpdater implements Runnable
    {
        /**
         * Set when the playing row is bound. Cleared by stopPlayback, or when the holder owning
         * this bar is rebound to another position.
         */
        public ProgressBar mBarToUpdate = null;
        @Override
        public void run()
        {
            if (MainActivity.mPlayingPosition != MainActivity.NOT_PLAYING && mBarToUpdate != null && MainActivity.mMediaPlayer != null)
            {
                 // Multiplying before dividing keeps integer precision. For example, 1500 ms
                 // played of 6000 ms gives 100*1500/6000 = 25, whereas dividing first would give 0
                 // until the end.
                 mBarToUpdate.setProgress(100 * MainActivity.mMediaPlayer.getCurrentPosition() / MainActivity.mMediaPlayer.getDuration());
                // This reposts itself every 100 ms. The loop ends only when mPlayingPosition is
                // NOT_PLAYING or the bar has been detached, which stopPlayback does.
                mHandler.postDelayed(this, 100);
            }
        }

    }

    //констрактор за адаптер
    public CustomListAdapter(Activity context, RecyclerView recyclerView, ArrayList<RingtoneItem> listOfRingtones, ArrayList<CMSAd> listOfNativeAds)
	{
		super();
		//копираме активити контекста во лок промемлива за да може да се користи во целата класа
		activity = context;
		this.listOfRingtones = listOfRingtones;
		this.listOfNativeAds = listOfNativeAds;

		this.recyclerView = recyclerView;

		//подигаме кастом лејаут
		mInflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		
		// Used only for ad icons: the launcher icon is shown while loading, for an empty URI and
		// on failure, and results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_launcher)
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_launcher)
					.cacheInMemory(true)
					.cacheOnDisk(true).build();
		
		listOfRingtoneHolders = new ArrayList<RingtoneHolder>();
	}

    /**
     * Field initializers run before the constructor body, so the Handler is bound to the looper of
     * the thread that builds the adapter.
     */
    Handler mHandler = new Handler();
    PlaybackUpdater mProgressUpdater = new PlaybackUpdater();
    /**
     * Loads the item at the given position into the shared player and prepares it synchronously,
     * creating the player on first use. On IOException the playing state is reset through
     * stopPlayback(null).
     */
    public void prepareMelody(int which) {
        if (MainActivity.mMediaPlayer != null) {
            // We want to reuse the MediaPlayer instance for another melody. Calling reset()
            // sets the instance to the uninitialized state.
            MainActivity.mMediaPlayer.reset();
            //TODO: Set on error listener here
            try {
                // AssetManager.openFd works only on uncompressed assets. The descriptor covers the
                // whole package file, so the offset and length passed below select the ringtone's
                // bytes.
                AssetFileDescriptor afd = activity.getAssets().openFd(listOfRingtones.get(which).resource);
                MainActivity.mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                MainActivity.mMediaPlayer.prepare();
                MainActivity.mMediaPlayer.setLooping(false);
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
                stopPlayback(null);
            }
        } else {
            // First call: no shared player exists yet, so one is created and stored in
            // MainActivity for every later call.
            MainActivity.mMediaPlayer = new MediaPlayer();
            MainActivity.mMediaPlayer.reset();
            try {
                AssetFileDescriptor afd = activity.getAssets().openFd(listOfRingtones.get(which).resource);
                MainActivity.mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                MainActivity.mMediaPlayer.prepare();
                MainActivity.mMediaPlayer.setLooping(false);
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
                stopPlayback(null);
            }
        }
    }

    /**
     * Resets the icon when a view is given, clears the playing position and detaches the bar. The
     * updater therefore stops reposting on its next run. stop() is called only if the player is
     * currently playing.
     */
    private void stopPlayback(ImageView btnPlayPauseRef) {
        if(btnPlayPauseRef != null)
            btnPlayPauseRef.setImageResource(R.drawable.btn_play_selector);
        MainActivity.mPlayingPosition = MainActivity.NOT_PLAYING;
        mProgressUpdater.mBarToUpdate = null;
        if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
            MainActivity.mMediaPlayer.stop();
        }
    }

    //да се креира ViewHolder
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup group, int i) {
        View v;
        // The view type equals the item's state value. Locked and unlocked items share the
        // ringtone layout, and every other value gets the ad layout.
        if(i == RingtoneItem.State.LOCKED.getValue() || i == RingtoneItem.State.UNLOCKED.getValue()) {

            v = mInflater.inflate(R.layout.ringtone_list_item, group, false);
            return new RingtoneHolder(v);
        }else {
            v = mInflater.inflate(R.layout.link_list_item, group, false);
            return new NativeAdHolder(v);
        }
    }
    //да се постави податок за тековниот item
    @Override
    public void onBindViewHolder(final ItemHolder viewHolder, int i) {
        // The bind-time position is captured for the click listeners, which are replaced on every
        // bind.
        final int finalI = i;
        final int type = getItemViewType(i);

        if(viewHolder instanceof RingtoneHolder) {
            final RingtoneHolder ringtoneHolder = (RingtoneHolder) viewHolder;

		//cheking ringtone status in order to prepare UI
        if(type == RingtoneItem.State.UNLOCKED.getValue()) {
            // The ID keeps the full title with its extension. getViewBySongTitle strips the
            // extension again when matching.
            ringtoneHolder.ringtoneID = listOfRingtones.get(i).title;
            if(listOfRingtoneHolders != null && !listOfRingtoneHolders.contains(ringtoneHolder))
                listOfRingtoneHolders.add(ringtoneHolder);

                // The flag is set before the activity starts, so further taps do nothing while it
                // stays set; this class never clears it. Any playing melody is stopped afterwards.
                ringtoneHolder.btnSettings.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!MainActivity.isLockedForSettingsPressed) {
                            MainActivity.isLockedForSettingsPressed = true;
                            Intent myIntent = new Intent(activity, com.lorveto.SettingsActivity.class);
                            myIntent.putExtra("ringtoneNameWithExtension", listOfRingtones.get(finalI).title);
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(myIntent);
                            onMelodyComplete();
                        }
                    }
                });

            // A recycled holder may now display the playing row, so the updater is re-aimed at
            // this holder's bar and rescheduled.
            if (i == MainActivity.mPlayingPosition) {
                mProgressUpdater.mBarToUpdate = ringtoneHolder.mProgressBar;
                mHandler.postDelayed(mProgressUpdater, 100);
                ringtoneHolder.btnPlayStop.setImageResource(R.drawable.btn_stop_selector);
            } else {

                ringtoneHolder.btnPlayStop.setImageResource(R.drawable.btn_play_selector);
                ringtoneHolder.mProgressBar.setProgress(0);
                // This holder last displayed the playing row and now shows another one. Without
                // detaching, the updater would draw progress on the wrong row.
                if(mProgressUpdater.mBarToUpdate == ringtoneHolder.mProgressBar) {
                    mProgressUpdater.mBarToUpdate = null;
                }
            }
        }else if(type == RingtoneItem.State.LOCKED.getValue()) {
            // Locked rows are dimmed and get different icons, but they still receive the root
            // click listener below, which shows a toast.
            ringtoneHolder.rlRingtoneItemRoot.setAlpha(0.5f);
            ringtoneHolder.btnPlayStop.setImageResource(R.drawable.play);
            ringtoneHolder.btnSettings.setImageResource(R.drawable.settings);
        }
        // The listener is set for both locked and unlocked rows; listItemPressedHandler decides
        // what a tap does.
        if(ringtoneHolder.rlRingtoneItemRoot != null) {

            ringtoneHolder.rlRingtoneItemRoot.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // This records the tapped unlocked row's title so that getViewBySongTitle can
                    // find the row again when playback completes; a locked row plays nothing.
                    if (type == RingtoneItem.State.UNLOCKED.getValue())
                        MainActivity.currentPlayingRingtoneID = ringtoneHolder.ringtoneID;
                    listItemPressedHandler(type, finalI, ringtoneHolder);
                }
            });
        }

        ringtoneHolder.imgRingtone.setImageResource(R.drawable.ic_launcher);

        // Drops the last four characters, e.g. "Bell.mp3" becomes "Bell". A title shorter than
        // four characters makes substring throw.
        ringtoneHolder.txtRingtoneTitle.setText(listOfRingtones.get(i).title.substring(0, listOfRingtones.get(i).title.length() - 4));
        ringtoneHolder.txtRingtoneTitle.setTypeface(UIApplication.customTitle, Typeface.ITALIC);

        ringtoneHolder.txtRingtoneSize.setText(listOfRingtones.get(i).info + "KB - " + activity.getString(R.string.txt_size));
        ringtoneHolder.txtRingtoneSize.setTypeface(UIApplication.customRest);
        } else {
            // Ad rows are bound only when ads exist; otherwise the holder keeps whatever it
            // displayed before.
            if(listOfNativeAds != null && listOfNativeAds.size() > 0) {
                NativeAdHolder nativeAdHolder = (NativeAdHolder) viewHolder;
                CMSAd currentNativeAd = listOfNativeAds.get(listOfRingtones.get(i).nativeAdIndexInOriginalList);
                nativeAdHolder.txtAppTitle.setText(currentNativeAd.getName());
                nativeAdHolder.txtAppTitle.setTypeface(UIApplication.customTitle, Typeface.ITALIC);
                nativeAdHolder.txtActionButtonTitle.setText(currentNativeAd.getCallToAction());

                ImageLoader.getInstance().displayImage(currentNativeAd.iconLink(),
                        nativeAdHolder.imgAppIcon, options);

                // Hands the row root to the ad object so taps on the row reach the ad.
                currentNativeAd.registerViewForInteraction(activity, nativeAdHolder.rlLinkItemRoot);

                View mustIncludeView = currentNativeAd.mustIncludeView(activity);
                // A recycled holder may still contain an earlier ad's view, so it is emptied
                // before the new one is added.
                if(nativeAdHolder.rlMustViewHolder != null && nativeAdHolder.rlMustViewHolder.getChildCount() > 0) {
                    nativeAdHolder.rlMustViewHolder.removeAllViews();
                }

                if (mustIncludeView != null) {
                    nativeAdHolder.rlMustViewHolder.addView(mustIncludeView);
                }

            }
        }
	}

    @Override
    public int getItemViewType(int position) {
        // Returning the state value keeps onCreateViewHolder's layout choice and
        // onBindViewHolder's branch in agreement.
        return listOfRingtones.get(position).state.getValue();
    }

    //да се врати бројот на објекти во податокот
    public int getItemCount()
    {
        // The count includes ad items, since they sit in the same list.
        return listOfRingtones.size();
    }

    //holder class
    class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds a ringtone row's views plus ringtoneID, which is empty until the row is bound as
     * unlocked.
     */
    class RingtoneHolder extends ItemHolder {
        String ringtoneID = "";
        RingtoneItem.State ringtoneState;

        TextView txtRingtoneTitle;
        TextView txtRingtoneSize;
        ImageView imgRingtone;
        ImageView btnPlayStop;
        ImageView btnSettings;
        ProgressBar mProgressBar;
        RelativeLayout rlRingtoneItemRoot;

        public RingtoneHolder(View itemView) {
            super(itemView);

            txtRingtoneTitle = (TextView) itemView.findViewById(R.id.txtRingtoneTitle);
            txtRingtoneSize = (TextView) itemView.findViewById(R.id.txtRingtoneSize);
            imgRingtone = (ImageView) itemView.findViewById(R.id.imgRingtone);
            btnPlayStop = (ImageView) itemView.findViewById(R.id.btnPlay);
            btnSettings = (ImageView) itemView.findViewById(R.id.btnSettings);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.ringtoneProgress);
            rlRingtoneItemRoot = (RelativeLayout) itemView.findViewById(R.id.rlRingtoneItemRoot);
        }
    }

    /**
     * Holds an ad row's views. rlMustViewHolder is the container for the ad's mandatory extra
     * view.
     */
    class NativeAdHolder extends ItemHolder {
        TextView txtAppTitle;
        TextView txtActionButtonTitle;
        ImageView imgAppIcon;
        RelativeLayout rlLinkItemRoot;
        RelativeLayout rlMustViewHolder;

        public NativeAdHolder(View itemView) {
            super(itemView);

            txtAppTitle = (TextView) itemView.findViewById(R.id.txtAppTitle);
            txtActionButtonTitle = (TextView) itemView.findViewById(R.id.txtActionButtonTitle);
            imgAppIcon = (ImageView) itemView.findViewById(R.id.imgAppIcon);
            rlLinkItemRoot = (RelativeLayout) itemView.findViewById(R.id.rlLinkItemRoot);
            rlMustViewHolder = (RelativeLayout) itemView.findViewById(R.id.rlMustViewHolder);
        }
    }

    /**
     * Tapping the playing row stops it. Tapping another unlocked row switches playback to it,
     * because prepareMelody's reset halts the previous melody. notifyDataSetChanged then rebinds
     * every row so icons and bars reflect the new position.
     */
    void listItemPressedHandler(int type, int i, RingtoneHolder ringtoneHolder) {
        if(type == RingtoneItem.State.UNLOCKED.getValue()) {
            if (i == MainActivity.mPlayingPosition) {
                stopPlayback(ringtoneHolder.btnPlayStop);
            } else {
                ringtoneHolder.btnPlayStop.setImageResource(R.drawable.btn_stop_selector);
                // The position is set before preparing, so a load failure inside prepareMelody can
                // reset it to NOT_PLAYING.
                MainActivity.mPlayingPosition = i;
                prepareMelody(i);
                MainActivity.mMediaPlayer.start();
                // Setting a listener replaces the previous one on the shared player. On completion
                // the UI is reset and the rows are rebound.
                MainActivity.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        onMelodyComplete();
                        notifyDataSetChanged();
                    }
                });
            }
            notifyDataSetChanged();
        }else if(listOfRingtones.get(i).state == RingtoneItem.State.LOCKED) {
            Toast.makeText(activity, activity.getString(R.string.ringtone_locked), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If the finished row is scrolled out of view, no row is found and only the shared state is
     * reset. Either way, any pending updater run is removed.
     */
    private void onMelodyComplete() {
        RelativeLayout relativeLayout = getViewBySongTitle();
        if (null != relativeLayout) {
            MainActivity.mPlayingPosition = MainActivity.NOT_PLAYING;

            if (null != relativeLayout) {
                ProgressBar prog = (ProgressBar) relativeLayout.findViewById(R.id.ringtoneProgress);
                if (null != prog) {
                    prog.setProgress(0);
                }
            }
            stopPlayback((ImageView) relativeLayout.findViewById(R.id.btnPlay));
            if(mHandler != null)
                mHandler.removeCallbacks(mProgressUpdater);
        } else {
            stopPlayback(null);
            if(mHandler != null)
                mHandler.removeCallbacks(mProgressUpdater);
        }
    }
    /**
     * Only attached children are scanned, and ad rows are skipped because they lack a title view.
     * The first row whose shown title starts with the ID minus its last four characters wins: for
     * "Bell.mp3" the prefix is "Bell", which a row titled "Bells" would also match.
     */
    RelativeLayout getViewBySongTitle() {
        RelativeLayout relativeLayout = null;
        if(MainActivity.currentPlayingRingtoneID != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                TextView tw = (TextView) recyclerView.getChildAt(i).findViewById(R.id.txtRingtoneTitle);
                if (tw != null) {
                    if (tw.getText().toString().startsWith(MainActivity.currentPlayingRingtoneID.substring(0, MainActivity.currentPlayingRingtoneID.length() - 4))) {
                        relativeLayout = (RelativeLayout) recyclerView.getChildAt(i);
                        break;
                    }
                }
            }
        }
        return relativeLayout;
    }
}
