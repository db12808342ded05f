/*
 * Runs a three-pane screen: a left list of two kinds, a right text list with one entry, and a
 * movie grid. Choosing a different left kind resets its paging and asks VodDataManager to load it
 * into uiHandler. The handler's message 3 appends the batch to loadedMovies, refills the grid in
 * reverse and sets the kind and page labels, while message 48 updates the page label on each grid
 * selection and message 6 shows a toast. D-pad keys move focus between panes: the pane being left
 * gets FOCUS_BLOCK_DESCENDANTS and a runnable posted afterwards finishes the move, and these
 * focusability values are also read back to tell which pane holds focus. onCreate makes the
 * handler and listeners once, onCreateView builds views lazily so reruns reuse them, onExStop
 * removes the grid's select listener and onExDestroy unhooks adapters and the handler.
 */
package app.dalretix;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.base.BaseFragment;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.zalvetor.MainActivity;
import com.views.MRecyclerView;

import app.vod.ui.DalreTixKindAdapter;
import app.vod.ui.ChannelSelectRunnable;
import app.vod.ui.MovieAdapter;
import app.vod.ui.MovieLoadRunnable;
import app.vod.ui.TextKindAdapter;
import app.vod.ui.TextKindRestoreRunnable;
import app.dialog.MovieItemDecoration;
import listener.RvItemListener;
import app.vod.loader.VodDataManager;
import common.EventRegistry;
import helper.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import utils.MGridLayoutManager;

public class DalreTixFragment extends BaseFragment {

    /**
     * Views, lists and adapters live in fields so a later onCreateView finds them non-null and
     * skips inflation, lookups and adapter setup.
     */
    public View rootView;
    public FrameLayout kindLeftRoot;
    public FrameLayout kindRightRoot;
    public FrameLayout contentRoot;

    public TextView kindText;
    public TextView pageText;

    public RecyclerView kindLeftList;
    public RecyclerView kindRightList;
    public MRecyclerView contentList;

    public DalreTixKindAdapter kindLeftAdapter;
    public TextKindAdapter kindRightAdapter;
    public MovieAdapter contentAdapter;

    public UiHandler uiHandler;
    public KindListener kindListener;
    public MovieListener movieListener;
    public EmptyMovieListener emptyMovieListener;
    public ContentFocusListener contentFocusListener;

    public ImageView startBackground;

    public ProgressDialog progressDialog;
    /**
     * Every batch from message 3 is appended here in arrival order. It is cleared whenever a
     * different left kind is chosen, and its size is compared with the kind's total before the
     * down key loads more.
     */
    public final ArrayList loadedMovies = new ArrayList();


    /**
     * Runs loader results and UI updates on the looper of the thread that constructed it, which is
     * the thread running onCreate().
     */
    public static final class UiHandler extends Handler {

        /**
         * Cleared by onExDestroy, after which handleMessage ignores anything still delivered.
         */
        public DalreTixFragment fragment;

        public UiHandler(DalreTixFragment fragment) {
            super();
            this.fragment = fragment;
        }

        /**
         * Dispatches on msg.what: 6 shows a toast, 3 applies a load result, 48 updates the page
         * label, and other codes are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            if (fragment == null) {
                return;
            }
            Bundle datas;
            switch (msg.what) {
                //show toast tips
                case 6:
                    datas = msg.getData();
                    if (datas != null) {
                        // The sender must use the same string resources, info_key and
                        // toast_params_key, as bundle keys.
                        String tips = datas.getString(fragment.getString(R.string.info_key));
                        int[] params = datas.getIntArray(fragment.getString(R.string.toast_params_key));
                        int paramsNum = params == null ? 0 : params.length;

                        // The four values go to showToast as gravity, x offset, y offset and text
                        // size, the same order as the last-page toast calls. Any other length or a
                        // missing array shows nothing.
                        if (paramsNum == 4) {
                            ViewUtils.showToast(fragment.getActivity(),
                                    tips, params[0], params[1], params[2], params[3]);
                        }
                    }
                    break;
                // Any progress dialog is closed first, even when the bundle or adapter is missing.
                case 3:
                    if (fragment.progressDialog != null) {
                        fragment.progressDialog.dismiss();
                        fragment.progressDialog = null;
                    }

                    datas = msg.getData();
                    if (datas != null && fragment.contentAdapter != null) {
                        // The bundle must carry the batch under the load_datas string key. Batches
                        // accumulate across loads of the same kind.
                        fragment.loadedMovies.addAll(
                                datas.getParcelableArrayList(fragment.getString(R.string.load_datas)));

                        // The grid shows the accumulated list back to front: loaded [A, B, C]
                        // becomes [C, B, A], so the newest items come first.
                        ArrayList reversedMovies = new ArrayList();
                        for (int i = fragment.loadedMovies.size() - 1; i >= 0; --i) {
                            reversedMovies.add(fragment.loadedMovies.get(i));
                        }

                        MovieAdapter adapter = fragment.contentAdapter;
                        boolean isFavList = datas.getBoolean("isFavList");
                        // The adapter's list is refilled in place and itemCount is set by hand to
                        // its size; the key handling in this class reads itemCount as the grid's
                        // item count.
                        ArrayList movies = adapter.movies;
                        if (movies != null) {
                            movies.clear();
                        }
                        movies.addAll(reversedMovies);
                        adapter.itemCount = movies == null ? 0 : movies.size();
                        adapter.notifyDataSetChanged();
                        // MovieLoadRunnable is posted to the grid's queue, so it runs after this
                        // message returns. It gets the isFavList flag, which is false when absent.
                        adapter.recyclerView.post(new MovieLoadRunnable(adapter, isFavList));

                        // An empty result while the right pane is not open and the left pane is
                        // blocked (the state after moving from the right pane into the grid) sends
                        // focus from the grid back to the right pane. The steps are the same as a
                        // left key in the grid's first column.
                        if (fragment.contentAdapter.itemCount <= 0 &&
                                fragment.kindRightRoot.getDescendantFocusability() != ViewGroup.FOCUS_AFTER_DESCENDANTS &&
                                fragment.kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {

                            fragment.contentAdapter.setFocusBorderVisibility(false);
                            MovieAdapter.MovieViewHolder holder = fragment.contentAdapter.selectedHolder;
                            if (holder != null) {
                                holder.titleView.setSelected(false);
                            }
                            ViewUtils.setFocus(fragment.contentRoot, false, false);
                            ViewUtils.setFocus(fragment.contentList, false, false);
                            fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                            ViewUtils.setFocus(fragment.kindRightRoot, true, false);
                            ViewUtils.setFocus(fragment.kindRightList, true, true);
                            // Descendant focus on the right pane is reopened, and its selected
                            // item refocused, only in this posted runnable, after the grid has
                            // been blocked.
                            fragment.kindRightList.post(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    fragment.kindRightAdapter.restoreSelectedFocus();
                                }
                            });
                        }

                        Resources r = fragment.getResources();
                        String sKind = datas.getString(fragment.getString(R.string.kind_info_key));
                        // pos is the selected kind's name length plus one. The first pos
                        // characters of the kind label get the big size and the rest the small
                        // one. Example: a 2-character name gives pos 3, so characters 0 to 2 are
                        // big. The label must be at least pos characters long or setSpan throws.
                        int pos = fragment.kindLeftAdapter.getSelectedKind().getName().length();
                        pos += 1;

                        int size = (int) r.getDimension(R.dimen.main_kind_big_textsize);
                        int size2 = (int) r.getDimension(R.dimen.main_kind_small_textsize);

                        Spannable str = new SpannableString(sKind);
                        str.setSpan(new AbsoluteSizeSpan(size), 0, pos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        str.setSpan(new AbsoluteSizeSpan(size2), pos, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        fragment.kindText.setText(str);

                        // The page label is taken from the bundle here, and message 48 overwrites
                        // it when a grid item is selected.
                        fragment.pageText.setText(datas.getString(r.getString(R.string.page_info_key)));
                    }

                    // Reset after every load result, with or without data, so the next up press on
                    // the top row can start another load.
                    fragment.movieListener.cacheKeyCode = -1;
                    break;
                // Sent by MovieListener.onItemSelected with the 1-based item number, which is
                // shown against the selected kind's total movie count.
                case 48:
                    datas = msg.getData();
                    // getData never returns null, and a missing page reads as 0.
                    int page = datas.getInt("page");

                    String info = fragment.getString(R.string.main_page_fmt_new,
                            page, fragment.kindLeftAdapter.getSelectedKind().getTotalMovieNum());

                    fragment.pageText.setText(info);
                    break;
            }
        }
    }

    /**
     * Drives the left kind list. Choosing a different position resets that kind's paging and loads
     * it, and the right key hands focus to the right pane.
     */
    public static final class KindListener implements RvItemListener {

        public DalreTixFragment fragment;

        public KindListener(DalreTixFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(int position) {
            MLog.d("l", String.format("PKind onItemSelected %d", position));
            if (fragment == null) {
                return;
            }
            DalreTixKindAdapter kindAdapter = fragment.kindLeftAdapter;
            // Re-selecting the current position does nothing, so moving focus back onto a kind
            // does not reload it.
            if (position != kindAdapter.selectedPosition) {
                kindAdapter.selectedPosition = position;
                VODKind kind = kindAdapter.getSelectedKind();
                // Paging is reset before the load request, whose result comes back through
                // uiHandler as message 3.
                kind.setUiPageIndex(-1);
                kind.setUiPageTotalNum(0);

                VodDataManager.getInstance().loadDalreTix(fragment.getContext(),
                        fragment.uiHandler, kind, false, false);

                // Cleared so the next message 3 starts a new accumulation for the chosen kind.
                fragment.loadedMovies.clear();
            }
        }

        @Override
        public void onItemClick(View v, int position) {
            if (fragment == null) {
                return;
            }
            // True when the left pane's descendants are blocked, the state set when focus leaves
            // it for the right pane.
            boolean isKindLeftFocused = fragment.kindLeftRoot.getDescendantFocusability() ==
                    ViewGroup.FOCUS_BLOCK_DESCENDANTS;
            if (isKindLeftFocused) {
                // findViewHolderForAdapterPosition returns null when the selected row is not laid
                // out, and the highlight is then skipped.
                DalreTixKindAdapter.KindViewHolder kindViewHolder = (DalreTixKindAdapter.KindViewHolder) fragment.kindLeftAdapter
                        .recyclerView.findViewHolderForAdapterPosition(fragment.kindLeftAdapter.selectedPosition);

                if (kindViewHolder != null) {
                    TextView textView = kindViewHolder.textView;
                    textView.setTextColor(Color.WHITE);
                    ViewUtils.setFocus(textView, true, true);
                }
            }
            // The reload matches onItemSelected. The selected text colour is refreshed after it
            // only in the blocked case.
            DalreTixKindAdapter kindAdapter = fragment.kindLeftAdapter;
            if (position != kindAdapter.selectedPosition) {
                kindAdapter.selectedPosition = position;
                VODKind kind = kindAdapter.getSelectedKind();
                kind.setUiPageIndex(-1);
                kind.setUiPageTotalNum(0);

                VodDataManager.getInstance().loadDalreTix(fragment.getContext(),
                        fragment.uiHandler, kind, false, false);

                fragment.loadedMovies.clear();
            }
            if (isKindLeftFocused) {
                fragment.kindLeftAdapter.updateSelectedTextColor();
            }
        }


        @Override
        public void onItemKey(int position, int keyCode) {
            if (fragment == null) {
                return;
            }
            // Only the right key is handled, and only when the right list has items; otherwise
            // focus stays on the left.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (fragment.kindRightAdapter.itemCount > 0) {
                    fragment.kindLeftAdapter.updateSelectedTextColor();
                    ViewUtils.setFocus(fragment.kindLeftRoot, false, false);
                    ViewUtils.setFocus(fragment.kindLeftList, false, false);
                    // Blocking the left pane's descendants is the marker that onItemClick and
                    // message 3 check to tell that focus has left this pane.
                    fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    ViewUtils.setFocus(fragment.kindRightRoot, true, false);

                    // KindFocusRunnable is posted on the grid's queue and opens the right pane
                    // after these focus changes.
                    fragment.contentList.post(new KindFocusRunnable(KindListener.this));
                }
            }
        }
    }


    public static final class MovieListener implements RvItemListener {

        public DalreTixFragment fragment;
        /**
         * Key code of the last up press that started a load, or -1. Only message 3 resets it.
         */
        public int cacheKeyCode;

        public MovieListener(DalreTixFragment fragment) {
            super();

            this.fragment = fragment;
            this.cacheKeyCode = -1;
        }


        @Override
        public void onItemSelected(int pageIndex) {
            if (fragment == null) {
                return;
            }
            // This converts the 0-based position to 1-based. With spanCount 4, position 5 gives
            // 6/4 = 1, and 6 % 4 != 0 makes it row 2. Position 3 gives row 1, position 0 row 1.
            pageIndex += 1;

            // scrollPos holds the item's 1-based row and selectedIndex its 0-based position, both
            // stored on the adapter.
            int scrollPos = pageIndex / fragment.contentAdapter.spanCount;
            if (pageIndex % fragment.contentAdapter.spanCount != 0) {
                scrollPos += 1;
            }
            fragment.contentAdapter.scrollPos = scrollPos;
            fragment.contentAdapter.selectedIndex = pageIndex - 1;

            Bundle datas = new Bundle();
            datas.putInt("page", pageIndex);

            // The label is not set here; the 1-based number goes through uiHandler as message 48.
            Utils.sendMsg(fragment.uiHandler, datas, 48);
        }

        @Override
        public void onItemKey(int index, int keyCode) {
            if (fragment == null) {
                return;
            }
            MLog.d("l", String.format("Movie onItemKey cacheKeyCode=%d", cacheKeyCode));
            VodDataManager vodManager = VodDataManager.getInstance();

            if (cacheKeyCode != keyCode) {
                // a new key direction drops the pending load
                VodDataManager.LoadDalreTixTask loadTask = vodManager.loadDalreTixTask;
                if (loadTask != null) {
                    // The task is released and its future cancelled with interruption. Both fields
                    // are nulled so the manager holds no pending load.
                    loadTask.release();
                    vodManager.loadDalreTixTask = null;
                }
                Future loadFuture = vodManager.loadDalreTixFuture;
                if (loadFuture != null) {
                    loadFuture.cancel(true);
                    vodManager.loadDalreTixFuture = null;
                }
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up from the top row (index below spanCount) loads once. cacheKeyCode then
                    // blocks further up loads until message 3 resets it.
                    if (index < fragment.contentAdapter.spanCount && cacheKeyCode != KeyEvent.KEYCODE_DPAD_UP) {
                        vodManager.loadDalreTix(fragment.getContext(),
                                fragment.uiHandler, fragment.kindLeftAdapter.getSelectedKind(), true, false);

                        cacheKeyCode = keyCode;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left from the first column hands focus to the right pane. With spanCount 4,
                    // indexes 0, 4 and 8 qualify, while 5 does not.
                    if (index % fragment.contentAdapter.spanCount == 0) {
                        fragment.contentAdapter.setFocusBorderVisibility(false);

                        MovieAdapter.MovieViewHolder holder = fragment.contentAdapter.selectedHolder;
                        if (holder != null) {
                            holder.titleView.setSelected(false);
                        }
                        ViewUtils.setFocus(fragment.contentRoot, false, false);
                        ViewUtils.setFocus(fragment.contentList, false, false);
                        fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        ViewUtils.setFocus(fragment.kindRightRoot, true, false);
                        ViewUtils.setFocus(fragment.kindRightList, true, true);

                        // RightPaneFocusRunnable reopens the right pane's descendants after a
                        // post.
                        fragment.kindRightList.post(new RightPaneFocusRunnable(MovieListener.this));
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Counts the items after the focused one: with 100 items, index 69 gives 30,
                    // the first value that acts, and index 99 gives 0. Kinds with 80 movies or
                    // fewer never enter this branch.
                    int remain = fragment.contentAdapter.itemCount - index - 1;
                    if (fragment.kindLeftAdapter.getSelectedKind().getTotalMovieNum() > 80 &&
                            remain <= 30) {
                        if (remain == 0) {
                            Resources r = fragment.getResources();

                            int gravity = Gravity.RIGHT | Gravity.BOTTOM;
                            int x = (int) r.getDimension(R.dimen.main_movie_last_page_tips_xoffset);
                            int y = (int) r.getDimension(R.dimen.main_movie_last_page_tips_yoffset);
                            int size = (int) r.getDimension(R.dimen.main_movie_page_tips_textsize);

                            ViewUtils.showToast(fragment.getContext(),
                                    fragment.getString(R.string.last_page_tips), gravity,
                                    x, y, size);

                        } else if (vodManager.isScanMoviesDone() &&
                                vodManager.isScanMoviesForServerDone() &&
                                fragment.loadedMovies.size() < fragment.kindLeftAdapter.getSelectedKind().getTotalMovieNum()) {

                            // More movies are requested only while both scans report done and
                            // fewer are loaded than the kind's total.
                            vodManager.loadDalreTix(fragment.getContext(), fragment.uiHandler,
                                    fragment.kindLeftAdapter.getSelectedKind(), false, false);
                        }
                    }
                    break;
                // Menu opens a confirm dialog naming the selected kind, and the positive button
                // hands the fragment to DeleteConfirmListener.
                case KeyEvent.KEYCODE_MENU:
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                    builder.setTitle(fragment.getString(R.string.tips));
                    builder.setMessage(fragment.getString(R.string.del_movie_from_fav_history,
                            fragment.kindLeftAdapter.getSelectedKind().getName()));
                    builder.setPositiveButton(R.string.del_movie, new DeleteConfirmListener(fragment));
                    builder.setNegativeButton(R.string.cancel, new DismissDialogListener());
                    builder.create().show();

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemClick(View v, int index) {
            if (fragment == null) {
                return;
            }
            MovieAdapter adapter = fragment.contentAdapter;
            VODMovie movie = null;
            // An index outside the list, or an item that is not a VODMovie, is caught and leaves
            // movie null, so the click does nothing.
            try {
                movie = (VODMovie) adapter.movies.get(index);
            } catch (Exception e) {
                // no movie at this index
            }
            if (movie != null) {
                FragmentActivity activity = fragment.getActivity();
                // Only a MainActivity host switches to the detail screen; other hosts ignore the
                // click.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).changeFragment(
                            VodDetailFragment.newInstance(fragment.getContext(), movie));
                }
            }
        }
    }


    /**
     * Drives the right text list. A click opens a confirm dialog, left returns focus to the left
     * pane, and right enters the grid when it has items.
     */
    public static final class EmptyMovieListener implements RvItemListener {

        public DalreTixFragment fragment;

        public EmptyMovieListener(DalreTixFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(int position) {
            //just do nothing
        }

        @Override
        public void onItemClick(View v, int position) {
            if (fragment == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

            String tips = fragment.getString(R.string.tips);
            builder.setTitle(tips);
            builder.setMessage(fragment.getString(R.string.empty_movie_from_fav_history,
                    fragment.kindLeftAdapter.getSelectedKind().getName()));
            // The positive button hands the fragment to EmptyConfirmListener.
            builder.setPositiveButton(R.string.empty_movie, new EmptyConfirmListener(fragment));
            builder.setNegativeButton(R.string.cancel, new CancelDialogListener());
            builder.create().show();
        }

        @Override
        public void onItemKey(int position, int keyCode) {
            if (fragment == null) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // The right list's selection is highlighted before the pane is blocked, and
                    // HighlightCurrentTask, posted on the left list, finishes the move.
                    fragment.kindRightAdapter.highlightSelected();
                    ViewUtils.setFocus(fragment.kindRightRoot, false, false);
                    ViewUtils.setFocus(fragment.kindRightList, false, false);
                    fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    ViewUtils.setFocus(fragment.kindLeftRoot, true, false);

                    fragment.kindLeftList.post(new HighlightCurrentTask(EmptyMovieListener.this));
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Entering the grid needs at least one item. The grid's focus border is hidden
                    // first, and SelectIndexZeroTask, posted on the grid, finishes the move.
                    if (fragment.contentAdapter.itemCount > 0) {
                        fragment.contentAdapter.setFocusBorderVisibility(false);
                        fragment.kindRightAdapter.highlightSelected();
                        ViewUtils.setFocus(fragment.kindRightRoot, false, false);
                        ViewUtils.setFocus(fragment.kindRightList, false, false);
                        fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        ViewUtils.setFocus(fragment.contentRoot, true, false);
                        fragment.contentList.post(new SelectIndexZeroTask(this));
                    }
                    break;
            }
        }
    }


    /**
     * Forwards MRecyclerView's select-index callback to MovieAdapter.focusItem. It does nothing
     * once onExDestroy clears fragment, or while no adapter exists.
     */
    public static final class ContentFocusListener implements MRecyclerView.OnSelectIndexListener {

        public DalreTixFragment fragment;

        public ContentFocusListener(DalreTixFragment fragment) {
            super();

            this.fragment = fragment;
        }

        @Override
        public void onSelectIndex(int position) {
            if (fragment == null) {
                return;
            }
            if (fragment.contentAdapter != null) {
                fragment.contentAdapter.focusItem(position);
            }
        }
    }


    /**
     * Unregisters from EventRegistry and detaches both side adapters from their lists and
     * listeners. It clears contentFocusListener's back-reference and empties the handler's queue
     * before clearing its fragment, so no queued message reaches a destroyed fragment.
     */
    @Override
    public final void onExDestroy() {
        super.onExDestroy();
        MLog.d("l", "execExDestroy");

        EventRegistry.getInstance().unregister(this);

        DalreTixKindAdapter kindAdapter = kindLeftAdapter;
        if (kindAdapter != null) {
            kindAdapter.recyclerView = null;
            kindAdapter.removeRvItemListener(kindListener);
            kindLeftAdapter = null;
        }
        if (contentFocusListener != null) {
            contentFocusListener.fragment = null;
            contentFocusListener = null;
        }
        TextKindAdapter textAdapter = kindRightAdapter;
        if (textAdapter != null) {
            textAdapter.recyclerView = null;
            textAdapter.removeRvItemListener(emptyMovieListener);
            kindRightAdapter = null;
        }
        if (uiHandler != null) {
            // A null token removes every pending callback and message of this handler.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.fragment = null;
            uiHandler = null;
        }
    }

    @Override
    public final void onExStop() {
        super.onExStop();
        MLog.d("l", "execExStop");

        // onCreateView registers contentFocusListener again each time it runs. It is removed here, and the
        // count is decremented together with the list removal to keep them in step.
        MRecyclerView list = contentList;
        if (contentFocusListener != null) {
            ArrayList selectListeners = list.selectListeners;
            if (selectListeners != null) {
                // Only the first occurrence is removed, so each stop undoes one onCreateView
                // registration. The counter is left alone when the listener is absent.
                int index = selectListeners.indexOf(contentFocusListener);
                if (index >= 0) {
                    list.selectListeners.remove(index);
                    list.selectListenerCount.decrementAndGet();
                }
            }
        }
    }

    /**
     * Only calls super and logs, like onPause and onStart.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d("l", "onActivityCreated");
    }

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        MLog.d("l", "onCreate");

        // Handler and listeners are created once here. onCreateView can run many times and reuses them.
        uiHandler = new UiHandler(this);
        kindListener = new KindListener(this);
        movieListener = new MovieListener(this);
        emptyMovieListener = new EmptyMovieListener(this);
        contentFocusListener = new ContentFocusListener(this);
    }

    /**
     * Builds the three panes once: inflation, lookups, layout managers, item decoration, scroll
     * listener and adapters are all behind null checks. Each call still re-adds
     * contentFocusListener, looks up startBackground and reloads its image.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        MLog.d("l", "onCreateView");

        final FragmentActivity activity = getActivity();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fav_history_fragment, container, false);
        }
        if (kindLeftRoot == null) {
            kindLeftRoot = (FrameLayout) rootView.findViewById(R.id.fav_history_kind_l_root);
        }
        if (kindRightRoot == null) {
            kindRightRoot = (FrameLayout) rootView.findViewById(R.id.fav_history_kind_r_root);
        }
        if (contentRoot == null) {
            contentRoot = (FrameLayout) rootView.findViewById(R.id.fav_history_content_root);
        }
        if (kindText == null) {
            kindText = (TextView) rootView.findViewById(R.id.fav_history_content_kind_v);
        }
        if (pageText == null) {
            pageText = (TextView) rootView.findViewById(R.id.fav_history_content_page_v);
        }
        if (kindLeftList == null) {
            kindLeftList = (RecyclerView) rootView.findViewById(R.id.fav_history_kind_l_list);
            kindLeftList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }
        if (kindRightList == null) {
            kindRightList = (RecyclerView) rootView.findViewById(R.id.fav_history_kind_r_list);
            kindRightList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        }
        if (contentList == null) {
            contentList = (MRecyclerView) rootView.findViewById(R.id.fav_history_content_list);
            contentList.setLayoutManager(new MGridLayoutManager(activity));
            contentList.addItemDecoration(new MovieItemDecoration(getContext()));
            // These run only with the first lookup, so a rerun does not stack decorations or
            // scroll listeners on the grid.
            contentList.addOnScrollListener(new ScrollStateListener(this));
        }
        // Outside the null checks, so it repeats on every call; onExStop removes one registration
        // to balance it.
        contentList.addSelectListener(contentFocusListener);

        if (kindLeftAdapter == null) {
            kindLeftAdapter = new DalreTixKindAdapter(kindLeftList);
            kindLeftList.setAdapter(kindLeftAdapter);
            kindLeftAdapter.addRvItemListener(kindListener);

            // The left list gets exactly two kinds, named from string resources, with no other
            // data set here.
            ArrayList<VODKind> datas = new ArrayList<>();
            VODKind kind = new VODKind();
            kind.setName(getString(R.string.fav_jl));
            datas.add(kind);

            kind = new VODKind();
            kind.setName(getString(R.string.history_jl));
            datas.add(kind);

            // Any old kinds list is cleared and replaced, and count is set to the new size by
            // hand. ChannelSelectRunnable is posted to run after the change.
            DalreTixKindAdapter kindAdapter = kindLeftAdapter;
            List<VODKind> oldKinds = kindAdapter.kinds;
            if (oldKinds != null) {
                oldKinds.clear();
                kindAdapter.kinds = null;
            }
            kindAdapter.kinds = datas;
            kindAdapter.count = datas.size();
            kindAdapter.notifyDataSetChanged();
            kindAdapter.recyclerView.post(new ChannelSelectRunnable(kindAdapter));
        }

        if (kindRightAdapter == null) {
            kindRightAdapter = new TextKindAdapter(kindRightList);
            kindRightList.setAdapter(kindRightAdapter);
            kindRightAdapter.addRvItemListener(emptyMovieListener);

            // The right list holds a single text entry.
            ArrayList<String> datas = new ArrayList<>();
            datas.add(getString(R.string.empty_datas));

            TextKindAdapter textAdapter = kindRightAdapter;
            List<String> oldItems = textAdapter.texts;
            if (oldItems != null) {
                oldItems.clear();
                textAdapter.texts = null;
            }
            textAdapter.texts = datas;
            textAdapter.itemCount = datas.size();
            textAdapter.notifyDataSetChanged();
            textAdapter.recyclerView.post(new TextKindRestoreRunnable(textAdapter));
        }

        if (contentAdapter == null) {
            contentAdapter = new MovieAdapter(contentList);
            contentList.setAdapter(contentAdapter);
            contentAdapter.addRvItemListener(movieListener);
            // The grid starts with its focus border visible.
            contentAdapter.setFocusBorderVisibility(true);
        }

        startBackground = (ImageView) rootView.findViewById(R.id.start_v);

        // The image source is the vodbg string in the start_bg preferences. On failure black is
        // shown, and DATA caches the fetched source data on disk.
        SPUtils spfs = SPUtils.getInstance("start_bg");
        Glide.with(this)
                .load(spfs.getString("vodbg", ""))
                .error(R.color.colorBlack).diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(startBackground);

        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        MLog.d("l", "onPause");
    }

    @Override
    public final void onResume() {
        super.onResume();
        MLog.d("l", "onResume");
        // If the grid is still empty on onResume(), a load is requested for the selected kind.
        if (contentAdapter.itemCount == 0) {
            // Needs the adapters built by onCreateView; the result comes back as message 3 through
            // uiHandler.
            VodDataManager.getInstance().loadDalreTix(getContext(),
                    uiHandler, kindLeftAdapter.getSelectedKind(), false, true);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        MLog.d("l", "onStart");
    }
}
