/*
 * Runs a TV-style movie detail screen in which key, focus, touch and player callbacks mostly
 * change shared public fields and then send numbered messages to PlayHandler. PlayHandler fills in
 * the detail (7), starts a play URL (8), shows buffering and download speed (9, 10), refreshes,
 * seeks and hides the controls (11, 12, 13), reloads playback (24), and switches host after a
 * 30-second stall (25). Because the work goes through delayed messages, repeated key presses and
 * drags can cancel and repost them, so one seek results from a burst of input. A URL that arrives
 * while the fragment is paused waits in pendingUrlLoad until onResume. onStart registers the token
 * listener that applies request headers, and onExStop and onExDestroy save the favourite flag and
 * cut the listeners' owner links.
 */
package app.dalretix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.base.BaseFragment;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestBuilder;
import com.data.db.cls.DBMgr;
import com.datas.VODMovie;
import com.datas.VODMovieDetail;
import com.datas.VODMovieUrl;
import com.example.MkcpPlayer.network.NetworkModule;
import com.example.MkcpPlayer.network.ProxyConfig;
import com.example.MkcpPlayer.player.RequestProfile;
import com.example.MkcpPlayer.player.RequestProfileLoader;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.views.MarqueeView;
import com.views.UiSeeKBar;
import com.views.medias.IjkVideoView;
import com.views.medias.MediaPlayerService;
import com.views.medias.RenderView;

import common.EventRegistry;
import common.ListenerHolder;
import helper.ViewUtils;
import app.dialog.CategoryOffsetDecoration;
import app.dialog.JujiItemDecoration;
import app.vod.loader.VodDataManager;
import app.vod.ui.EpisodeListAdapter;
import app.vod.ui.JujiCategoryAdapter;
import androidx.collection.ArrayMap;
import tasks.PostTask;
import listener.RvItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Detail page for one movie: the info panel, episode lists paged 40 per group, and an embedded
 * IjkVideoView that switches between small and full screen. The static nested listeners reach into
 * this fragment's public fields through their owner reference. execExDestroy clears the video
 * view's listener holder, so no player callback reaches them late.
 */
public class VodDetailFragment extends BaseFragment {

    /**
     * Each arrow-key seek moves by this step, and message 12 also uses it to step back from the
     * very end. For example, a LEFT press at 20,000 ms gives -10,000, which clamps to 0.
     */
    public final int seekStepMs = 30 * 1000;
    /**
     * Written by onResume and onPause. Message 8 reads it and defers starting the URL while it is
     * false.
     */
    public volatile boolean isResumed = false;
    /**
     * Set by message 8 when a play URL arrives while the fragment is paused. onResume clears it
     * and sends message 24, so the URL is loaded again from the saved progress.
     */
    public volatile boolean pendingUrlLoad = false;
    /**
     * Becomes true in onPrepared and false on error, completion or the BACK release. It gates
     * play/pause, drag seeking, the full-screen button, the ignore-same-episode check and progress
     * saving in message 24.
     */
    public boolean isPlayerReady;
    /**
     * False from message 8 until prepare or buffering end, and again while the player buffers or
     * after completion. While it is false, onDown reuses the last drag percent instead of reading
     * the player position.
     */
    public boolean isBufferReady;
    /**
     * Captured from stopped in onStart. When it is true, onStart skips the immediate onToken call,
     * and the next token event sends message 24 once movieDetail exists, then clears the flag.
     */
    public boolean hasPendingToken;
    /**
     * Holds 0 until onScroll finds a mainly horizontal move, then 3 for the rest of that drag.
     * onDown resets it to 0 on every touch.
     */
    public int gestureMode = 0;

    /**
     * onScroll enters seek mode only when the absolute horizontal distance exceeds the vertical
     * distance by more than this many pixels.
     */
    public final int swipeThreshold = 1;
    /**
     * Read once in onCreate. A drag across this whole width moves the seek target by 100 percent
     * of the duration.
     */
    public int screenWidth;
    public VodDataManager actManager;
    public TokenListener tokenListener;

    public PlayerPreparedListener preparedListener;
    public PlayerInfoListener infoListener;
    public PlayerErrorListener errorListener;
    public PlayerCompletionListener completionListener;
    public PlayerTouchListener touchListener;

    /**
     * Loaded once in onCreate. Message 8 merges its headers after the data manager's headers into
     * one HashMap, so on an equal key the profile's value wins.
     */
    public RequestProfile requestProfile;
    public boolean hasLoadedProfile = false;

    /**
     * Created in onCreate. onExDestroy empties its queue and unlinks its owner.
     */
    public PlayHandler uiHandler;
    public DetailClickListener clickListener;
    public DetailFocusListener focusListener;
    public DetailKeyListener keyListener;

    public GroupItemListener groupClickListener;
    public EpisodeItemListener episodeClickListener;

    /**
     * Read from the fragment arguments in onCreate. Its play position is the absolute index of the
     * current episode across all groups, with -1 when none is set.
     */
    public VODMovie movie;
    /**
     * Set by message 25 and consumed once by the next message 8, which then moves the host helper
     * to its next data host before starting the URL.
     */
    public boolean pendingHostSwitch;
    public HostUtil hostUtil;
    /**
     * Replaced by every message 8. Player callbacks write its progress and total duration, and
     * BACK and message 24 store it in the database.
     */
    public VODMovieUrl movieUrl;
    /**
     * Assigned only at the end of message 7, so code that checks it for null (the play click,
     * favourites, onToken, onExStop) acts only after the detail texts are on screen.
     */
    public VODMovieDetail movieDetail;

    /**
     * The op button that most recently gained focus.
     */
    public View focusedView;
    /**
     * Duration in milliseconds, used to clamp RIGHT seeks and in the drag-percent arithmetic.
     * durationSec below holds the same value in whole seconds and drives the seek bar percentage.
     */
    public int durationMs;
    public int durationSec;
    /**
     * A local copy of the favourite state that the fav button toggles. onExStop saves it only when
     * it differs from the movie's stored value.
     */
    public boolean isFav;

    /**
     * Number of grid columns for the episode list, set to 10 in onCreateView. EpisodeItemListener
     * treats positions below it as the top row.
     */
    public int columnCount;
    public JujiCategoryAdapter groupAdapter;
    public EpisodeListAdapter episodeAdapter;

    public FragmentActivity activity;
    public IjkVideoView videoView;
    /**
     * Seek-bar percent at the start of a drag. onScroll adds the finger's horizontal offset to it.
     */
    public int dragStartPercent;
    /**
     * Target position in milliseconds. Arrow keys and drags move it, and message 12 seeks the
     * player to it.
     */
    public int playPosition;

    public FrameLayout scrollRoot;
    public MarqueeView marqueeView; //滚动消息view

    public ViewGroup rootView;
    public FrameLayout playRoot;
    public LinearLayout loadRoot;
    public RelativeLayout contentRoot;
    public FrameLayout videoCtrlRoot;
    public TextView loadSpeedView;
    public TextView playTipsView;
    public ImageView opStatusView;

    public TextView titleView;
    public UiSeeKBar seekBar;
    public TextView totalTimeView;
    public TextView speedView;

    public ImageView smallImgView;
    public TextView mainTitleView;
    public TextView directorView;
    public TextView actorView;
    public TextView overviewView;

    public LinearLayout overviewRoot;
    public LinearLayout episodeRoot;
    public RecyclerView upRecycler;
    public RecyclerView downRecycler;
    public FrameLayout upListRoot;
    public FrameLayout downListRoot;

    public Button playButton;
    public Button jujiButton;
    public Button favButton;
    public Button fullScreenButton;
    public Button ratio43Button;
    public Button ratio169Button;
    public LinearLayout opRoot;

    public ImageView startBgView;

    public static final class DetailClickListener implements View.OnClickListener {

        public VodDetailFragment owner;

        public DetailClickListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        /**
         * Each button id selects its own case. The play and favourite cases need movieDetail, the
         * full-screen case needs a prepared player, and the juji case opens the episode panel.
         */
        @Override
        public final void onClick(View v) {
            if (owner == null) {
                return;
            }

            int viewId = v.getId();
            switch (viewId) {
                case R.id.details_op_play:
                    // Play reloads the current episode through message 24 and enlarges the player
                    // at the same time. Without a loaded detail it does nothing.
                    if (owner.movieDetail != null) {
                        Utils.sendMsg(owner.uiHandler, 24);
                        setFullScreen(owner, true);
                    }
                    break;
                case R.id.details_op_4_3:{
                    // The 4:3 button passes 5 and the 16:9 button passes 4 to setAspectRatio,
                    // which also stores the choice.
                    owner.setAspectRatio(5);
                    break;
                }
                case R.id.details_op_16_9:{
                    owner.setAspectRatio(4);
                    break;
                }
                case R.id.details_op_fulls: {
                    if (owner.isPlayerReady) {
                        setFullScreen(owner, true);
                    }
                    break;
                }
                case R.id.details_op_juji: {
                    if (owner.overviewRoot.isShown()) {
                        owner.overviewRoot.setVisibility(View.GONE);
                    }
                    // The panel is rebuilt only when it is hidden, so a second press while it is
                    // open keeps the current group. Groups hold 40 episodes each: for example,
                    // play position 85 falls in group 2 (episodes 80 to 119).
                    if (!owner.episodeRoot.isShown()) {
                        int playIndex = owner.movie.getPlayPos();
                        int groupIndex;
                        if (playIndex != -1) {
                            groupIndex = playIndex / 40;
                        } else {
                            groupIndex = -1;
                        }
                        owner.groupAdapter.setSourceIndex(groupIndex);
                        // The selected index is reset to -1 so that the equality guard in
                        // GroupItemListener.onItemSelected does not skip the load below.
                        owner.groupAdapter.setSelectedIndex(-1);

                        owner.episodeRoot.setVisibility(View.VISIBLE);
                        JujiCategoryAdapter adapter = owner.groupAdapter;
                        List pageTitles = owner.movieDetail.getPageTitles();
                        adapter.selectedHolder = null;
                        adapter.labels = pageTitles;
                        // A null title list gives a count of 0, which also stops DPAD_DOWN from
                        // moving focus into the empty group row.
                        adapter.count = pageTitles == null ? 0 : pageTitles.size();
                        adapter.notifyDataSetChanged();
                        if (owner.groupClickListener != null) {
                            // With no current episode the source group is -1, but the episode list
                            // still opens on group 0.
                            owner.groupClickListener.onItemSelected(Math.max(groupIndex, 0));
                        }
                    }
                    break;
                }
                case R.id.details_op_fav: {
                    if (owner.movieDetail != null) {
                        // Only the local flag and the button label change here. The database write
                        // happens in onExStop.
                        owner.isFav = !owner.isFav;

                        owner.favButton.setText(owner.getString(owner.isFav ? R.string.unfav : R.string.fav));
                    }
                    break;
                }
            }
        }
    }

    public static final class DetailFocusListener implements View.OnFocusChangeListener {

        public final VodDetailFragment owner;

        public DetailFocusListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            if (owner == null) {
                return;
            }

            int viewId = v.getId();
            if (hasFocus) {
                owner.focusedView = v;
                switch (viewId) {
                    case R.id.details_op_juji: {
                        // Focusing the juji button opens the episode panel in the same way as
                        // clicking it, including group selection and episode loading.
                        if (owner.overviewRoot.isShown()) {
                            owner.overviewRoot.setVisibility(View.GONE);
                        }
                        if (!owner.episodeRoot.isShown()) {
                            int playIndex = owner.movie.getPlayPos();
                            int groupIndex;
                            if (playIndex != -1) {
                                groupIndex = playIndex / 40;
                            } else {
                                groupIndex = -1;
                            }
                            owner.groupAdapter.setSourceIndex(groupIndex);
                            owner.groupAdapter.setSelectedIndex(-1);

                            owner.episodeRoot.setVisibility(View.VISIBLE);
                            JujiCategoryAdapter adapter = owner.groupAdapter;
                            List pageTitles = owner.movieDetail.getPageTitles();
                            adapter.selectedHolder = null;
                            adapter.labels = pageTitles;
                            adapter.count = pageTitles == null ? 0 : pageTitles.size();
                            adapter.notifyDataSetChanged();
                            if (owner.groupClickListener != null) {
                                owner.groupClickListener.onItemSelected(Math.max(groupIndex, 0));
                            }
                        }
                        break;
                    }
                    // Focusing the play button ends with the overview shown and the episode panel
                    // gone.
                    case R.id.details_op_play: {
                        if (owner.episodeRoot.isShown()) {
                            owner.episodeRoot.setVisibility(View.VISIBLE);
                        }
                        if (!owner.overviewRoot.isShown()) {
                            owner.overviewRoot.setVisibility(View.VISIBLE);
                            owner.playButton.post(new PostTask(4, this));
                        }

                        owner.episodeRoot.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        }
    }

    public static final class DetailKeyListener implements View.OnKeyListener {

        public VodDetailFragment owner;

        public DetailKeyListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
            if (owner == null) {
                return false;
            }
            int viewId = v.getId();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // From any op button except play, DPAD_DOWN moves focus into the group row,
                    // but only when there is at least one group.
                    if (viewId == R.id.details_op_fulls
                            || viewId == R.id.details_op_juji
                            || viewId == R.id.details_op_fav
                            || viewId == R.id.details_op_4_3
                            || viewId == R.id.details_op_16_9) {
                        if (owner.groupAdapter.count > 0) {
                            ViewUtils.focusView(owner.opRoot, false, false);
                            // Blocking focus inside the op row keeps the D-pad from jumping back
                            // to a button while the lists own focus.
                            owner.opRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                            ViewUtils.focusView(owner.upListRoot, true, false);
                            ViewUtils.focusView(owner.upRecycler, true, true);

                            int focusGroupIndex = owner.groupAdapter.selectedIndex;
                            int playIndex = owner.movie.getPlayPos();
                            int playGroupIndex;
                            // Keeps a group already chosen by the user, otherwise uses the playing
                            // episode's group. Integer division truncates toward zero, so a play
                            // position of -1 also gives group 0.
                            if (focusGroupIndex == -1) {
                                playGroupIndex = playIndex / 40;
                            } else {
                                playGroupIndex = focusGroupIndex;
                            }
                            owner.groupAdapter.setSelectedIndex(playGroupIndex);

                            owner.upRecycler.post(new PostTask(5, this));
                        }
                    } else {
                        owner.contentRoot.isShown();
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // The arrow keys seek only when the video view itself has focus.
                    if (viewId == R.id.video_view) {
                        // The auto-hide timer (13) is removed here and posted again for 5 seconds
                        // at the end, so the controls stay up while keys keep coming.
                        Utils.removeMsg(owner.uiHandler, 13);
                        // When the controls are already visible, each press moves the target by 30
                        // seconds. Any pending seek (12) and refresh (11) are removed, so a burst
                        // of presses collapses into one seek, 500 ms after the last press.
                        if (owner.videoCtrlRoot.isShown()) {

                            Utils.removeMsg(owner.uiHandler, 12);
                            Utils.removeMsg(owner.uiHandler, 11);

                            owner.playPosition -= owner.seekStepMs;
                            if (owner.playPosition < 0) {
                                owner.playPosition = 0;
                            }
                            updateSeekBarTo(owner, owner.playPosition);

                            Utils.sendMsg(owner.uiHandler, 12, 500L);

                            setOpStatus(owner, true, R.drawable.ic_liv_left);
                        } else {
                            // The first press only reveals the controls and syncs the target with
                            // the player. The periodic refresh then starts 1 second later.
                            owner.videoCtrlRoot.setVisibility(View.VISIBLE);
                            updateSeekBar(owner);

                            owner.playPosition = owner.videoView.getCurrentPosition();
                            Utils.sendMsg(owner.uiHandler, 11, 1000L);
                        }
                        Utils.sendMsg(owner.uiHandler, 13, 5000L);
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (viewId == R.id.video_view) {
                        Utils.removeMsg(owner.uiHandler, 13);
                        if (owner.videoCtrlRoot.isShown()) {

                            Utils.removeMsg(owner.uiHandler, 12);
                            Utils.removeMsg(owner.uiHandler, 11);

                            owner.playPosition += owner.seekStepMs;
                            // The target is clamped to the duration. For example, with a duration
                            // of 600,000 ms, a press at 590,000 gives 620,000, which clamps to
                            // 600,000, and message 12 then seeks to 570,000.
                            if (owner.playPosition > owner.durationMs) {
                                owner.playPosition = owner.durationMs;
                            }
                            updateSeekBarTo(owner, owner.playPosition);

                            Utils.sendMsg(owner.uiHandler, 12, 500L);

                            setOpStatus(owner, true, R.drawable.ic_liv_right);
                        } else {
                            owner.videoCtrlRoot.setVisibility(View.VISIBLE);
                            updateSeekBar(owner);

                            owner.playPosition = owner.videoView.getCurrentPosition();
                            Utils.sendMsg(owner.uiHandler, 11, 1000L);
                        }
                        Utils.sendMsg(owner.uiHandler, 13, 5000L);
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER: {
                    // Toggles pause and play only after prepare. Pausing shows the stop icon, and
                    // resuming hides the status icon.
                    if (owner.isPlayerReady) {
                        if (owner.videoView.isPlaying()) {
                            owner.videoView.pause();

                            setOpStatus(owner, true, R.drawable.ic_liv_stop);
                        } else {
                            owner.videoView.start();

                            setOpStatus(owner, false, 0);
                        }
                    }
                    break;
                }
                case KeyEvent.KEYCODE_BACK: {
                    // BACK is consumed on the video view only. If the controls are visible it just
                    // hides them. If the detail content is already showing it falls through to
                    // return false, so the key passes on.
                    if (viewId == R.id.video_view) {
                        if (owner.videoCtrlRoot.isShown()) {
                            Utils.sendMsg(owner.uiHandler, 13);

                            return true;
                        } else if (owner.contentRoot.isShown()) {
                            break;
                        }
                        if (owner.videoView != null && owner.movieUrl != null) {
                            int curPos = owner.videoView.getCurrentPosition();
                            MLog.d("c", "curPos = " + curPos);
                            owner.movieUrl.setPlayProgress(curPos);

                            // Progress is saved only when it is below the recorded total. A
                            // position at or past the end, or a total that was never set, writes
                            // nothing.
                            if (owner.movieUrl.getPlayProgress() < owner.movieUrl.getPlayTotalProgress()) {
                                DBMgr.Ins().insertPlayedMovieUrl(owner.movieUrl);
                            }
                        }

                        // Both the service-wide player and the view's own player are stopped and
                        // released. The view's state fields are zeroed and audio focus is given
                        // up, so the small-screen page holds no decoder.
                        if (owner.videoView != null && (owner.videoView.isPlaying() || owner.isPlayerReady)) {
                            IMediaPlayer servicePlayer = MediaPlayerService.mediaPlayer;
                            if (servicePlayer != null) {
                                if (servicePlayer.isPlaying()) {
                                    MediaPlayerService.mediaPlayer.stop();
                                }
                                MediaPlayerService.mediaPlayer.release();
                                MediaPlayerService.mediaPlayer = null;
                            }
                            MediaPlayerService.mediaPlayer = null;

                            IjkVideoView view = owner.videoView;
                            IMediaPlayer player = view.mediaPlayer;
                            if (player != null) {
                                player.stop();
                                view.mediaPlayer.release();
                                view.mediaPlayer = null;
                                view.currentState = 0;
                                view.targetState = 0;
                                ((AudioManager) view.appContext.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(null);
                            }
                        }
                        // After the release the fragment is no longer ready. The play button's
                        // message 24 has to start a new player.
                        owner.isPlayerReady = false;

                        setFullScreen(owner, false);
                        return true;
                    }
                    break;
                }
            }
            return false;
        }
    }

    public static final class GroupItemListener implements RvItemListener {

        public VodDetailFragment owner;

        public GroupItemListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemSelected(int groupIndex) {
            if (owner == null) {
                return;
            }
            if (groupIndex == owner.groupAdapter.selectedIndex) {
                return;
            }
            owner.groupAdapter.setSelectedIndex(groupIndex);

            int playIndex = owner.movie.getPlayPos();

            // For example, with 95 episodes, group 2 covers start 80 and an end clamped from 120
            // down to 95. Play position 85 is inside that range and is passed as the focus, while
            // 30 would give -1.
            int startIndex = groupIndex * 40;
            int endIndex = startIndex + 40;
            int sum = owner.movieDetail.getPlayUrlNum();
            if (endIndex > sum) {
                endIndex = sum;
            }

            int focusPosition = playIndex;
            if (startIndex > playIndex || playIndex >= endIndex) {
                focusPosition = -1;
            }
            owner.episodeAdapter.loadDatas(startIndex, endIndex, focusPosition);
        }

        @Override
        public final void onItemClick(View itemView, int groupIndex) {
            if (groupIndex == owner.groupAdapter.selectedIndex) {
                return;
            }
            owner.groupAdapter.setSelectedIndex(groupIndex);

            int playIndex = owner.movie.getPlayPos();

            int startIndex = groupIndex * 40;
            int endIndex = startIndex + 40;
            int sum = owner.movieDetail.getPlayUrlNum();
            if (endIndex > sum) {
                endIndex = sum;
            }

            int focusPosition = playIndex;
            if (startIndex > playIndex || playIndex >= endIndex) {
                focusPosition = -1;
            }
            owner.episodeAdapter.loadDatas(startIndex, endIndex, focusPosition);
        }

        @Override
        public final void onItemKey(int groupIndex, int keyCode) {
            if (owner == null) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    ViewUtils.focusView(owner.upListRoot, false, false);
                    ViewUtils.focusView(owner.upRecycler, false, false);
                    owner.upListRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    ViewUtils.focusView(owner.downListRoot, true, false);
                    ViewUtils.focusView(owner.downRecycler, true, true);

                    owner.downRecycler.post(new DeferredFocusTask(this, 0));
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_UP: {
                    ViewUtils.focusView(owner.upListRoot, false, false);
                    ViewUtils.focusView(owner.upRecycler, false, false);
                    owner.upListRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    ViewUtils.focusView(owner.opRoot, true, false);

                    owner.opRoot.post(new DeferredFocusTask(this, 1));
                    break;
                }
            }
        }
    }

    public static final class EpisodeItemListener implements RvItemListener {

        public VodDetailFragment owner;

        public EpisodeItemListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemSelected(int position) {
            // Only records which grid position is selected. Playback and group state are
            // unchanged.
            MLog.d("c", String.format("JuJi Item onItemSelected %d", position));
            if (owner == null) {
                return;
            }
            owner.episodeAdapter.selectedPosition = position;
        }

        @Override
        public final void onItemClick(View itemView, int position) {
            if (owner == null) {
                return;
            }
            position += owner.episodeAdapter.startIndex;

            // Clicking the episode that is already prepared does nothing, so it does not restart.
            if (position == owner.movie.getPlayPos()
                    && owner.isPlayerReady) {
                return;
            }
            int groupIndex = position / 40;
            owner.movie.setPlayPos(position);
            JujiCategoryAdapter groupAdapter = owner.groupAdapter;
            // The old group's highlight is reset to white before the source index moves to the new
            // group. The same happens for the old episode highlight below.
            if (groupAdapter.sourceIndex != groupIndex) {
                JujiCategoryAdapter.JujiCategoryViewHolder groupHolder = groupAdapter.selectedHolder;
                if (groupHolder != null) {
                    groupHolder.textView.setTextColor(Color.WHITE);
                }
                owner.groupAdapter.setSourceIndex(groupIndex);
            }
            EpisodeListAdapter.EpisodeViewHolder episodeHolder = owner.episodeAdapter.focusedHolder;
            if (episodeHolder != null) {
                episodeHolder.textView.setTextColor(Color.WHITE);
            }
            owner.episodeAdapter.setFocusPosition(position);
            // Enlarges the player and sends message 24, which saves the current progress and
            // starts loading the newly chosen episode.
            setFullScreen(owner, true);
            Utils.sendMsg(owner.uiHandler, 24);
        }

        @Override
        public final void onItemKey(int position, int keyCode) {
            if (owner == null) {
                return;
            }
            // Leaves the grid only from its top row, meaning a position below the column count. It
            // hands focus back to the group row and blocks the grid from taking it again.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                    && position < owner.columnCount) {
                ViewUtils.focusView(owner.downListRoot, false, false);
                ViewUtils.focusView(owner.downRecycler, false, false);
                owner.downListRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                ViewUtils.focusView(owner.upListRoot, true, false);
                ViewUtils.focusView(owner.upRecycler, true, true);

                owner.opRoot.post(new PostTask(2, this));
            }
        }
    }

    public static final class PlayerPreparedListener implements IMediaPlayer.OnPreparedListener {

        public final VodDetailFragment owner;

        public PlayerPreparedListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onPrepared(IMediaPlayer mp) {
            if (owner == null) {
                return;
            }

            Utils.removeMsg(owner.uiHandler, 25);
            owner.isPlayerReady = true;
            owner.isBufferReady = true;
            Utils.sendMsg(owner.uiHandler, Boolean.FALSE, 9);
            setOpStatus(owner, false, 0);
            if (owner.videoView == null) {
                return;
            }
            owner.durationMs = owner.videoView.getDuration();
            owner.durationSec = owner.videoView.getDuration() / 1000;
            owner.totalTimeView.setText(ViewUtils.formatTime(owner.durationSec));

            owner.movieUrl.setPlayTotalProgress(owner.durationMs);
        }
    }

    public static final class PlayerInfoListener implements IMediaPlayer.OnInfoListener {

        public final VodDetailFragment owner;

        public PlayerInfoListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (owner == null) {
                return false;
            }
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {
                    owner.isBufferReady = false;
                    Utils.sendMsg(owner.uiHandler, Boolean.TRUE, 9);
                    Utils.sendMsg(owner.uiHandler, 25, 30000L);
                    break;
                }
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    Utils.removeMsg(owner.uiHandler, 25);
                    owner.isBufferReady = true;
                    if (!owner.videoView.isPlaying()) {
                        owner.videoView.start();
                    }
                    Utils.sendMsg(owner.uiHandler, Boolean.FALSE, 9);
                    if (owner.playTipsView.isShown()) {
                        owner.playTipsView.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            return false;
        }
    }

    public static final class PlayerErrorListener implements IMediaPlayer.OnErrorListener {

        public final VodDetailFragment owner;

        public PlayerErrorListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            if (owner == null) {
                return false;
            }
            owner.isPlayerReady = false;
            Utils.sendMsg(owner.uiHandler, 25, 30000L);
            return false;
        }
    }

    public static final class PlayerCompletionListener implements IMediaPlayer.OnCompletionListener {

        public final VodDetailFragment owner;

        public PlayerCompletionListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onCompletion(IMediaPlayer mp) {
            if (owner == null) {
                return;
            }

            owner.isPlayerReady = false;
            owner.isBufferReady = false;
            Utils.removeMsg(owner.uiHandler, 11);
            Utils.removeMsg(owner.uiHandler, 12);
            owner.movieUrl.setPlayProgress(0);
            updateSeekBarTo(owner, owner.durationMs);
            int size = owner.movieDetail.getPlayUrlNum();
            if (size == owner.movie.getPlayPos() + 1) {
                owner.playTipsView.setVisibility(View.VISIBLE);
            } else if (size > 1) {
                owner.movie.setPlayPos(owner.movie.getPlayPos() + 1);
                Utils.sendMsg(owner.uiHandler, 24);
            }
        }
    }

    public static final class PlayerTouchListener implements View.OnTouchListener {

        public GestureDetectorCompat gestureDetector;
        public PlayerGestureListener gestureListener;

        public PlayerTouchListener(VodDetailFragment owner) {
            gestureDetector = new GestureDetectorCompat(owner.getActivity(),
                    gestureListener = new PlayerGestureListener(owner));
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            boolean ret = gestureDetector.onTouchEvent(event);
            MLog.d("c", "onTouch " + ret);
            return true;
        }
    }

    public static final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

        public VodDetailFragment owner;
        public int lastProgress;

        public PlayerGestureListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            if (owner != null && owner.isPlayerReady) {
                Utils.removeMsg(owner.uiHandler, 12);
                Utils.removeMsg(owner.uiHandler, 11);

                MLog.d("c", "onDown " + owner.dragStartPercent + " old");
                if (owner.isBufferReady && owner.durationMs != 0) {
                    // Computed in long: 1,800,000 ms of 5,400,000 gives 33. While buffering, or
                    // with no duration, the last drag percent is reused instead of the player
                    // position.
                    owner.dragStartPercent = (int) (owner.videoView.getCurrentPosition() * 100L / owner.durationMs);
                } else {
                    owner.dragStartPercent = lastProgress;
                }
                MLog.d("c", "onDown " + owner.dragStartPercent + " new");
                // Every new touch starts undecided, so a later scroll has to prove it is
                // horizontal again.
                owner.gestureMode = 0;

                Utils.sendMsg(owner.uiHandler, 11, 1000L);
                Utils.sendMsg(owner.uiHandler, 13, 5000L);
            }
            return false;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            if (owner == null) {
                return true;
            }
            if (owner.isPlayerReady) {
                if (owner.videoView.isPlaying()) {
                    owner.videoView.pause();

                    setOpStatus(owner, true, R.drawable.ic_liv_stop);
                } else {
                    owner.videoView.start();

                    setOpStatus(owner, false, 0);
                }
            }
            return true;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            MLog.d("c", "onScroll distanceX=" + distanceX + " distanceY=" + distanceY);
            if (owner == null) {
                return true;
            }
            if (owner.isPlayerReady) {
                switch (owner.gestureMode) {
                    case 0: {
                        // Entering seek mode shows the controls if they are hidden and starts the
                        // refresh. Any pending hide and seek are removed, and the hide is posted
                        // again for 5 seconds.
                        if (Math.abs(distanceX) - Math.abs(distanceY) > owner.swipeThreshold) {
                            owner.gestureMode = 3;

                            Utils.removeMsg(owner.uiHandler, 13);
                            Utils.removeMsg(owner.uiHandler, 12);

                            if (!owner.videoCtrlRoot.isShown()) {
                                owner.videoCtrlRoot.setVisibility(View.VISIBLE);
                                updateSeekBar(owner);

                                Utils.sendMsg(owner.uiHandler, 11, 1000L);
                            }
                            Utils.sendMsg(owner.uiHandler, 13, 5000L);
                        }
                        break;
                    }
                    case 3: {
                        float diffValue = e2.getX() - e1.getX();

                        Utils.removeMsg(owner.uiHandler, 13);
                        Utils.removeMsg(owner.uiHandler, 12);
                        Utils.removeMsg(owner.uiHandler, 11);

                        // The percent comes from the offset since the touch-down, not from the
                        // step distances. For example, a 480 px drag on a 1920 px screen from 33
                        // percent gives 25 + 33 = 58, clamped to the range 0 to 100.
                        lastProgress = (int)(diffValue / owner.screenWidth * 100.0F + owner.dragStartPercent);
                        if (lastProgress > 100) {
                            lastProgress = 100;
                        } else if (lastProgress < 0) {
                            lastProgress = 0;
                        }
                        // The multiplication is done in long before dividing. For example, 58
                        // percent of 5,400,000 ms gives 3,132,000 ms.
                        owner.playPosition = (int)((long)owner.durationMs * lastProgress / 100L);
                        updateSeekBarTo(owner, owner.playPosition);
                        // The seek (12) is posted 500 ms ahead and cancelled again on the next
                        // scroll step, so it runs only once the finger pauses. The handler seeks
                        // to playPosition.
                        Utils.sendMsgArg12(owner.uiHandler, owner.playPosition, lastProgress, 12, 500L);

                        if (diffValue > 0.0F) {
                            setOpStatus(owner, true, R.drawable.ic_liv_right);
                        } else {
                            setOpStatus(owner, true, R.drawable.ic_liv_left);
                        }

                        Utils.sendMsg(owner.uiHandler, 13, 5000L);
                        break;
                    }
                }
            }
            return true;
        }

        @Override
        public final void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }
    }

    public static final class TokenListener extends OnSimpleActListener {

        public VodDetailFragment owner;

        public TokenListener(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onToken() {
            if (owner == null) {
                return;
            }

            if (owner.actManager != null) {
                ArrayMap headers = owner.actManager.getHeaders(owner.getContext(), false);
                if (headers == null) {
                    return;
                }

                IjkVideoView view = owner.videoView;
                if (view != null) {
                    view.headers = headers;
                    IMediaPlayer player = view.mediaPlayer;
                    if (player != null) {
                        player.updateHeader(headers);
                        // After the live player takes the headers, the view's copy is cleared so
                        // they are not applied a second time.
                        view.headers = null;
                    }
                }

                // The reload deferred from onStart happens only once the detail exists, and the
                // flag is cleared so a later token event does not reload again.
                if (owner.hasPendingToken && owner.movieDetail != null) {
                    owner.hasPendingToken = false;
                    Utils.sendMsg(owner.uiHandler, 24);
                }
            }
        }
    }

    public static final class PlayHandler extends Handler {

        public VodDetailFragment owner;

        public PlayHandler(VodDetailFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message msg) {
            if (owner == null) {
                return;
            }
            int what = msg.what;
            if (what != 19) {
                if (what != 20) {
                    if (what != 25) {
                        if (what != 24) {
                            switch (what) {
                                case 7/*加载电影详情*/: {
                                    if (owner.movie != null) {
                                        // The local favourite flag starts from the movie's stored
                                        // value, so onExStop saves only a change made on this
                                        // page.
                                        owner.isFav = owner.movie.getIsFav();
                                    }
                                    VODMovieDetail movieDetail = DBMgr.Ins().queryVodMovieDetail();
                                    // When the database returns no detail, none of the texts
                                    // change and movieDetail keeps its previous value.
                                    if (movieDetail == null) {
                                        break;
                                    }
                                    String title = movieDetail.getTitle();
                                    if (!TextUtils.isEmpty(title)) {
                                        Resources resource = owner.getResources();

                                        // The first title.length() characters of the formatted
                                        // string get the big size and the remainder gets the small
                                        // size.
                                        int startIndex = 0;
                                        int endIndex = title.length();
                                        String showTitle = owner.getString(R.string.detail_title_fmt,
                                                title, movieDetail.getYear());
                                        SpannableString spanString = new SpannableString(showTitle);
                                        AbsoluteSizeSpan bigSize = new AbsoluteSizeSpan(
                                                (int)resource.getDimension(R.dimen.details_main_title_big_textsize));
                                        AbsoluteSizeSpan smallSize = new AbsoluteSizeSpan(
                                                (int)resource.getDimension(R.dimen.details_main_title_small_textsize));
                                        spanString.setSpan(bigSize,
                                                startIndex,
                                                endIndex,
                                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        spanString.setSpan(smallSize,
                                                endIndex,
                                                showTitle.length(),
                                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                                        owner.mainTitleView.setText(spanString);
                                    }

                                    owner.directorView.setText(owner.getString(R.string.detail_dy_fmt,
                                            movieDetail.getDirector()));
                                    owner.actorView.setText(owner.getString(R.string.detail_yy_fmt,
                                            movieDetail.getActor()));
                                    owner.overviewView.setText(owner.getString(R.string.detail_overview_fmt,
                                            movieDetail.getContent()));
                                    owner.favButton.setText(owner.getString(owner.movie.getIsFav() ?
                                            R.string.unfav : R.string.fav));

                                    Glide.with(owner.activity)
                                            .load(movieDetail.getImgUrl())
                                            .into(owner.smallImgView);

                                    owner.playButton.post(new PostTask(3, this));

                                    int urlNum = movieDetail.getPlayUrlNum();
                                    // The juji button is shown only when the movie has more than
                                    // one play URL.
                                    if (urlNum > 1) {
                                        owner.jujiButton.setVisibility(View.VISIBLE);
                                    } else {
                                        owner.jujiButton.setVisibility(View.GONE);
                                    }

                                    owner.movieDetail = movieDetail;
                                    break;
                                }
                                case 8/*加载电影播放地址*/: {
                                    // Buffering is considered not ready until the new URL
                                    // prepares, and the end-of-series tips are hidden for the new
                                    // episode.
                                    owner.isBufferReady = false;
                                    owner.playTipsView.setVisibility(View.GONE);

                                    Bundle bundle = msg.getData();
                                    owner.movieUrl = bundle.getParcelable(owner.getString(R.string.load_datas));

                                    if (owner.movieUrl == null) {
                                        break;
                                    }

                                    // This reads movieDetail without a null check, so it relies on
                                    // message 7 having stored it first. With several URLs the
                                    // title shows urlIndex + 1; for example, index 4 is shown as
                                    // episode 5.
                                    int urlNum = owner.movieDetail.getPlayUrlNum();
                                    String title = owner.movieDetail.getTitle();
                                    if (urlNum > 1) {
                                        title = owner.getString(R.string.detail_seekbar_title_fmt,
                                                title,
                                                owner.movieUrl.getUrlIndex() + 1);
                                    }
                                    owner.titleView.setText(title);

                                    if (owner.pendingHostSwitch) {
                                        owner.pendingHostSwitch = false;
                                        owner.hostUtil.switchNextDataHost();
                                    }

                                    String url = owner.movieUrl.getUrl();
                                    // While paused, the URL is left in movieUrl and pendingUrlLoad
                                    // is set. onResume then sends message 24 rather than starting
                                    // playback in the background.
                                    if (!owner.isResumed) {
                                        owner.pendingUrlLoad = true;
                                        break;
                                    }

                                    if (!TextUtils.isEmpty(url)) {
                                        // The proxy form of the URL replaces the original only
                                        // when makeUrl returns a value.
                                        String converted = ProxyConfig.INSTANCE.makeUrl(url);
                                        if (converted != null) {
                                            url = converted;
                                        }
                                        // The combined headers are given to the shared network
                                        // interceptor before the path is set.
                                        HashMap<String, String> headers = new HashMap<>();
                                        ArrayMap actHeaders = owner.actManager.getHeaders(owner.getContext(), false);
                                        if (actHeaders != null) {
                                            headers.putAll(actHeaders);
                                        }
                                        RequestProfile profile = owner.requestProfile;
                                        if (profile != null) {
                                            headers.putAll(profile.getHeaders());
                                        }

                                        NetworkModule.INSTANCE.getHeadersInterceptor().addHeaders(headers);

                                        owner.videoView.setVideoPath(url);
                                        // Playback resumes from movieUrl's saved progress, which
                                        // is 0 after a completion or a reset.
                                        owner.videoView.seekTo(owner.movieUrl.getPlayProgress());
                                        owner.videoView.start();

                                        Utils.sendMsg(owner.uiHandler, Boolean.TRUE, 9);
                                        // The loader is shown and the 30-second stall timer
                                        // starts. onPrepared or BUFFERING_END cancel it. If
                                        // neither happens in time, message 25 switches host.
                                        Utils.sendMsg(this, 25, 30000L);
                                    }
                                    break;
                                }
                                case 9/*播放器缓冲*/: {
                                    // msg.obj must be a Boolean here. Any previous speed tracking
                                    // is cancelled before a new task starts, and tracking runs
                                    // only while the controls are hidden.
                                    boolean loading = (Boolean) msg.obj;
                                    if (owner.loadRoot != null) {
                                        owner.loadRoot.setVisibility(loading ? View.VISIBLE : View.GONE);
                                    }
                                    if (loading) {
                                        if (!owner.videoCtrlRoot.isShown()) {
                                            VodDataManager manager = VodDataManager.getInstance();
                                            manager.cancelSpeedTracking();
                                            manager.speedFuture = manager.submitTask(
                                                    manager.speedTask = new VodDataManager.SpeedTask(this));
                                        }
                                    } else {
                                        if (!owner.videoCtrlRoot.isShown()) {
                                            VodDataManager.getInstance().cancelSpeedTracking();
                                        }
                                    }
                                    break;
                                }
                                case 10/*下载速度*/: {
                                    String speed = (String) msg.obj;
                                    // The speed text goes to the loader label, the control bar
                                    // label, or both, whichever is on screen.
                                    if (owner.loadRoot.isShown()) {
                                        owner.loadSpeedView.setText(speed);
                                    }
                                    if (owner.videoCtrlRoot.isShown()) {
                                        owner.speedView.setText(speed);
                                    }
                                    break;
                                }
                                case 11/*进度条*/:
                                    updateSeekBar(owner);
                                    // Reschedules itself every second, so the refresh runs until
                                    // some other path removes message 11.
                                    Utils.sendMsg(this, 11, 1000L);
                                    break;
                                case 12/*快进快退*/:
                                    setOpStatus(owner, false, 0);
                                    // A target exactly at the end is pulled back 30 seconds, so
                                    // the seek does not land on the final frame.
                                    if (owner.playPosition == owner.durationMs) {
                                        owner.playPosition -= owner.seekStepMs;
                                    }
                                    owner.videoView.seekTo(owner.playPosition);
                                    owner.videoView.start();

                                    Utils.sendMsg(this, 11, 1000L);
                                    break;
                                case 13/*隐藏*/:
                                    // Hiding also stops the pending seek and the periodic refresh.
                                    // A seek that is still pending when the hide runs is dropped.
                                    Utils.removeMsg(this, 12);
                                    Utils.removeMsg(this, 11);
                                    owner.videoCtrlRoot.setVisibility(View.GONE);
                                    break;
                            }
                        } else {
                            // Progress is saved only while a prepared player is actually playing.
                            // A negative position, or one at or past the total, is saved as 0, so
                            // that episode restarts from the beginning.
                            if (owner.movieUrl != null
                                    && owner.isPlayerReady
                                    && owner.videoView != null
                                    && owner.videoView.isPlaying()) {
                                int progress = owner.videoView.getCurrentPosition();
                                if (progress < 0 ||
                                        progress >= owner.movieUrl.getPlayTotalProgress()) {
                                    progress = 0;
                                }
                                owner.movieUrl.setPlayProgress(progress);
                                MLog.d("c", "saveMovieUrlProgress " + owner.movieUrl);
                                DBMgr.Ins().insertPlayedMovieUrl(owner.movieUrl);
                            }
                            // The singleton manager keeps one play-URL task at a time. The
                            // previous future is cancelled and the previous task released before a
                            // new task is submitted with this handler.
                            VodDataManager manager = VodDataManager.getInstance();
                            Future future = manager.loadPlayUrlFuture;
                            if (future != null) {
                                future.cancel(true);
                                manager.loadPlayUrlFuture = null;
                            }
                            VodDataManager.LoadPlayUrlTask playUrlTask = manager.loadPlayUrlTask;
                            if (playUrlTask != null) {
                                playUrlTask.release();
                                manager.loadPlayUrlTask = null;
                            }
                            manager.loadPlayUrlFuture = manager.submitTask(
                                    manager.loadPlayUrlTask = new VodDataManager.LoadPlayUrlTask(owner.activity,
                                            owner.movie,
                                            owner.movieDetail,
                                            this));
                        }
                    } else {
                        // After a 30-second stall or an error, the next message 8 switches data
                        // host before loading, and message 24 triggers that load.
                        owner.pendingHostSwitch = true;
                        Utils.sendMsg(this, 24);
                    }
                } else {
                    // Message 20 stops the marquee and hides its container.
                    owner.marqueeView.cancelScroll();
                    owner.scrollRoot.setVisibility(View.GONE);
                }
            } else {
                // The notice text and duration come from app settings. A non-empty text is shown
                // in the marquee.
                AppAdapter appAdapter = AppAdapter.getInstance();
                String content = appAdapter.getStr(owner.getString(R.string.notice_text));
                long noticeDelaySecond = appAdapter.getLong(owner.getString(R.string.notice_duration));
                boolean isEmpty = TextUtils.isEmpty(content);
                if (!isEmpty) {
                    owner.marqueeView.setTextSize(owner.getResources().getDimension(R.dimen.detail_scroll_text_size));
                    owner.scrollRoot.setVisibility(View.VISIBLE);
                    owner.marqueeView.cancelScroll();

                    owner.marqueeView.setContent(content);
                }
                // The hide message is scheduled after the stored number of seconds. When the
                // duration is -1 and the text is non-empty, no hide is scheduled and the notice
                // stays. An empty text hides the notice at once.
                if (noticeDelaySecond != -1L || isEmpty) {
                    Utils.sendMsg(this, 20, isEmpty ? 0L : noticeDelaySecond * 1000L);
                }
            }
        }
    }

    public static void updateSeekBar(VodDetailFragment owner) {
        // Reads the player position into playPosition and sets the bar from it. The bar is left
        // unchanged while durationSec is 0, which is the case before prepare. For example, 90,000
        // ms of a 600 s video gives 15 percent.
        owner.playPosition = owner.videoView.getCurrentPosition();
        float curTime = owner.playPosition / 1000.0f;
        if (owner.durationSec != 0) {
            int progress = (int) (curTime * 100 / owner.durationSec);
            MLog.d("c", "upateVideoCtrlSeekBar progress=" + progress);
            owner.seekBar.setProgress(progress);
            owner.seekBar.setCurProgress(progress);
            owner.seekBar.setNumText(ViewUtils.formatTime((int) curTime));
        }
    }

    public static void updateSeekBarTo(VodDetailFragment owner, int playPosition) {
        // Same arithmetic as updateSeekBar, but it shows a given target without reading the player
        // or changing playPosition.
        float curTime = playPosition / 1000.0f;
        if (owner.durationSec != 0) {
            int progress = (int) (curTime * 100 / owner.durationSec);
            owner.seekBar.setProgress(progress);
            owner.seekBar.setCurProgress(progress);
            owner.seekBar.setNumText(ViewUtils.formatTime((int) curTime));
        }
    }

    public static void setOpStatus(VodDetailFragment owner, boolean isShow, int res) {
        // The status icon is shown with the given drawable or hidden. Callers pass 0 when hiding.
        if (owner.opStatusView != null) {
            owner.opStatusView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            owner.opStatusView.setBackgroundResource(res);
        }
    }

    public static void setFullScreen(VodDetailFragment owner, boolean isFullScreen) {
        // Full screen stretches the play root to match its parent and hides the detail content.
        // Leaving full screen hides the play root, restores the detail and its fixed height, and
        // pauses the video.
        ViewGroup.LayoutParams layoutParams = owner.playRoot.getLayoutParams();
        if (isFullScreen) {
            owner.playRoot.setVisibility(View.VISIBLE);
            owner.contentRoot.setVisibility(View.GONE);
            owner.smallImgView.setVisibility(View.GONE);

            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            owner.playRoot.setLayoutParams(layoutParams);
        } else {
            owner.contentRoot.setVisibility(View.VISIBLE);
            owner.playRoot.setVisibility(View.GONE);
            owner.smallImgView.setVisibility(View.VISIBLE);

            layoutParams.height = (int)owner.getResources().getDimension(R.dimen.detail_page_play_root_v_height);
            owner.playRoot.setLayoutParams(layoutParams);

            owner.videoView.pause();
        }

        owner.playRoot.invalidate();
        // The focus move is posted so that it runs after the new layout and visibility changes
        // take effect.
        owner.playRoot.post(new PlaybackFocusTask(owner, isFullScreen));
    }

    public static VodDetailFragment newInstance(Context context, VODMovie movie) {
        // The movie is stored under the load_datas string key, which onCreate reads back.
        VodDetailFragment fragment = new VodDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(context.getString(R.string.load_datas), movie);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d("c", "onCreate");

        uiHandler = new PlayHandler(this);

        screenWidth = ScreenUtils.getScreenWidth();

        clickListener = new DetailClickListener(this);
        focusListener = new DetailFocusListener(this);
        keyListener = new DetailKeyListener(this);

        groupClickListener = new GroupItemListener(this);
        episodeClickListener = new EpisodeItemListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            movie = bundle.getParcelable(getString(R.string.load_datas));
        }
        hostUtil = HostUtil.Ins();
        actManager = VodDataManager.getInstance();

        groupAdapter = new JujiCategoryAdapter();
        episodeAdapter = new EpisodeListAdapter();

        groupAdapter.addRvItemListener(groupClickListener);
        episodeAdapter.addRvItemListener(episodeClickListener);

        preparedListener = new PlayerPreparedListener(this);
        infoListener = new PlayerInfoListener(this);
        errorListener = new PlayerErrorListener(this);
        completionListener = new PlayerCompletionListener(this);

        touchListener = new PlayerTouchListener(this);

        if (!hasLoadedProfile) {
            try {
                requestProfile = RequestProfileLoader.INSTANCE.load(getContext());
                new Thread(new PostTask(1, this)).start();
                hasLoadedProfile = true;
            } catch (Exception ignored) {
            }
        }
    }

    public final void setAspectRatio(int ratio) {
        // Any value other than 4 or 5 is treated as 4. The view and its render view change only
        // when the ratio differs, but the choice is saved under app_resolution every time.
        int normalized = 4;
        if (ratio == 5 || ratio == 4) {
            normalized = ratio;
        }
        if (videoView != null && videoView.aspectRatio != normalized) {
            videoView.aspectRatio = normalized;
            RenderView renderView = videoView.renderView;
            if (renderView != null) {
                renderView.setAspectRatio(normalized);
            }
        }
        AppAdapter.getInstance().saveInt(getString(R.string.app_resolution), normalized);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d("c", "onActivityCreated");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        MLog.d("c", "onCreateView " + rootView);
        if (rootView == null) {
            activity = getActivity();
            rootView = (ViewGroup) inflater.inflate(R.layout.detail_page, container, false);

            titleView = rootView.findViewById(R.id.movie_title_v);

            seekBar = rootView.findViewById(R.id.ui_seekbar);
            totalTimeView = rootView.findViewById(R.id.total_time_v);
            speedView = rootView.findViewById(R.id.speed_v);

            smallImgView = rootView.findViewById(R.id.details_small_img);

            mainTitleView = rootView.findViewById(R.id.details_main_title);
            directorView = rootView.findViewById(R.id.details_dy);
            actorView = rootView.findViewById(R.id.details_yy);
            overviewView = rootView.findViewById(R.id.details_overview_text);

            upRecycler = rootView.findViewById(R.id.details_list_up);
            downRecycler = rootView.findViewById(R.id.details_list_down);

            playButton = rootView.findViewById(R.id.details_op_play);
            favButton = rootView.findViewById(R.id.details_op_fav);
            fullScreenButton = rootView.findViewById(R.id.details_op_fulls);
            jujiButton = rootView.findViewById(R.id.details_op_juji);

            ratio43Button = rootView.findViewById(R.id.details_op_4_3);
            ratio169Button = rootView.findViewById(R.id.details_op_16_9);

            opRoot = rootView.findViewById(R.id.details_op_root);

            playRoot = rootView.findViewById(R.id.detail_page_play_root_v);
            loadRoot = rootView.findViewById(R.id.detail_load_root_v);
            contentRoot = rootView.findViewById(R.id.detail_page_content_root_v);
            videoCtrlRoot = rootView.findViewById(R.id.detail_video_ctrl_root_v);
            loadSpeedView = rootView.findViewById(R.id.detail_load_speed_v);
            playTipsView = rootView.findViewById(R.id.detail_play_tips_v);
            opStatusView = rootView.findViewById(R.id.detail_op_v);

            scrollRoot = rootView.findViewById(R.id.scroll_root);
            marqueeView = rootView.findViewById(R.id.scroll_tv);

            playButton.setOnClickListener(clickListener);
            jujiButton.setOnClickListener(clickListener);
            favButton.setOnClickListener(clickListener);
            fullScreenButton.setOnClickListener(clickListener);
            ratio43Button.setOnClickListener(clickListener);
            ratio169Button.setOnClickListener(clickListener);

            playButton.setOnKeyListener(keyListener);
            jujiButton.setOnKeyListener(keyListener);
            favButton.setOnKeyListener(keyListener);
            fullScreenButton.setOnKeyListener(keyListener);
            ratio43Button.setOnKeyListener(keyListener);
            ratio169Button.setOnKeyListener(keyListener);

            playButton.setOnFocusChangeListener(focusListener);
            jujiButton.setOnFocusChangeListener(focusListener);
            favButton.setOnFocusChangeListener(focusListener);
            fullScreenButton.setOnFocusChangeListener(focusListener);
            ratio43Button.setOnFocusChangeListener(focusListener);
            ratio169Button.setOnFocusChangeListener(focusListener);

            upListRoot = rootView.findViewById(R.id.details_list_root_up_v);
            downListRoot = rootView.findViewById(R.id.details_list_root_down_v);
            overviewRoot = rootView.findViewById(R.id.details_overview);
            episodeRoot = rootView.findViewById(R.id.details_rv_root);

            videoView = rootView.findViewById(R.id.video_view);

            videoView.setOnCompletionListener(completionListener);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnInfoListener(infoListener);
            videoView.setOnErrorListener(errorListener);
            videoView.setOnKeyListener(keyListener);
            videoView.setOnTouchListener(touchListener);

            // Groups scroll in one horizontal row. Episodes sit in a 10-column grid, which matches
            // the top-row test in EpisodeItemListener.
            upRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            upRecycler.setAdapter(groupAdapter);
            upRecycler.addItemDecoration(new CategoryOffsetDecoration(getContext()));

            columnCount = 10;
            downRecycler.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
            downRecycler.setAdapter(episodeAdapter);
            downRecycler.addItemDecoration(new JujiItemDecoration(getContext()));

            // A detail scan is started only when arguments supplied a movie. The manager's
            // previous scan task and future are released and cancelled first, so only the newest
            // scan stays tracked.
            if (movie != null) {
                VodDataManager manager = VodDataManager.getInstance();
                VodDataManager.ScanMovieDetailsTask detailTask = manager.scanMovieDetailsTask;
                if (detailTask != null) {
                    detailTask.release();
                    manager.scanMovieDetailsTask = null;
                }
                Future future = manager.scanMovieDetailsFuture;
                if (future != null) {
                    future.cancel(true);
                    manager.scanMovieDetailsFuture = null;
                }
                manager.scanMovieDetailsFuture = manager.submitTask(
                        manager.scanMovieDetailsTask = new VodDataManager.ScanMovieDetailsTask(manager, getContext(), movie, uiHandler));
            }

            // Message 19 shows the notice marquee as soon as the view exists.
            Utils.sendMsg(uiHandler, 19);

            startBgView = rootView.findViewById(R.id.start_v);
            // The background image path comes from the start_bg preferences. A load failure shows
            // plain black.
            SPUtils sp = SPUtils.getInstance("start_bg");
            MLog.d("c", "vodbg=" + sp.getString("vodbg", ""));
            Glide.with(this)
                    .load(sp.getString("vodbg", ""))
                    .error(R.color.colorBlack)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(startBgView);
        }
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        MLog.d("c", "onDestroyView");
    }

    @Override
    public final void onPause() {
        super.onPause();
        MLog.d("c", "onPause");
        isResumed = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        MLog.d("c", "onResume");
        isResumed = true;
        if (scrollRoot != null && (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE)) {
            if (marqueeView != null && !marqueeView.isRunning) {
                ExecutorService executor = marqueeView.executor;
                if (executor != null) {
                    marqueeView.isRunning = true;
                    marqueeView.cancelScroll();
                    marqueeView.scrollFuture = executor.submit(
                            marqueeView.scrollTask = new MarqueeView.ScrollTask(marqueeView));
                }
            }
        }

        // When the player was prepared, or a URL load was left pending while paused, message 24
        // reloads the URL from the saved progress.
        if (isPlayerReady || pendingUrlLoad) {
            pendingUrlLoad = false;
            Utils.sendMsg(uiHandler, 24);
        }
    }

    @Override
    public final void onStart() {
        // Read from stopped before super.onStart() runs. When true, the next token event, not
        // onStart, triggers the reload.
        hasPendingToken = stopped;
        super.onStart();
        MLog.d("c", "onStart");
        if (tokenListener == null) {
            tokenListener = new TokenListener(this);
        }
        if (actManager != null) {
            actManager.addActListener(tokenListener);
        }
        // without a pending replay the headers are applied right away
        if (!hasPendingToken) {
            tokenListener.onToken();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MLog.d("c", "onViewCreated");
    }

    @Override
    public final void onExStop() {
        super.onExStop();
        MLog.d("c", "execExStop");
        // The favourite state is saved only when it changed on this page, once the detail loaded.
        if (movieDetail != null && isFav != movie.getIsFav()) {
            VodDataManager.getInstance().saveDalreTix(getContext(), null, movie, isFav, true, null);
        }

        if (scrollRoot != null && (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE)) {
            if (marqueeView != null) {
                marqueeView.cancelScroll();
            }
        }
    }

    @Override
    public final void onExDestroy() {
        super.onExDestroy();
        MLog.d("c", "execExDestroy");
        VodDataManager.getInstance().cancelSpeedTracking();

        EventRegistry.getInstance().unregister(this);

        if (actManager != null) {
            actManager.delActListener(tokenListener);
        }

        // Clearing the movie and URL here means a callback running after this point has neither.
        movieUrl = null;
        movie = null;

        if (videoView != null) {
            ListenerHolder holder = videoView.listenerHolder;
            if (holder != null) {
                holder.listener = null;
                videoView.listenerHolder = null;
            }
            videoView = null;
        }
        // removeCallbacksAndMessages(null) drops every pending message, including stall, refresh
        // and hide timers. Clearing the owner makes any later handleMessage return at once.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.owner = null;
            uiHandler = null;
        }
        if (touchListener != null) {
            if (touchListener.gestureListener != null) {
                touchListener.gestureListener.owner = null;
                touchListener.gestureListener = null;
            }
            touchListener.gestureDetector = null;
            touchListener = null;
        }
        if (clickListener != null) {
            clickListener.owner = null;
            clickListener = null;
        }

        if (keyListener != null) {
            keyListener.owner = null;
            keyListener = null;
        }

        if (tokenListener != null) {
            tokenListener.owner = null;
            tokenListener = null;
        }

        // The group and episode listener lists are emptied and detached, and the group titles are
        // cleared, before the adapters are dropped.
        if (groupAdapter != null) {
            groupAdapter.removeRvItemListener(groupClickListener);
            JujiCategoryAdapter adapter = groupAdapter;
            List<String> pageTitles = adapter.labels;
            if (pageTitles != null) {
                pageTitles.clear();
                adapter.labels = null;
            }
            ArrayList items = adapter.listeners;
            if (items != null) {
                items.clear();
                adapter.listeners = null;
            }
            groupAdapter = null;
        }
        if (episodeAdapter != null) {
            episodeAdapter.removeRvItemListener(episodeClickListener);
            EpisodeListAdapter adapter = episodeAdapter;
            ArrayList items = adapter.listeners;
            if (items != null) {
                items.clear();
                adapter.listeners = null;
            }
            episodeAdapter = null;
        }
        // With its owner null, each item listener returns at its null check instead of touching
        // the destroyed fragment.
        if (groupClickListener != null) {
            groupClickListener.owner = null;
            groupClickListener = null;
        }
        if (episodeClickListener != null) {
            episodeClickListener.owner = null;
            episodeClickListener = null;
        }
    }
}
