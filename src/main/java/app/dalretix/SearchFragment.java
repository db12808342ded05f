/*
 * Runs the search screen: an on-screen pinyin or zhuyin keyboard, in full or T9 layout, builds a
 * query that loads matching movies into a grid. Each key press updates inputBuffer and
 * currentKind's name, then queues a delayed MSG_INPUT. SearchHandler handles it by cancelling
 * pending VodDataManager loads and starting a new one, and it receives results, paging and toast
 * messages back on the same handler. Focus moves between the tab row, the keyboard and the movie
 * grid by toggling descendant focusability on their containers. The nested listeners and the
 * handler hold an explicit fragment reference that onExDestroy clears, so late callbacks return
 * early.
 */
package app.dalretix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.base.BaseFragment;
import com.coorchice.library.SuperTextView;
import com.datas.VODKind;
import com.datas.VODMovie;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.zalvetor.MainActivity;
import com.wang.avi.AVLoadingIndicatorView;

import common.EventRegistry;
import helper.ViewUtils;
import app.dialog.FullKeyItemDecoration;
import app.dialog.MovieItemDecoration;
import app.dialog.T9Window;
import app.vod.loader.VodDataManager;
import app.vod.ui.FocusResetTask;
import app.vod.ui.KeyboardAdapter;
import app.vod.ui.SearchMovieAdapter;
import listener.RvItemListener;

import java.util.ArrayList;
import java.util.Locale;

import utils.MGridLayoutManager;

public class SearchFragment extends BaseFragment {

	public SearchHandler handler;
	/**
	 * Static nested class with an explicit fragment reference. The null check in handleMessage
	 * makes it a no-op once onExDestroy has cleared that reference.
	 */
	public static class SearchHandler extends Handler {
		public SearchFragment fragment;

		public SearchHandler(SearchFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			if (fragment == null) {
				return;
			}
			switch (msg.what) {
				case MSG_LOAD_PICS:
					//显示提示信息并隐藏加载框
					Bundle bundle = msg.getData();
					String info;
					int[] params;
					if (bundle != null) {
						info = bundle.getString(fragment.getString(R.string.info_key));
						params = bundle.getIntArray(fragment.getString(R.string.toast_params_key));
						// A toast is shown only with exactly four ints, in the order gravity, x
						// offset, y offset, text size, which is how MovieItemListener builds them.
						if ((params == null ? 0 : params.length) == 4) {
							ViewUtils.showToast(fragment.getActivity(), info, params[0], params[1], params[2], params[3]);
						}
					}
					fragment.loadingLayout.setVisibility(View.GONE);
					break;
				case MSG_LOAD_MOVIES:
					/** 显示影片 **/
					bundle = msg.getData();
					if (bundle != null) {
						if (fragment.movieAdapter != null) {
							// loadedMovies gathers every page for the current query. The adapter
							// list is rebuilt from it in full, so each new page shows together
							// with the earlier ones.
							fragment.loadedMovies.addAll(bundle.getParcelableArrayList(fragment.getString(R.string.load_datas)));

							SearchMovieAdapter adapter = fragment.movieAdapter;
							if (adapter.movies != null) {
								adapter.movies.clear();
							}
							adapter.movies.addAll(fragment.loadedMovies);
							adapter.itemCount = adapter.movies != null ? adapter.movies.size() : 0;
							adapter.notifyDataSetChanged();
							// Posted so the focus reset runs after notifyDataSetChanged has been
							// dispatched.
							adapter.recyclerView.post(new FocusResetTask(adapter));

							info = bundle.getString(fragment.getString(R.string.kind_info_key));

							//高亮搜索信息
							final int beginIndex = info.indexOf("("), endIndex = fragment.inputBuffer.length() == 0 ? -1 : fragment.currentKind.getName().length() + 1;
							// endIndex is the kind name's length plus one, so the span starts just
							// after "(" and ends there. For an info string starting "(ab..." with
							// name "ab": beginIndex 0, endIndex 3, and "ab" is highlighted. An
							// empty inputBuffer gives -1, so nothing is highlighted.
							if (beginIndex >= DEFAULT_INDEX && endIndex > beginIndex && endIndex < info.length()) {
								SpannableString ss = new SpannableString(info);
								ss.setSpan(new ForegroundColorSpan(Color.parseColor("#1478fb")), beginIndex + 1, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
								fragment.inputText.setText(ss);
							} else {
								fragment.inputText.setText(info);
							}
							fragment.pageText.setText(bundle.getString(fragment.getString(R.string.page_info_key)));
						}
						fragment.loadingLayout.setVisibility(View.GONE);
					}
					// Resetting to -1 re-arms the top-row DPAD_UP reload in MovieItemListener once
					// results have arrived.
					fragment.movieItemListener.lastDirection = -1;

					break;
				case MSG_UPDATE_PAGE:
					/** 更新页码 **/
					bundle = msg.getData();
					// Shows the 1-based selected position against the kind's total movie count.
					String page = fragment.getString(R.string.main_page_fmt_new, bundle.getInt("page"), fragment.currentKind.getTotalMovieNum());
					fragment.pageText.setText(page);
					break;
				case MSG_POPUP_DISMISS:
					/** popup dismiss **/
					if (fragment.t9Popup != null) {
						fragment.t9Popup.popup.dismiss();
					}
					break;
				// Pending kind and server loads are cancelled before a new load starts with the
				// current text. Otherwise results for an older query could still arrive. The
				// loaded movies are cleared, so new results are not appended to old ones.
				case MSG_INPUT:
					final VodDataManager searchLoader = VodDataManager.getInstance();
					searchLoader.cancelKindMoviesInit();
					searchLoader.cancelScanMoviesForServer();
					fragment.loadedMovies.clear();
					searchLoader.loadKindMovies(fragment.currentKind,
							fragment.getContext(), fragment.handler,
							fragment.inputType, fragment.inputEdit.getText().toString());
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Message codes that handleMessage switches on, so each must stay distinct.
	 */
	public static final int MSG_UPDATE_PAGE = 0x30;
	public static final int MSG_LOAD_MOVIES = 3;
	public static final int MSG_LOAD_PICS = 6;
	public static final int MSG_POPUP_DISMISS = 14;
	public static final int MSG_INPUT = 5;

	/**
	 * DPAD_DOWN on either keyboard-type tab moves focus into the key grid. The input and tab rows
	 * are set to block descendants so focus cannot leave the keyboard.
	 */
	public static class TabKeyListener implements View.OnKeyListener {
		public SearchFragment fragment;

		public TabKeyListener(SearchFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (fragment == null) {
				return false;
			}
			if (event.getAction() != KeyEvent.ACTION_UP) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_DOWN:
						int id = v.getId();
						if (id == R.id.search_fullkey_v || id == R.id.search_t9key_v) {
							ViewUtils.setFocus(fragment.inputRoot, false, false);
							ViewUtils.setFocus(fragment.keyRoot, false, false);
							fragment.inputRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
							fragment.keyRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

							ViewUtils.setFocus(fragment.keyboardContainer, true, false);

							ViewUtils.setFocus(fragment.keyList, true, true);
							// Descendant focus on the keyboard container is re-enabled only in
							// this posted task, after the focus changes above, and the first key
							// is focused then.
							fragment.keyList.post(new Runnable() {
								@Override
								public void run() {
									fragment.keyboardContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
									fragment.keyAdapter.focusFirstItem(DEFAULT_INDEX);
								}
							});
						}
						break;
				}
			}
			// Always returns false, so the key event still reaches default handling.
			return false;
		}
	}

	/**
	 * The pinyin and zhuyin tabs set inputType, and the full and T9 tabs set keyType.
	 * refreshKeyboard runs only on a real change, because it also clears the typed text.
	 */
	public static class TabClickListener implements View.OnClickListener {

		public SearchFragment fragment;

		@Override
		public void onClick(View v) {
			if (fragment == null) {
				return;
			}
			switch (v.getId()) {
				case R.id.search_pinyin_v:
					if (fragment.inputType != TYPE_INPUT_PINYIN) {
						fragment.inputType = TYPE_INPUT_PINYIN;
						fragment.refreshKeyboard(false);
					}
					break;
				case R.id.search_zhuyin_v:
					if (fragment.inputType != TYPE_INPUT_ZHUYIN) {
						fragment.inputType = TYPE_INPUT_ZHUYIN;
						fragment.refreshKeyboard(false);
					}
					break;
				case R.id.search_fullkey_v:
					if (fragment.keyType != TYPE_KEY_FULL) {
						fragment.keyType = TYPE_KEY_FULL;
						fragment.refreshKeyboard(false);
					}
					break;
				case R.id.search_t9key_v:
					if (fragment.keyType != TYPE_KEY_T9) {
						fragment.keyType = TYPE_KEY_T9;
						fragment.refreshKeyboard(false);
					}
					break;
			}
		}

		public TabClickListener(SearchFragment fragment) {
			this.fragment = fragment;
		}
	}

	/**
	 * Cancels outstanding loads, dismisses the T9 popup and nulls the back-references held by the
	 * popup, handler and tab listeners, so callbacks arriving later find a null fragment and
	 * return.
	 */
	@Override
	public void onExDestroy() {
		super.onExDestroy();
		EventRegistry.getInstance().unregister(this);
		final VodDataManager searchLoader = VodDataManager.getInstance();
		searchLoader.cancelKindMoviesInit();
		searchLoader.cancelScanMoviesForServer();
		if (t9Popup != null) {
			t9Popup.popup.dismiss();
			if (t9Popup.keyListener != null) {
				t9Popup.keyListener.keypad = null;
				t9Popup.keyListener = null;
			}
			t9Popup.fragment = null;
			t9Popup.digitViews = null;
			t9Popup.view = null;
			t9Popup.popup = null;
			t9Popup = null;
		}
		if (handler != null) {
			handler.fragment = null;
			// Drops all queued messages, including a pending delayed MSG_INPUT.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (tabClickListener != null) {
			tabClickListener.fragment = null;
			tabClickListener = null;
		}
		if (keyListener != null) {
			keyListener.fragment = null;
			keyListener = null;
		}
	}

	@Override
	public void onExStop() {
		super.onExStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reselects the stored grid position only when the grid holds focus and has items. Posting
		// defers this until after the resumed view has been laid out.
		if (moviesContainer.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS && (movieAdapter == null ? 0 : movieAdapter.itemCount) > 0) {
			moviesContainer.post(new Runnable() {
				@Override
				public void run() {
					movieAdapter.selectPosition(movieAdapter.selectedPosition);
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Used as zero throughout, for indexes, buffer lengths and padding.
	 */
	public static final int DEFAULT_INDEX = 0;

	public View rootView;

	/**
	 * Key strings that onKeyPressed treats as clear-all and backspace rather than as input.
	 */
	private final static String EMPTY_FLAG = "empty";
	private final static String DEL_FLAG = "del";
	private final static int SPAN_COUNT = 6;
	/**
	 * A saved type equal to INVALID counts as unset, and onCreateView then picks a default.
	 */
	private final static int INVALID = -1;
	/**
	 * Input-type and key-type constants share the values 0 and 1 but are stored in separate
	 * fields.
	 */
	private final static int TYPE_INPUT_PINYIN = 0;
	private final static int TYPE_INPUT_ZHUYIN = 1;
	private final static int TYPE_KEY_FULL = 0;
	private final static int TYPE_KEY_T9 = 1;
	public int inputType, keyType;
	public String hotSearchName;
	public int paddingLeftFull, paddingLeftT9, paddingRightFull, paddingRightT9;

	public FullKeyItemDecoration keyDecoration;

	//标签
	public SuperTextView pinyinTab, zhuyinTab, fullKeyTab, t9KeyTab;
	public LinearLayout keyRoot, inputRoot;
	public TabClickListener tabClickListener;
	public TabKeyListener keyListener;

	public T9Window t9Popup;

	//内容区
	public FrameLayout moviesContainer;//内容区
	public TextView inputText, pageText;

	public EditText inputEdit;
	/**
	 * Pinyin spelling of the query. With zhuyin input it receives the zhuyinToPinyinKeys entry for
	 * each key, while inputEdit shows the key itself.
	 */
	public StringBuilder inputBuffer;

	/**
	 * Final and shared with the handler. It is cleared on each new query and appended to on each
	 * page.
	 */
	public final ArrayList<VODMovie> loadedMovies = new ArrayList<VODMovie>();
	/**
	 * Indexed by key position in the full keyboard.
	 */
	public String[] pinyinKeys, zhuyinKeys, zhuyinToPinyinKeys;

	//影片加载
	public VodDataManager searchLoader;
	public FrameLayout keyboardContainer;
	public VODKind currentKind;
	public AppAdapter preferences;

	public RecyclerView keyList;
	public GridLayoutManager keyLayoutManager;
	public KeyboardAdapter keyAdapter;

	public RecyclerView contentList;
	public SearchMovieAdapter movieAdapter;

	public MovieItemListener movieItemListener;
	public KeyItemListener keyItemListener;

	public ImageView startBackground;

	public RelativeLayout loadingLayout;
	public AVLoadingIndicatorView loadingIndicator;

	public static class KeyItemListener implements RvItemListener {
		public SearchFragment fragment;

		@Override
		public void onItemSelected(int position) {
			if (fragment == null) {
				return;
			}
		}

		@Override
		public void onItemClick(View view, int position) {
			if (fragment == null) {
				return;
			}
			String key;
			try {
				// A position outside keys falls back to an empty key string.
				key = fragment.keyAdapter.keys[position];
			} catch (Exception e) {
				e.printStackTrace();
				key = "";
				MLog.e("", "");
			}
			fragment.onKeyPressed(view, key, position);
		}

		@Override
		public void onItemKey(int pos, int keyCode) {
			if (fragment == null) {
				return;
			}

			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					// True only in the first key row: with 6 columns, positions 0 to 5. Focus then
					// moves up to the input row.
					if (pos < fragment.keyLayoutManager.getSpanCount()) {
						ViewUtils.setFocus(fragment.keyboardContainer, false, false);
						ViewUtils.setFocus(fragment.keyList, false, false);
						fragment.keyboardContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						fragment.inputRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
						ViewUtils.setFocus(fragment.inputRoot, true, false);

						fragment.keyRoot.post(new FocusRequestTask(this));
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// Right edge means the last column or the last key. With 3 columns that is
					// positions 2, 5, 8, and so on. It applies only when the grid has movies to
					// focus.
					if (((pos + 1) % fragment.keyLayoutManager.getSpanCount() == 0 || (pos + 1) == fragment.keyAdapter.keyCount) &&
							fragment.movieAdapter.itemCount > 0) {
						MLog.d("y", "setFocusBorderVisibility true");
						//显示焦点框
						ViewUtils.setFocus(fragment.keyboardContainer, false, false);
						ViewUtils.setFocus(fragment.keyList, false, false);
						fragment.keyboardContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

						ViewUtils.setFocus(fragment.moviesContainer, true, false);
						fragment.contentList.post(new ResetSelectionTask(this));
					}
					break;
			}
		}

		public KeyItemListener(SearchFragment fragment) {
			this.fragment = fragment;
		}
	}

	/**
	 * lastDirection stops repeated DPAD_UP presses in the top row from reloading again until
	 * MSG_LOAD_MOVIES resets it.
	 */
	public static class MovieItemListener implements RvItemListener {
		public int lastDirection = -1;
		public SearchFragment fragment;

		@Override
		public void onItemSelected(int position) {
			if (fragment == null) {
				return;
			}
			// The stored position is what onResume reselects.
			fragment.movieAdapter.selectedPosition = position;
			fragment.movieAdapter.selectPosition(position);

			Bundle bundle = new Bundle();
			// The page counter is 1-based: position 0 displays as 1.
			bundle.putInt("page", position + 1);
			Utils.sendMsg(fragment.handler, bundle, SearchFragment.MSG_UPDATE_PAGE);
		}

		@Override
		public void onItemClick(View view, int pos) {
			if (fragment == null) {
				return;
			}
			VODMovie movie = null;
			try {
				// An invalid position leaves movie null, so the click is ignored.
				movie = (VODMovie) fragment.movieAdapter.movies.get(pos);
			} catch (Exception e) {
				//位置无效时不处理
			}

			if (movie != null) {
				//管理activity
				FragmentActivity act = fragment.getActivity();
				// The detail screen opens only when the host activity is MainActivity.
				if (act instanceof MainActivity) {
					MainActivity baseActivity = (MainActivity) act;

					//切换到详情页
					baseActivity.changeFragment(VodDetailFragment.newInstance(fragment.getContext(), movie));
				}
			}

		}

		@Override
		public void onItemKey(int pos, int keyCode) {
			if (fragment == null) {
				return;
			}

			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// A position divisible by the span count is in the left column. Leaving it
					// returns focus to the keyboard.
					if (pos % fragment.movieAdapter.spanCount == 0) {
						MLog.d("y", "setFocusBorderVisibility false");
						//隐藏焦点框
						if (fragment.movieAdapter.selectedHolder != null) {
							fragment.movieAdapter.selectedHolder.title.setSelected(false);
						}
						ViewUtils.setFocus(fragment.moviesContainer, false, false);
						ViewUtils.setFocus(fragment.contentList, false, false);
						fragment.moviesContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

						ViewUtils.setFocus(fragment.keyboardContainer, true, false);
						ViewUtils.setFocus(fragment.keyList, true, true);
						fragment.keyList.post(new SelectFirstTask(this));
					}

					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					if (pos < fragment.movieAdapter.spanCount && lastDirection != KeyEvent.KEYCODE_DPAD_UP) {
						VodDataManager loader = VodDataManager.getInstance();
						loader.scanMovies(fragment.currentKind,
								fragment.getContext(), true, false, fragment.handler,
								fragment.inputType, fragment.inputEdit.getText().toString());
						lastDirection = KeyEvent.KEYCODE_DPAD_UP;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// Paging starts within 30 items of the end. With 50 items, position 25 leaves
					// 24 and loads more, while position 49 leaves 0 and shows the last-page toast
					// instead.
					if ((fragment.movieAdapter.itemCount - pos - 1) <= 30) {
						//判断加载
						if (0 == (fragment.movieAdapter.itemCount - pos - 1)) {
							Resources res = fragment.getResources();
							int[] params = new int[4];

							params[0] = Gravity.RIGHT | Gravity.BOTTOM;
							params[1] = (int) res.getDimension(R.dimen.main_movie_last_page_tips_xoffset);
							params[2] = (int) res.getDimension(R.dimen.main_movie_last_page_tips_yoffset);
							params[3] = (int) res.getDimension(R.dimen.main_movie_page_tips_textsize);
							ViewUtils.showToast(fragment.getContext(),
									fragment.getString(R.string.last_page_tips),
									params[0], params[1], params[2], params[3]);
						} else {
							// A new page is requested only when both scans have finished and fewer
							// movies are loaded than the kind's total, so requests do not overlap.
							// The spinner shown here is hidden by MSG_LOAD_MOVIES.
							if (fragment.searchLoader.isScanMoviesDone() &&
									fragment.searchLoader.isScanMoviesForServerDone()) {
								if (fragment.currentKind != null && fragment.loadedMovies.size() < fragment.currentKind.getTotalMovieNum()) {
									fragment.searchLoader.scanMovies(fragment.currentKind,
											fragment.getContext(), false, false, fragment.handler,
											fragment.inputType, fragment.inputEdit.getText().toString());
									fragment.loadingLayout.setVisibility(View.VISIBLE);
									fragment.loadingIndicator.show();
								}
							}
						}
					}
					break;
				default:
					break;
			}
		}

		public MovieItemListener(SearchFragment fragment) {
			this.fragment = fragment;
		}
	}

	/**
	 * Creates the non-view state before onCreateView needs it. currentKind starts as the
	 * hot-search kind with pid and kid -1.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		keyDecoration = new FullKeyItemDecoration(context);
		preferences = AppAdapter.getInstance();
		Resources resources = getResources();
		pinyinKeys = resources.getStringArray(R.array.pinyin_key_full);
		zhuyinKeys = resources.getStringArray(R.array.zhuyin_key_full);
		zhuyinToPinyinKeys = resources.getStringArray(R.array.zhuyin2pinyin_arr);
		keyLayoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
		tabClickListener = new TabClickListener(this);
		keyListener = new TabKeyListener(this);
		paddingLeftFull = (int) resources.getDimension(R.dimen.search_key_rv_paddingLeft_full);
		paddingLeftT9 = (int) resources.getDimension(R.dimen.search_key_rv_paddingLeft_t9);
		paddingRightFull = (int) resources.getDimension(R.dimen.search_key_rv_paddingRight_full);
		paddingRightT9 = (int) resources.getDimension(R.dimen.search_key_rv_paddingRight_t9);

		keyItemListener = new KeyItemListener(this);
		movieItemListener = new MovieItemListener(this);
		inputBuffer = new StringBuilder();
		handler = new SearchHandler(this);
		currentKind = new VODKind();
		hotSearchName = getString(R.string.hot_search);
		currentKind.setName(hotSearchName);
		currentKind.setPid(-1);
		currentKind.setKid(-1);

		searchLoader = VodDataManager.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root) {
		// rootView is cached, so the views, adapters and listeners are built only once, and later
		// calls return the same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.vod_search_layout, root, false);

			/** 获取控件 **/
			keyboardContainer = rootView.findViewById(R.id.search_key_rv_root_v);
			keyList = rootView.findViewById(R.id.search_key_rv);

			pinyinTab = rootView.findViewById(R.id.search_pinyin_v);
			zhuyinTab = rootView.findViewById(R.id.search_zhuyin_v);

			fullKeyTab = rootView.findViewById(R.id.search_fullkey_v);
			t9KeyTab = rootView.findViewById(R.id.search_t9key_v);
			keyRoot = rootView.findViewById(R.id.search_key_root_v);

			inputEdit = rootView.findViewById(R.id.search_input_v);
			inputRoot = rootView.findViewById(R.id.search_input_root_v);
			inputText = rootView.findViewById(R.id.search_input_text_v);
			pageText = rootView.findViewById(R.id.search_movies_page_v);
			moviesContainer = rootView.findViewById(R.id.search_movies_root_v);

			contentList = rootView.findViewById(R.id.search_content_list);
			loadingIndicator = rootView.findViewById(R.id.avi);
			loadingLayout = rootView.findViewById(R.id.loading_v);
			inputType = preferences.getInt(getString(R.string.type_input_key));
			keyType = preferences.getInt(getString(R.string.type_key_key));

			//未保存输入法时按地区选择
			if (inputType == INVALID) {
				boolean isZhuyin;
				Locale locale = ViewUtils.getLocale();
				String lang = locale == null ? "unknown" : locale.getCountry();
				// Country "TW" selects zhuyin. Any other country, or a null locale ("unknown"),
				// selects pinyin.
				isZhuyin = lang.equalsIgnoreCase("tw");
				inputType = isZhuyin ? TYPE_INPUT_ZHUYIN : TYPE_INPUT_PINYIN;
				MLog.d("a0", String.format("language = %s", lang));
			}
			if (keyType == INVALID) {
				keyType = TYPE_KEY_FULL;
			}

			keyList.setLayoutManager(keyLayoutManager);
			keyList.addItemDecoration(keyDecoration);
			keyList.setAdapter(keyAdapter = new KeyboardAdapter(keyList));
			keyAdapter.addRvItemListener(keyItemListener);

			contentList.setLayoutManager(new MGridLayoutManager(getContext()));

			contentList.addItemDecoration(new MovieItemDecoration(getContext()));
			contentList.setAdapter(movieAdapter = new SearchMovieAdapter(contentList));
			movieAdapter.addRvItemListener(movieItemListener);

			//加载影片
			Utils.sendMsg(handler, MSG_INPUT);

			/** 添加控件监听 **/
			pinyinTab.setOnClickListener(tabClickListener);
			zhuyinTab.setOnClickListener(tabClickListener);
			fullKeyTab.setOnClickListener(tabClickListener);
			t9KeyTab.setOnClickListener(tabClickListener);
			fullKeyTab.setOnKeyListener(keyListener);
			t9KeyTab.setOnKeyListener(keyListener);

			/** 刷新键盘 **/
			refreshKeyboard(true);

			startBackground = rootView.findViewById(R.id.start_v);

			SPUtils sp = SPUtils.getInstance("start_bg");
			// The background path comes from the "start_bg" preferences. A failed load shows
			// black.
			Glide.with(this).load(sp.getString("vodbg", "")).error(R.color.colorBlack).diskCacheStrategy(DiskCacheStrategy.DATA).into(startBackground);

			//监听影片列表滚动
			contentList.addOnScrollListener(new SearchScrollListener(this));
		}

		return rootView;
	}

	/**
	 * Full keyboards use 6 columns and T9 uses 3. Input type 2 leaves spanCount at 0, which hides
	 * the keyboard and focuses the edit box. Every call clears the typed text. The chosen types
	 * are saved only when a keyboard is shown.
	 */
	public void refreshKeyboard(boolean requestFocus) {
		int spanCount = 0;
		TextView focusedView = null;
		String[] keys = null;
		switch (inputType) {
			case TYPE_INPUT_PINYIN:
				focusedView = pinyinTab;

				pinyinTab.setShowState(true);
				zhuyinTab.setShowState(false);
				if (keyType == TYPE_KEY_FULL) {
					keys = pinyinKeys;

					fullKeyTab.setShowState(true);
					t9KeyTab.setShowState(false);
					spanCount = SPAN_COUNT;
				} else {
					keys = getResources().getStringArray(R.array.pinyin_key_t9);

					fullKeyTab.setShowState(false);
					t9KeyTab.setShowState(true);
					spanCount = 3;
				}
				break;
			case TYPE_INPUT_ZHUYIN:
				focusedView = zhuyinTab;

				pinyinTab.setShowState(false);
				zhuyinTab.setShowState(true);
				if (keyType == TYPE_KEY_FULL) {
					keys = zhuyinKeys;

					fullKeyTab.setShowState(true);
					t9KeyTab.setShowState(false);
					spanCount = SPAN_COUNT;
				} else {
					keys = getResources().getStringArray(R.array.zhuyin_key_t9);

					fullKeyTab.setShowState(false);
					t9KeyTab.setShowState(true);
					spanCount = 3;
				}
				break;
			case 2:
				pinyinTab.setShowState(false);
				zhuyinTab.setShowState(false);
				break;
			default:
				spanCount = SPAN_COUNT;
				break;
		}

		inputEdit.setText("");
		inputBuffer.setLength(DEFAULT_INDEX);

		//没有键盘时直接聚焦输入框
		if (spanCount == 0) {
			keyRoot.setVisibility(View.INVISIBLE);
			keyboardContainer.setVisibility(View.INVISIBLE);
			ViewUtils.setFocus(inputEdit, true, true);
		} else {
			if (inputEdit.isFocusable()) {
				ViewUtils.setFocus(inputEdit, false, false);
			}
			// The layout is derived from the column count, so the decoration, padding and adapter
			// all agree.
			boolean fullKeyboard = spanCount == SPAN_COUNT;
			keyDecoration.isFullKeyboard = fullKeyboard;
			if (fullKeyboard) {
				keyList.setPadding(paddingLeftFull, DEFAULT_INDEX, paddingRightFull, DEFAULT_INDEX);
			} else {
				keyList.setPadding(paddingLeftT9, DEFAULT_INDEX, paddingRightT9, DEFAULT_INDEX);
			}

			/** 保存键盘类型 **/
			preferences.saveInt(getString(R.string.type_input_key), inputType);
			preferences.saveInt(getString(R.string.type_key_key), keyType);

			keyRoot.setVisibility(View.VISIBLE);
			keyboardContainer.setVisibility(View.VISIBLE);
			keyLayoutManager.setSpanCount(spanCount);
			keyAdapter.keys = keys;
			keyAdapter.fullLayout = fullKeyboard;
			keyAdapter.keyCount = keys != null ? keys.length : 0;
			keyAdapter.notifyDataSetChanged();

			if (requestFocus) {
				ViewUtils.setFocus(focusedView, true, true);
			}
		}
	}

	/**
	 * Handles four kinds of key: delete, clear, multi-character T9 keys, which only open the popup
	 * and return, and single characters, which append. Every branch that changes the query queues
	 * MSG_INPUT 200 ms later with the updated kind name.
	 */
	public void onKeyPressed(View v, String key, int pos) {
		int len = key.length();

		if (key.equals(DEL_FLAG)) {
			if (inputBuffer.length() == DEFAULT_INDEX) {
				return;
			}
			int keyIndex = inputBuffer.length();
			// Removes the last character from both the edit box and the buffer, at the index given
			// by the buffer's length.
			inputEdit.getText().delete(keyIndex - 1, keyIndex);
			inputBuffer.setLength(keyIndex - 1);
		} else if (key.equals(EMPTY_FLAG)) {
			if (inputBuffer.length() == DEFAULT_INDEX) {
				return;
			}
			inputBuffer.setLength(DEFAULT_INDEX);
			inputEdit.setText("");
		} else if (len > 1) {
			//检查并展示T9键盘
			if (t9Popup == null) {
				t9Popup = new T9Window(this);
			}

			//按键上的字符逐个填入弹窗，多余的格子清空
			if (!TextUtils.isEmpty(key)) {
				// Each character fills one of the five popup cells in turn, and any remaining
				// cells are blanked. A key "abc" fills cells 0 to 2 and clears 3 and 4.
				String chars = key.replaceAll("\n", "");
				int count = chars.length();
				int index;
				for (index = 0; index < count; index++) {
					t9Popup.digitViews[index].setText(String.valueOf(chars.charAt(index)));
				}
				for (; index < 5; index++) {
					t9Popup.digitViews[index].setText("");
				}
			}

			t9Popup.view.setBackgroundResource(R.drawable.bg_t9_default);
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// The popup is placed at the key's screen position, shifted by the popup's own
			// offsets.
			t9Popup.popup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - t9Popup.leftOffset, location[1] - t9Popup.topOffset);

			return;
		} else {
			if (inputType == TYPE_INPUT_PINYIN) {
				inputBuffer.append(pinyinKeys[pos]);
			} else if (inputType == TYPE_INPUT_ZHUYIN) {
				inputBuffer.append(zhuyinToPinyinKeys[pos]);
			}
			inputEdit.getText().append(key);
		}

		// An empty buffer restores the hot-search name. The cached page total is reset to 0 so the
		// new query is counted afresh.
		currentKind.setName(inputBuffer.length() == DEFAULT_INDEX ? hotSearchName : inputBuffer.toString());
		currentKind.setCachePageTotalNum(0);
		Utils.sendMsg(handler, MSG_INPUT, 200L);
	}
}
