/*
 * Runs a remote-control video-on-demand browser with three panes: a left list of top-level kinds,
 * a right list of sub-kinds and a four-column movie grid. Selections and key presses in the nested
 * listener classes ask the VodDataManager singleton to load or page movies, passing it the
 * fragment's MainHandler and a message code; the handler then fills the adapters and chains
 * further loads. Only one pane is active at a time: its root allows descendant focus and the
 * others block it, and onResume reads this to restore focus. currentKind, movies and filterDialog
 * are the state shared across these steps. Each nested class holds a back reference to the
 * fragment, which onExDestroy clears to break the cycle.
 */
package app.dalretix;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.base.BaseFragment;
import com.data.db.cls.DBMgr;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.zalvetor.MainActivity;
import com.views.MRecyclerView;
import com.wang.avi.AVLoadingIndicatorView;

import common.EventRegistry;
import app.util.GestureHandler;
import helper.ViewUtils;
import app.dialog.FilterWindow;
import app.dialog.LanguageWindow;
import app.dialog.MainMenu;
import app.dialog.MovieItemDecoration;
import app.vod.loader.VodDataManager;
import app.vod.ui.KindAdapter;
import app.vod.ui.MainKindAdapter;
import app.vod.ui.FocusRestoreTask;
import app.vod.ui.KindRestoreRunnable;
import app.vod.ui.MovieGridAdapter;
import app.vod.ui.MovieListRefreshTask;
import tasks.PostTask;
import listener.RvItemListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Nearly all fields are public so the static nested listeners can read and change them through
 * their fragment reference rather than through accessors.
 */
public class MainFragment extends BaseFragment
{
   public View rootView;
   /**
    * The three pane roots double as focus markers: code here sets one root to allow descendant
    * focus and the others to FOCUS_BLOCK_DESCENDANTS, and onResume and the click handlers test
    * which one is open.
    */
   public FrameLayout kindLeftRoot, kindRightRoot, contentRoot;
   public RelativeLayout contentSortView;
   public RelativeLayout loadingView;
   public RecyclerView kindLeftList, kindRightList;
   public MRecyclerView contentList;
   public TextView kindText, pageText, tipsText, searchView, laugView, favView;
   public ImageView startImage;

   public AVLoadingIndicatorView loadingIndicator;

   public KindListener kindLeftListener;
   public MovieListener movieListener;
   public SubKindListener kindRightListener;
   public LanguageClickListener laugClickListener;

   public ContentFocusListener contentFocusListener;
   public MainKindAdapter kindLeftAdapter;
   public MovieGridAdapter movieAdapter;
   public KindAdapter kindRightAdapter;
   /**
    * currentKind is the kind whose movies are loaded and paged. It is set by left and right pane
    * selection, by the handler when a kind or sub-kind list arrives (first entry), and by the
    * filter dialog's mainKind on each content request.
    */
   public VODKind currentKind, selectedSubKind;
   /**
    * Movies loaded for the current kind across pages. It is appended by
    * MESSAGE_UPDATE_CONTENT_LIST and cleared when the left kind changes or a list is requested
    * (MESSAGE_REQUEST_CONTENT_LIST). Its size is compared with
    * the kind's total to stop paging.
    */
   public final ArrayList<VODMovie> movies = new ArrayList<>();
   /**
    * Created lazily by showPopup and reused on later calls; onExDestroy clears its links back to
    * this fragment.
    */
   public MainMenu popup;
   public MainHandler messageHandler;
   public VodDataManager dataManager;
   /**
    * While non-null, every MESSAGE_REQUEST_CONTENT_LIST takes currentKind and the filter string
    * from this dialog, which is why sub-kind changes discard it before requesting a list.
    */
   public FilterWindow filterDialog;
   /**
    * Children of the selected right-pane kind, read from the database by parent id;
    * selectedSubKind is set to the first of them when there are any.
    */
   public List<VODKind> subKinds = new ArrayList<>();

   public MainCallback callback;
   public ContentGestureHandler gestureHandler;

   /**
    * Text taken from each content list result; the part up to and including the first "|" is drawn
    * large on kindText.
    */
   public String kindInfo;

   public MainFragment()
   {
      super();
   }


   /**
    * Only calls through and logs; no state is touched here.
    */
   @Override
   public final void onActivityCreated(@Nullable Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);
      MLog.d("p", "onActivityCreated");
   } 


   /**
    * Detaches the grid's select listener added in onCreateView, which adds it again on each view
    * creation.
    */
   @Override
   public final void onExStop()
   {
      super.onExStop();
      MLog.d("p", "execExStop");
      MRecyclerView recycle = contentList;
      if( contentFocusListener != null )
      {
         // The raw list is searched by identity-based indexOf; if the listener is not present
         // nothing is removed and the counter is left alone.
         ArrayList listeners = recycle.selectListeners;
         if( listeners != null )
         {
            int index = listeners.indexOf(contentFocusListener);
            if( index >= 0 )
            {
               recycle.selectListeners.remove(index);
               // The counter is kept in step with the list by hand, since the element is removed
               // from the list directly rather than through the recycler.
               recycle.selectListenerCount.decrementAndGet();
            }
         }
      }
   }


   /**
    * Tears down in an order that stops work before cutting links: event registration first, then
    * pending loads, then every back reference from menus, adapters, listeners, gestures and the
    * handler to this fragment.
    */
   @Override
   public final void onExDestroy()
   {
      super.onExDestroy();
      MLog.d("p", "execExDestroy");

      EventRegistry.getInstance().unregister(this);

      if( contentFocusListener != null )
      {
         contentFocusListener.fragment = null;
         contentFocusListener = null;
      }
      // Cancelling both load kinds here keeps results from being posted to a handler that is about
      // to lose its fragment.
      dataManager.cancelKindMoviesInit();
      dataManager.cancelScanMoviesForServer();
      dataManager = null;

      if( popup != null )
      {
         popup.fragment = null;
         if( popup.itemListener != null )
         {
            popup.itemListener.menu = null;
            popup.itemListener = null;
         }
         popup = null;
      }
      if( kindLeftAdapter != null )
      {
         kindLeftAdapter.recyclerView = null;
         kindLeftAdapter.removeRvItemListener(kindLeftListener);
         if( kindLeftAdapter.keyListener != null )
         {
            kindLeftAdapter.keyListener.adapter = null;
            kindLeftAdapter.keyListener = null;
         }
         if( kindLeftAdapter.clickListener != null )
         {
            kindLeftAdapter.clickListener.adapter = null;
            kindLeftAdapter.clickListener = null;
         }
         if( kindLeftAdapter.focusListener != null )
         {
            kindLeftAdapter.focusListener.adapter = null;
            kindLeftAdapter.focusListener = null;
         }
         kindLeftAdapter = null;
      }
      if( kindRightAdapter != null )
      {
         kindRightAdapter.recyclerView = null;
         kindRightAdapter.removeRvItemListener(kindRightListener);
         if( kindRightAdapter.keyListener != null )
         {
            kindRightAdapter.keyListener.adapter = null;
            kindRightAdapter.keyListener = null;
         }
         if( kindRightAdapter.clickListener != null )
         {
            kindRightAdapter.clickListener.adapter = null;
            kindRightAdapter.clickListener = null;
         }
         if( kindRightAdapter.focusListener != null )
         {
            kindRightAdapter.focusListener.adapter = null;
            kindRightAdapter.focusListener = null;
         }
         kindRightAdapter = null;
      }
      if( gestureHandler != null )
      {
         if( gestureHandler.listener != null )
         {
            gestureHandler.listener.handler = null;
            gestureHandler.listener.detector = null;
            gestureHandler.listener = null;
         }
         gestureHandler.view = null;
         gestureHandler.fragment = null;
         gestureHandler = null;
      }
      if( messageHandler != null )
      {
         // A null token removes every pending message and runnable, so queued
         // MESSAGE_REQUEST_CONTENT_LIST or delayed requests never run after destroy; handleMessage
         // also returns early once fragment is null.
         messageHandler.removeCallbacksAndMessages(null);
         messageHandler.fragment = null;
         messageHandler = null;
      }
   }


   /**
    * Creates the handler and the listener objects once per fragment instance; onCreateView
    * attaches these same instances, so they must exist before it runs.
    */
   @Override
   public final void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      MLog.d("p", "onCreate");

      messageHandler = new MainHandler(this);
      kindLeftListener = new KindListener(this);
      movieListener = new MovieListener(this);
      kindRightListener = new SubKindListener(this);
      laugClickListener = new LanguageClickListener(this);

      // The data manager is shared app-wide, which is why onExDestroy cancels this fragment's
      // pending loads instead of discarding a private loader.
      dataManager = VodDataManager.getInstance();

      // Created here rather than in onCreateView so onExStop can find and remove the very instance
      // that was added to the grid.
      contentFocusListener = new ContentFocusListener(this);
   }


   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container)
   {
      MLog.d("p", "onCreateView");
      // Views and adapters are looked up or created only while their fields are null, so a later
      // onCreateView reuses the same root and adapters. The click, focus, key and select listeners
      // below are attached on every call; the grid's scroll listener only with the grid.
      if( rootView == null )
         rootView = inflater.inflate(R.layout.main_fragment, container, false);
      if( kindLeftRoot == null )
         kindLeftRoot = (FrameLayout) rootView.findViewById(R.id.main_kind_l_root);
      if( kindRightRoot == null )
         kindRightRoot = (FrameLayout) rootView.findViewById(R.id.main_kind_r_root);
      if( contentSortView == null )
         contentSortView = (RelativeLayout) rootView.findViewById(R.id.main_content_sort_v);
      if( contentRoot == null )
         contentRoot = (FrameLayout) rootView.findViewById(R.id.main_content_root);
      if( kindText == null )
         kindText = (TextView) rootView.findViewById(R.id.main_content_kind_v);
      if( pageText == null )
         pageText = (TextView) rootView.findViewById(R.id.main_content_page_v);
      if( tipsText == null )
         tipsText = (TextView) rootView.findViewById(R.id.main_tips_v);
      // Unlike the views above, these are looked up again on every call, but from the same reused
      // rootView.
      loadingIndicator = (AVLoadingIndicatorView)rootView.findViewById(R.id.avi);
      loadingView = (RelativeLayout) rootView.findViewById(R.id.loading_v);
      startImage = (ImageView) rootView.findViewById(R.id.start_v);
      laugView = (TextView) rootView.findViewById(R.id.laug_v);
      favView = (TextView) rootView.findViewById(R.id.fav_v);
      searchView = (TextView) rootView.findViewById(R.id.search_v);
	  // The start background is an address read from the "start_bg" preferences under key "vodbg";
	  // if it is missing or fails to load, Glide shows the black color resource instead.
	  SPUtils keyValue = SPUtils.getInstance("start_bg");
      Glide.with(this)
              .load(keyValue.getString("vodbg", ""))
              .error(R.color.colorBlack)
              .diskCacheStrategy(DiskCacheStrategy.DATA)
              .into(startImage);

      // New click listener objects are created on each onCreateView, replacing the previous ones
      // on the same views.
      favView.setOnClickListener(new DalreTixClickListener(this));
      laugView.setOnClickListener(laugClickListener);
      searchView.setOnClickListener(new SearchClickListener(this));
      tipsText.setOnClickListener(new HomeClickListener(this));

      if (kindLeftList == null) {
         kindLeftList = (RecyclerView) rootView.findViewById(R.id.main_kind_l_list);
         LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
         kindLeftList.setLayoutManager(layoutManager);
      }
      if( kindRightList == null )
      {
         kindRightList = (RecyclerView) rootView.findViewById(R.id.main_kind_r_list);
         LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
         kindRightList.setLayoutManager(layoutManager);
      }

      if( contentList == null )
      {
         contentList = (MRecyclerView) rootView.findViewById(R.id.main_content_list);
         // Four columns; MovieListener relies on the adapter's columnCount for its leftmost-column
         // and top-row tests.
         final GridLayoutManager vmanager = new GridLayoutManager(getContext(), 4);
         contentList.setLayoutManager(vmanager);
         contentList.addItemDecoration(new MovieItemDecoration(getAppContext()));
         contentList.addOnScrollListener(new ContentScrollListener(this));
      }
      // Added on every call; onExStop removes it so the grid does not keep a duplicate after the
      // view is created again.
      contentList.addSelectListener(contentFocusListener);
      contentList.setAnimation(null);

      // Each adapter is created once and keeps its item listener from the first attachment;
      // onExDestroy removes those listeners again.
      if( kindLeftAdapter == null )
      {
         kindLeftAdapter = new MainKindAdapter(kindLeftList);
         kindLeftList.setAdapter(kindLeftAdapter);
         kindLeftAdapter.addRvItemListener(kindLeftListener);
      }

      if( kindRightAdapter == null )
      {
         kindRightAdapter = new KindAdapter(kindRightList);
         kindRightList.setAdapter(kindRightAdapter);
         kindRightAdapter.addRvItemListener(kindRightListener);
      }
      if( movieAdapter == null )
      {
         movieAdapter = new MovieGridAdapter(contentList);
         contentList.setAdapter(movieAdapter);
         movieAdapter.addRvItemListener(movieListener);
         movieAdapter.setFocusBorderVisibility(true);
      }
      // The gesture handler wraps the grid created above, so it must be built after contentList is
      // set.
      if( gestureHandler == null )
      {
         gestureHandler = new ContentGestureHandler(this, contentList);
      }
      // Click, focus and key listeners for kindText are replaced on each view creation, like the
      // other click listeners above.
      kindText.setOnClickListener(new KindTextClickListener(this));
      kindText.setOnFocusChangeListener(new KindTextFocusListener(this));
      kindText.setOnKeyListener(new KindTextKeyListener(this));

      return rootView;
   }


   /**
    * Shows the shared menu centered over the whole fragment; called on long press and on the MENU
    * key from every pane.
    */
   public final void showPopup()
   {
      if( popup == null )
         popup = new MainMenu(this);
      popup.popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
   }


   /**
    * Restores focus to whichever pane was active before the pause, checking the grid first, then
    * the right list, then the left list, and acting on the first open one only.
    */
   @Override
   public final void onResume()
   {
      super.onResume();

      // FOCUS_AFTER_DESCENDANTS marks the open pane; the listeners that switch panes set the
      // others to FOCUS_BLOCK_DESCENDANTS.
      if( contentRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS )
      {
         // A missing or empty adapter skips restoring; the call is posted so it runs after the
         // list has been laid out again.
         if( (movieAdapter != null ? movieAdapter.itemCount : 0) > 0 )
         {
            contentList.post(new Runnable()
            {
               @Override
               public void run()
               {
                  MLog.d("p", "onResume" + movieAdapter.focusedPosition);
                  movieAdapter.setFocusPosition(movieAdapter.focusedPosition);
               }
            });
         }
      }
      else if( kindRightRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS )
      {
         if( (kindRightAdapter != null ? kindRightAdapter.itemCount : 0) > 0 )
         {
            kindRightList.post(new Runnable()
            {
               @Override
               public void run()
               {
                  kindRightAdapter.scrollToAndFocus(kindRightAdapter.selectedIndex);
               }
            });
         }
      }
      else if( kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS )
      {
         if( (kindLeftAdapter != null ? kindLeftAdapter.itemCount : 0) > 0 )
         {
            kindRightList.post(new Runnable()
            {
               @Override
               public void run()
               {
                  kindLeftAdapter.selectPosition(kindLeftAdapter.selectedPosition);
               }
            });
         }
      }
   }


   /**
    * onPause and onStart only call through and log.
    */
   @Override
   public final void onPause()
   {
      super.onPause();
      MLog.d("p", "onPause");
   }


   @Override
   public final void onStart()
   {
      super.onStart();
      MLog.d("p", "onStart");
   }


   public interface MainCallback
   {}


   /**
    * Maps touch gestures on the grid to actions: long press opens the menu and vertical flings
    * restart a scan of the current kind.
    */
   public static final class ContentGestureHandler extends GestureHandler
   {
      public MainFragment fragment;

      public
      ContentGestureHandler(MainFragment parent, MRecyclerView owner)
      {
         super(owner);
         fragment = parent;
      }

      @Override
      public void onLongPress()
      {
         fragment.showPopup();
      }

      /**
       * Left flings are ignored.
       */
      @Override
      public void onFlingLeft()
      {
      }

      /**
       * Both flings cancel any running scan before starting a new one, and differ only in the
       * third argument to scanMovies (false here, true on fling up). Results arrive as
       * MESSAGE_UPDATE_CONTENT_LIST and are appended to movies; nothing happens when no kind is
       * selected.
       */
      @Override
      public void onFlingDown()
      {
         VodDataManager dataManager = VodDataManager.getInstance();
         dataManager.cancelScanMoviesForServer();
         dataManager.cancelScanMovies();
         if( fragment.currentKind != null )
         {
            String filter = "";
            if( fragment.filterDialog != null )
               filter = fragment.filterDialog.kidFilter;
            dataManager.scanMovies(fragment.currentKind, fragment.getAppContext(), false, false, fragment.messageHandler, MainHandler.MESSAGE_UPDATE_CONTENT_LIST, filter);
         }
      }

      @Override
      public void onFlingUp()
      {
         MLog.d("p", "onFlingUp");
         VodDataManager dataManager = VodDataManager.getInstance();
         dataManager.cancelScanMoviesForServer();
         dataManager.cancelScanMovies();
         if( fragment.currentKind != null )
         {
            String filter = "";
            if( fragment.filterDialog != null )
               filter = fragment.filterDialog.kidFilter;
            dataManager.scanMovies(fragment.currentKind, fragment.getAppContext(), true, false, fragment.messageHandler, MainHandler.MESSAGE_UPDATE_CONTENT_LIST, filter);
         }
      }
   }


   /**
    * Receives load results and follow-up requests on the thread of its looper and applies them to
    * the fragment's views and adapters. Several cases send further messages to itself, forming
    * chains such as kind list, then content request, then content list.
    */
   public static final class MainHandler extends Handler
   {
      /**
       * These private codes are still visible to the other nested classes of this file, which pass
       * them to the data manager and to Utils.sendMsg.
       */
      private static final int MESSAGE_UPDATE_KIND_LIST = 1;
      private static final int MESSAGE_UPDATE_SUBKIND_LIST = 2;
      private static final int MESSAGE_UPDATE_CONTENT_LIST = 3;
      private static final int MESSAGE_REQUEST_CONTENT_LIST = 5;
      private static final int MESSAGE_UPDATE_TOAST = 6;
      private static final int MESSAGE_UPDATE_FILTER_TAGS_LIST = 23;
      private static final int MESSAGE_UPDATE_CONTENT_DETAIL = 48;

      public MainFragment fragment;

      public MainHandler(MainFragment parent)
      {
         this.fragment = parent;
      }

      @Override
      public void handleMessage(Message msg)
      {
         // After onExDestroy clears fragment, any message still delivered is dropped.
         if( fragment == null )
            return;

         Bundle bundle;
         switch( msg.what )
         {
            // Shows a toast from a bundle holding the text and four ints: gravity, x offset, y
            // offset and text size, in that order, matching the array MovieListener builds.
            case MESSAGE_UPDATE_TOAST:
               bundle = msg.getData();
               if( bundle != null )
               {
                  String text = bundle.getString(fragment.getString(R.string.info_key));
                  int[] toastParams = bundle.getIntArray(fragment.getString(R.string.toast_params_key));
                  // A missing array or one of any other length skips the toast.
                  if( toastParams != null && toastParams.length == 4 )
                     ViewUtils.showToast(fragment.getHostActivity(), text,
                                         toastParams[0], toastParams[1],
                                         toastParams[2], toastParams[3]);
               }
               // The loading overlay is hidden whether or not a toast was shown.
               fragment.loadingView.setVisibility(View.GONE);
               break;

            // Starts a fresh load of currentKind's movies; the results come back as
            // MESSAGE_UPDATE_CONTENT_LIST.
            case MESSAGE_REQUEST_CONTENT_LIST:
               String filter = "";
               if( fragment.filterDialog != null )
               {
                  // With a filter dialog open, its mainKind replaces currentKind and its kidFilter
                  // is used; otherwise the filter is an empty string.
                  fragment.currentKind = fragment.filterDialog.mainKind;
                  filter = fragment.filterDialog.kidFilter;
               }
               fragment.movies.clear(); // a new list, not a page of the old one
               VodDataManager.getInstance().loadKindMovies(fragment.currentKind, fragment.getAppContext(),
                       fragment.messageHandler, MESSAGE_UPDATE_CONTENT_LIST, filter);
               break;

            // Replaces the left pane's kinds with the loaded list, then picks the first kind and
            // requests its movies, so the first content load follows the kind list.
            case MESSAGE_UPDATE_KIND_LIST:
               bundle = msg.getData();
               if( bundle != null )
               {
                  MainKindAdapter adapter = fragment.kindLeftAdapter;
                  if( adapter != null )
                  {
                     List<VODKind> kinds = bundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                     // The old list is cleared before it is replaced, so the adapter never shows
                     // stale and new kinds together.
                     if( adapter.kinds != null )
                     {
                        adapter.kinds.clear();
                        adapter.kinds = null;
                     }
                     adapter.kinds = kinds;
                     adapter.itemCount = kinds == null ? 0 : kinds.size();
                     adapter.notifyDataSetChanged();
                     // Focus restoring is posted so it runs after notifyDataSetChanged has been
                     // laid out.
                     adapter.recyclerView.post(new FocusRestoreTask(adapter));
                     // An empty list leaves currentKind unchanged and requests nothing; a failing
                     // get leaves kind null.
                     if( fragment.kindLeftAdapter.itemCount > 0 )
                     {
                        VODKind kind = null;
                        try
                        {
                           kind = fragment.kindLeftAdapter.kinds.get(0);
                        }
                        catch( Exception e )
                        {}
                        fragment.currentKind = kind;
                        Utils.sendMsg(fragment.messageHandler, MESSAGE_REQUEST_CONTENT_LIST);
                     }
                  }
               }
               break;

            // Fills the right pane with sub-kinds and requests the movies of the first one.
            case MESSAGE_UPDATE_SUBKIND_LIST:
               bundle = msg.getData();
               if( bundle != null )
               {
                  if( fragment.kindRightAdapter != null )
                  {
                     // The "classicVodKinds" list supplies selectedSubKind; when sent from the
                     // content case below it is the same list as the displayed one.
                     ArrayList<VODKind> classicKinds = bundle.getParcelableArrayList("classicVodKinds");
                     if (!classicKinds.isEmpty()) {
                         fragment.selectedSubKind = classicKinds.get(0);
                     }
                     KindAdapter adapter = fragment.kindRightAdapter;
                     List<VODKind> kinds = bundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                     if( adapter.kinds != null )
                     {
                        adapter.kinds.clear();
                        adapter.kinds = null;
                     }
                     adapter.kinds = kinds;
                     adapter.itemCount = kinds == null ? 0 : kinds.size();
                     adapter.notifyDataSetChanged();
                     // The restore runnable is posted so it acts on the refreshed rows.
                     adapter.recyclerView.post(new KindRestoreRunnable(adapter));
                  }
                  // The first sub-kind becomes currentKind; with no sub-kinds nothing is
                  // requested.
                  KindAdapter adapter = fragment.kindRightAdapter;
                  if( adapter.itemCount > 0 )
                  {
                     fragment.currentKind = adapter.getKind(0);
                     Utils.sendMsg(fragment.messageHandler, MESSAGE_REQUEST_CONTENT_LIST);
                  }
               }
               break;

            // Shows the 1-based position of the focused movie against the kind's total, for
            // example "page" 5 of 120 movies when the sixth item has focus.
            case MESSAGE_UPDATE_CONTENT_DETAIL:
               Bundle data = msg.getData();
               int pageIdx = data.getInt("page");
               String pageInfo = fragment.getString(R.string.main_page_fmt_new, pageIdx, fragment.currentKind.getTotalMovieNum());
               fragment.pageText.setText(pageInfo);
               break;

            // Appends one loaded page to movies and redraws the grid from the whole accumulated
            // list, then reacts to an empty result.
            case MESSAGE_UPDATE_CONTENT_LIST:
               bundle = msg.getData();
               if( bundle != null && fragment.movieAdapter != null && fragment.movies != null )
               {
                  // Appending rather than replacing is what lets paging grow the list;
                  // MESSAGE_REQUEST_CONTENT_LIST and left kind changes clear it first for a new
                  // kind.
                  fragment.movies.addAll(bundle.getParcelableArrayList(fragment.getString(R.string.load_datas)));
                  MovieGridAdapter adapter = fragment.movieAdapter;
                  // The adapter's own list is emptied and refilled with every accumulated movie,
                  // so its itemCount equals movies.size() after this step.
                  ArrayList movieList = adapter.movies;
                  if( movieList != null )
                     movieList.clear();
                  movieList.addAll(fragment.movies);
                  adapter.itemCount = movieList == null ? 0 : movieList.size();
                  adapter.notifyDataSetChanged();
                  // The refresh task is posted so it runs after the data change has been laid out.
                  adapter.recyclerView.post(new MovieListRefreshTask(adapter, fragment.movies));

                  // A kind with no movies of its own lists its sub-kinds (the kinds whose pid is
                  // its kid) in the right pane, which then loads the first of them.
                  ArrayList<VODKind> subs = fragment.movies.isEmpty() && fragment.currentKind != null && fragment.currentKind.getKid() > 0
                          ? DBMgr.Ins().queryVodKindsForPid(fragment.currentKind.getKid()) : new ArrayList<>();
                  // This chain can repeat: if the first sub-kind also yields no movies and has its
                  // own children, they replace the right pane in turn, ending at a kind with
                  // movies, no children or a kid of zero or less.
                  if( !subs.isEmpty() )
                  {
                     Bundle subBundle = new Bundle();
                     subBundle.putParcelableArrayList(fragment.getString(R.string.load_datas), subs);
                     subBundle.putParcelableArrayList("classicVodKinds", subs);
                     Utils.sendMsg(fragment.messageHandler, subBundle, MESSAGE_UPDATE_SUBKIND_LIST);
                  }

                  // If the grid ends up empty while it owns focus, focus is moved to the right
                  // pane so the user is not left on a grid with no items.
                  if( fragment.movieAdapter.itemCount <= 0 &&
                          fragment.contentRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS )
                  {
                     fragment.movieAdapter.setFocusBorderVisibility(false);
                     if( fragment.movieAdapter.focusedHolder != null )
                        fragment.movieAdapter.focusedHolder.titleView.setSelected(false);

                     ViewUtils.setViewState(fragment.contentRoot, false, false);
                     ViewUtils.setViewState(fragment.contentList, false, false);
                     fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                     ViewUtils.setViewState(fragment.kindRightRoot, true, false);
                     ViewUtils.setViewState(fragment.kindRightList, true, true);
                     // The focus change in the right list is posted so it happens after the enable
                     // calls above have been applied.
                     fragment.kindRightList.post(new PostTask(6, this));
                  }

                  Resources resources = fragment.getResources();
                  // Example: kindInfo "Movies|120" has "|" at index 6, so bigtextlen is 7;
                  // "Movies|" gets the big size and "120" the small one. Without "|", indexOf
                  // gives -1, bigtextlen is 0 and the whole text is small.
                  fragment.kindInfo = bundle.getString(fragment.getString(R.string.kind_info_key));
                  // text before and including "|" is shown large, the rest small
                  int bigtextlen = fragment.kindInfo.indexOf("|") + 1;
                  SpannableString span = new SpannableString(fragment.kindInfo);
                  span.setSpan(new AbsoluteSizeSpan(  (int) resources.getDimension(R.dimen.main_kind_big_textsize)), 0, bigtextlen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                  span.setSpan(new AbsoluteSizeSpan(  (int) resources.getDimension(R.dimen.main_kind_small_textsize)), bigtextlen >= 0 ? bigtextlen : 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                  fragment.kindText.setText(span);
                  fragment.pageText.setText(bundle.getString(resources.getString(R.string.page_info_key)));
                  fragment.loadingView.setVisibility(View.GONE);
               }

               // Reset on every content message, even when the bundle was missing, so the next
               // grid key always cancels pending scans in MovieListener.onItemKey.
               fragment.movieListener.lastKey = -1;
               break;

            // Fills the filter dialog's category, area and language lists, and sets up the year
            // list; without an open dialog the data is dropped.
            case MESSAGE_UPDATE_FILTER_TAGS_LIST:
               bundle = msg.getData();
               if( bundle != null )
               {
                  ArrayList<VODKind> categoryDatas = bundle.getParcelableArrayList(fragment.getString(R.string.load_filter_category_datas));
                  ArrayList<VODKind> areaDatas = bundle.getParcelableArrayList(fragment.getString(R.string.load_filter_area_datas));
                  ArrayList<VODKind> langDatas = bundle.getParcelableArrayList(fragment.getString(R.string.load_filter_language_datas));
                  if( fragment.filterDialog != null )
                  {
                     FilterWindow dialog = fragment.filterDialog;
                     dialog.categoryAdapter.setCategories(categoryDatas);
                     dialog.areaAdapter.setCategories(areaDatas);
                     dialog.langAdapter.setCategories(langDatas);
                     dialog.yearAdapter.firstLabel = dialog.allLabel;
                     // The year list is given the current calendar year as its maximum, a count of
                     // 41, the dialog's "all" label first and index 0 selected.
                     dialog.yearAdapter.maxNumber = Calendar.getInstance().get(Calendar.YEAR);
                     dialog.yearAdapter.count = 41;
                     dialog.yearAdapter.selectedIndex = 0;
                     dialog.yearAdapter.notifyDataSetChanged();

                     // Focus moves to the category list only while the dialog is on screen.
                     if( dialog.popup.isShowing() )
                        FilterWindow.updateFocus(null, null, dialog.categoryRoot, dialog.categoryRv, dialog.categoryAdapter, null);
                  }
               }
               break;
         }
      }
   }


   /**
    * Handles the right pane of sub-kinds; both selection and click switch currentKind to the
    * chosen entry and request its movies.
    */
   public static final class SubKindListener implements RvItemListener
   {
      public MainFragment fragment;

      public SubKindListener(MainFragment parent)
      {
         this.fragment = parent;
      }


      @Override
      public void onItemSelected(int index)
      {
         MLog.d("p", "CKind onItemSelected " + index);
         MainFragment fragment = this.fragment;
         if( fragment == null )
            return;
         // Reselecting the current index does nothing, so repeated focus events do not restart
         // loads.
         if( index != fragment.kindRightAdapter.selectedIndex )
         {
            VodDataManager dataManager = VodDataManager.getInstance();
            dataManager.cancelScanMoviesForServer();
            dataManager.cancelKindMoviesInit();
            fragment.kindRightAdapter.selectedIndex = index;
            fragment.currentKind = fragment.kindRightAdapter.getKind(index);

            // The children of the new kind are read here; selectedSubKind stays unchanged when
            // there are none.
            fragment.subKinds = DBMgr.Ins().queryVodKindsForPid(fragment.currentKind.getKid());
            if( !fragment.subKinds.isEmpty() )
               fragment.selectedSubKind = fragment.subKinds.get(0);

            // The dialog is discarded because MESSAGE_REQUEST_CONTENT_LIST would otherwise replace
            // currentKind with the dialog's mainKind and apply its filter.
            if( fragment.filterDialog != null )
            {
               FilterWindow dialog = fragment.filterDialog;
               dialog.popup.dismiss();
               dialog.handler = null;
               dialog.popup = null;
               dialog.categoryRv = null;
               dialog.categoryRoot = null;
               fragment.filterDialog = null;
            }

            // Going through the handler clears movies and loads the new kind with an empty filter.
            Utils.sendMsg(fragment.messageHandler, MainHandler.MESSAGE_REQUEST_CONTENT_LIST, 100L);
         }
      }


      @Override
      public void onItemKey(int index, int key)
      {
         MainFragment fragment = this.fragment;
         if( fragment == null )
            return;

         switch( key )
         {
            // Moves focus to the left pane: the selected sub-kind keeps its highlight, the right
            // pane is blocked and the left list is focused by a posted task.
            case KeyEvent.KEYCODE_DPAD_LEFT:
               fragment.kindRightAdapter.highlightSelected();
               ViewUtils.setViewState(fragment.kindRightRoot, false, false);
               ViewUtils.setViewState(fragment.kindRightList, false, false);
               fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
               ViewUtils.setViewState(fragment.kindLeftRoot, true, false);
               fragment.kindLeftList.post(new FocusKindLeftTask(fragment));
               break;

            // Moves focus into the grid only when it has items; with an empty grid the key is
            // ignored and focus stays here.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
               if( fragment.movieAdapter.itemCount <= 0 )
                  break;
               fragment.movieAdapter.setFocusBorderVisibility(false);
               fragment.kindRightAdapter.highlightSelected();
               ViewUtils.setViewState(fragment.kindRightRoot, false, false);
               ViewUtils.setViewState(fragment.kindRightList, false, false);
               fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
               ViewUtils.setViewState(fragment.contentRoot, true, false);
               ViewUtils.setViewState(fragment.contentList, true, true);
               fragment.contentList.post(new PostTask(7, this));
               break;

            case KeyEvent.KEYCODE_MENU:
               fragment.showPopup();
               break;
         }
      }


      @Override
      public void onItemClick(View view, int index)
      {
         MainFragment fragment = this.fragment;
         if( fragment == null )
            return;

         // A click while this pane is blocked (not the active pane) first restores focus to the
         // selected row and re-applies its highlight afterwards.
         boolean focusOnAnchor = false;
         if( fragment.kindRightRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS )
         {
            fragment.kindRightAdapter.restoreSelectedFocus();
            focusOnAnchor = true;
         }

         // Same switching steps as onItemSelected, so clicking an unfocused row also loads it.
         if( index != fragment.kindRightAdapter.selectedIndex )
         {
            VodDataManager dataManager = VodDataManager.getInstance();
            dataManager.cancelScanMoviesForServer();
            dataManager.cancelKindMoviesInit();
            fragment.kindRightAdapter.selectedIndex = index;
            fragment.currentKind = fragment.kindRightAdapter.getKind(index);

            fragment.subKinds = DBMgr.Ins().queryVodKindsForPid(fragment.currentKind.getKid());
            if( !fragment.subKinds.isEmpty() )
               fragment.selectedSubKind = fragment.subKinds.get(0);

            if( fragment.filterDialog != null )
            {
               FilterWindow dialog = fragment.filterDialog;
               dialog.popup.dismiss();
               dialog.handler = null;
               dialog.popup = null;
               dialog.categoryRv = null;
               dialog.categoryRoot = null;
               fragment.filterDialog = null;
            }

            Utils.sendMsg(fragment.messageHandler, MainHandler.MESSAGE_REQUEST_CONTENT_LIST, 100L);
         }

         if( focusOnAnchor )
         {
            fragment.kindRightAdapter.highlightSelected();
         }
      }
   }


   /**
    * Handles the movie grid: opening details on click, position text on selection, and leaving the
    * grid or loading the next page on keys.
    */
   public static final class MovieListener implements RvItemListener
   {
      public MainFragment fragment;
      /**
       * Last key that started a load or passed the top-row UP check; -1 means none, set at
       * construction and after each content list arrives.
       */
      public int lastKey;

      public MovieListener(MainFragment parent)
      {
         this.fragment = parent;
         lastKey = -1;
      }

      @Override
      public void onItemClick(View view, int index)
      {
         MainFragment fragment = this.fragment;
         if( fragment == null )
            return;

         VODMovie movie = null;
         try
         {
            // An out-of-range index leaves movie null and the click does nothing.
            movie = (VODMovie) fragment.movieAdapter.movies.get(index);
         }
         catch( Exception e )
         {}
         if( movie != null )
         {
            FragmentActivity activity = fragment.getHostActivity();
            // The detail screen is opened only when the host is MainActivity; other hosts ignore
            // the click.
            if( activity instanceof MainActivity )
            {
               ((MainActivity) activity).changeFragment(
                       VodDetailFragment.newInstance(fragment.getAppContext(), movie));
            }
         }
      }

      @Override
      public void onItemSelected(int index)
      {
         MainFragment fragment = this.fragment;
         if( fragment == null )
            return;
         MLog.d("p", "adapter selIndex=" + index);

         // Stored so onResume can put focus back on this item.
         fragment.movieAdapter.focusedPosition = index;
         Bundle bundle = new Bundle();
         bundle.putInt("page", index+1);
         Utils.sendMsg(fragment.messageHandler, bundle, MainHandler.MESSAGE_UPDATE_CONTENT_DETAIL);
      }


      @Override
      public void onItemKey(int index, int key)
      {
         MainFragment fragment = this.fragment;
         if( fragment == null )
            return;
         MLog.d("p", "adapter key selIndex=" + index);
         VodDataManager dataManager = VodDataManager.getInstance();
         // A key different from the previous one cancels running scans; repeating the same key
         // lets a scan already started keep going.
         if( lastKey != key)
         {
            dataManager.cancelScanMoviesForServer();
            dataManager.cancelScanMovies();
         }
         switch( key )
         {
            case KeyEvent.KEYCODE_DPAD_LEFT:
               // Only the leftmost column leaves the grid: with columnCount 4, index 8 is 8 % 4 =
               // 0 and moves focus to the left kind list, while index 9 stays in the grid.
               if( (index % fragment.movieAdapter.columnCount) == 0 )
               {
                  fragment.movieAdapter.setFocusBorderVisibility(false);
                  if( fragment.movieAdapter.focusedHolder != null )
                     fragment.movieAdapter.focusedHolder.titleView.setSelected(false);

                  ViewUtils.setViewState(fragment.contentRoot, false, false);
                  ViewUtils.setViewState(fragment.contentList, false, false);
                  fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                  ViewUtils.setViewState(fragment.kindLeftRoot, true, false);
                  ViewUtils.setViewState(fragment.kindLeftList, true, true);
                  fragment.kindLeftList.post(new FocusKindLeftTask(fragment));
               }
               break;

            case KeyEvent.KEYCODE_DPAD_UP:
               // On the top row (index below columnCount), the first UP press records lastKey only
               // when currentKind has a non-zero UI page index; no load is started here.
               if( (index < fragment.movieAdapter.columnCount) && lastKey != KeyEvent.KEYCODE_DPAD_UP )
               {
                  int categoryIdx = 0;
                  if( fragment.currentKind != null )
                     categoryIdx = fragment.currentKind.getUiPageIndex();
                  if( categoryIdx != 0 )
                  {
                     lastKey = key;
                  }
               }
               break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
               // Counts the items after the focused one. With 40 items: index 39 gives 0 and shows
               // the last-page toast; index 5 gives 34, above 30, so nothing loads; index 15 gives
               // 24 and may load the next page.
               int delta = fragment.movieAdapter.itemCount - index - 1;
               if( delta > 30 )
                  break;
               else if( delta == 0 )
               {
                  Resources resources = fragment.getResources();
                  int[] toastParams = new int[] {Gravity.RIGHT | Gravity.BOTTOM,
                          (int) resources.getDimension(R.dimen.main_movie_last_page_tips_xoffset),
                          (int) resources.getDimension(R.dimen.main_movie_last_page_tips_yoffset),
                          (int) resources.getDimension(R.dimen.main_movie_page_tips_textsize)};
                  ViewUtils.showToast(fragment.getAppContext(), fragment.getString(R.string.last_page_tips),
                                      toastParams[0], toastParams[1], toastParams[2], toastParams[3]);
                  break;
               }

               // A new page is requested only when both scan kinds have finished, so held DOWN
               // keys do not pile up requests.
               if( !dataManager.isScanMoviesDone() ||
                       !dataManager.isScanMoviesForServerDone() )
                  break;

               if( fragment.currentKind == null )
                  break;

               // Paging stops once the loaded count reaches the kind's total movie number.
               if( fragment.movies.size() >= fragment.currentKind.getTotalMovieNum() )
                  break;

               String filter = "";
               if( fragment.filterDialog != null )
                  filter = fragment.filterDialog.kidFilter;
               dataManager.scanMovies(fragment.currentKind, fragment.getAppContext(),
                                      false, false, fragment.messageHandler, MainHandler.MESSAGE_UPDATE_CONTENT_LIST, filter);
               // The loading overlay stays until the content list or a toast message hides it.
               lastKey = key;
               fragment.loadingView.setVisibility(View.VISIBLE);
               fragment.loadingIndicator.show();
               break;


            case KeyEvent.KEYCODE_MENU:
               fragment.showPopup();
               break;
         }
      }
   }


   /**
    * Handles the left pane of top-level kinds; selection and click load the chosen kind's movies
    * directly through the data manager.
    */
   public static final class KindListener implements RvItemListener
   {
      public MainFragment fragment;

      public KindListener(MainFragment fragment)
      {
         this.fragment = fragment;
      }

      @Override
      public void onItemKey(int index, int key)
      {
         MainFragment fragment = this.fragment;
         if( fragment == null )
            return;

         switch( key )
         {
            // Moves focus into the grid only when it has items, keeping the selected kind colored
            // while its pane is blocked.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
               if( fragment.movieAdapter.itemCount <= 0 )
                  break;
               fragment.movieAdapter.setFocusBorderVisibility(false);
               fragment.kindLeftAdapter.applySelectedColor();
               ViewUtils.setViewState(fragment.kindLeftRoot, false, false);
               ViewUtils.setViewState(fragment.kindLeftList, false, false);
               fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
               ViewUtils.setViewState(fragment.contentRoot, true, false);
               ViewUtils.setViewState(fragment.contentList, true, true);
               fragment.contentList.post(new PostTask(7, this));
               break;

            case KeyEvent.KEYCODE_MENU:
               fragment.showPopup();
               break;
         }
      }


      @Override
      public void onItemSelected(int index)
      {
         MLog.d("p", String.format("PKind onItemSelected %d", index));
         MainFragment fragment = this.fragment;
         if( fragment == null )
            return;

         // Acts only on a change of position; the old row's label is reset to white before the new
         // one gets the selected color.
         if( index != fragment.kindLeftAdapter.selectedPosition )
         {
            VodDataManager dataManager = VodDataManager.getInstance();
            dataManager.cancelScanMoviesForServer();
            dataManager.cancelKindMoviesInit();

            // The holder is null when the old row is off screen, in which case only the new color
            // is applied.
            MainKindAdapter.KindHolder oldHolder = (MainKindAdapter.KindHolder) fragment.kindLeftAdapter.recyclerView.findViewHolderForAdapterPosition(fragment.kindLeftAdapter.selectedPosition);
            if( oldHolder != null )
               oldHolder.label.setTextColor(Color.WHITE);

            fragment.kindLeftAdapter.selectedPosition = index;
            fragment.kindLeftAdapter.applySelectedColor();

            VODKind kind = null;
            try
            {
               kind = fragment.kindLeftAdapter.kinds.get(fragment.kindLeftAdapter.selectedPosition);
            }
            catch( Exception e )
            {}
            fragment.currentKind = kind;

            // kind and loadKind read the same element, so the loaded kind is always currentKind;
            // an invalid position makes both null.
            VODKind loadKind = null;
            try
            {
               loadKind = fragment.kindLeftAdapter.kinds.get(fragment.kindLeftAdapter.selectedPosition);
            }
            catch( Exception e )
            {}
            // This calls the loader directly with a " " filter instead of sending
            // MESSAGE_REQUEST_CONTENT_LIST, so an open filter dialog's kind and filter are not
            // consulted.
            VodDataManager.getInstance().loadKindMovies(loadKind,
                                                        fragment.getAppContext(), fragment.messageHandler,
                                                        MainHandler.MESSAGE_UPDATE_CONTENT_LIST, " ");
            // Emptied so the next MESSAGE_UPDATE_CONTENT_LIST starts the new kind's list instead
            // of extending the old kind's pages.
            fragment.movies.clear();
         }
      }

      @Override
      public void onItemClick(View view, int index)
      {
         MainFragment fragment = this.fragment;
         if( fragment == null )
            return;

         boolean focusOnAnchor = false;
         // A click while this pane is blocked makes the selected row's label white and focusable
         // again, and the selected color is re-applied at the end.
         if( fragment.kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS )
         {
            MainKindAdapter.KindHolder newSelectedKindHolder =
                    (MainKindAdapter.KindHolder) fragment.kindLeftAdapter.recyclerView.findViewHolderForAdapterPosition(fragment.kindLeftAdapter.selectedPosition);
            if( newSelectedKindHolder != null )
            {
               newSelectedKindHolder.label.setTextColor(Color.WHITE);
               ViewUtils.setViewState(newSelectedKindHolder.label, true, true);
            }
            focusOnAnchor = true;
         }

         // Same switch as onItemSelected, but it also disables the grid until the new content
         // arrives.
         if( index != fragment.kindLeftAdapter.selectedPosition )
         {
            VodDataManager dataManager = VodDataManager.getInstance();
            dataManager.cancelScanMoviesForServer();
            dataManager.cancelKindMoviesInit();
            fragment.kindLeftAdapter.selectedPosition = index;

            VODKind kind = null;
            try
            {
               kind = fragment.kindLeftAdapter.kinds.get(index);
            }
            catch( Exception e )
            {}
            fragment.currentKind = kind;

            VODKind loadKind = null;
            try
            {
               loadKind = fragment.kindLeftAdapter.kinds.get(fragment.kindLeftAdapter.selectedPosition);
            }
            catch( Exception e )
            {}
            VodDataManager.getInstance().loadKindMovies(loadKind,
                                                        fragment.getAppContext(), fragment.messageHandler,
                                                        MainHandler.MESSAGE_UPDATE_CONTENT_LIST, " ");
            fragment.movies.clear();
            ViewUtils.setViewState(fragment.contentList, false, false);
         }

         if( focusOnAnchor )
         {
            fragment.kindLeftAdapter.applySelectedColor();
         }
      }
   }


   /**
    * Opens the language window centered on the clicked view's parent; clicks from any other view
    * id are ignored.
    */
   public static final class LanguageClickListener implements View.OnClickListener
   {
      public final MainFragment fragment;

      public LanguageClickListener(MainFragment fragment)
      {
         this.fragment = fragment;
      }


      @Override
      public void onClick(View v)
      {
         if( v.getId() == R.id.laug_v )
         {
            LanguageWindow laugWindow = new LanguageWindow((MainActivity) fragment.getHostActivity());
            View parent = (View) v.getParent();
            laugWindow.popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
         }
      }
   }




   /**
    * Forwards the grid's select index events to the adapter so the focused cell follows the
    * selection; onExDestroy clears its fragment, after which events are ignored.
    */
   public static final class ContentFocusListener implements MRecyclerView.OnSelectIndexListener
   {
      public MainFragment fragment;

      public ContentFocusListener(MainFragment fragment)
      {
         this.fragment = fragment;
      }

      @Override
      public void onSelectIndex(int index)
      {
         MainFragment fragment = this.fragment;
         if( fragment == null )
            return;

         // Skipped when the adapter has not been created yet.
         if( fragment.movieAdapter != null )
            fragment.movieAdapter.setFocusPosition(index);
      }
   }
}
