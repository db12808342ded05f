/*
 * Builds a full-width popup with four horizontal rows of filter choices, for category, area,
 * language and year, and turns a pick into a filter text that the host fragment's handler is told
 * about. The constructor inflates the layout, gives each row its adapter and a key and click
 * listener, and restarts the shared background task that loads the filter data through
 * VodDataManager. A pick stores the item's text in selections, recomputes kidFilter from the
 * category row, writes the joined text into mainKind's name, sends message code 5 to the handler
 * and dismisses the popup. D-pad up and down move focus between rows through updateFocus, which
 * shuts focus out of the old row and restores the saved selection in the new one.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vod.hd.R;
import com.datas.VODKind;
import com.rendara.utils.Utils;

import java.util.Arrays;
import java.util.concurrent.Future;

import app.dalretix.MainFragment;
import app.vod.loader.VodDataManager;
import app.vod.ui.EpisodeNumberAdapter;
import app.vod.ui.FilterCategoryAdapter;
import app.vod.ui.SelectEpisodeRunnable;
import app.vod.ui.SelectItemRunnable;
import listener.RvItemListener;
import helper.ViewUtils;

public final class FilterWindow {
    /**
     * Made focusable in the constructor so it takes D-pad keys while shown.
     */
    public PopupWindow popup;
    /**
     * 每一部分的根布局
     */
    public LinearLayout categoryRoot, areaRoot, langRoot, yearRoot;
    /**
     * Each list scrolls horizontally and shares one FilterItemDecoration instance.
     */
    public RecyclerView categoryRv, areaRv, langRv, yearRv;
    /**
     * 每一部分的Adapter
     */
    public final FilterCategoryAdapter categoryAdapter, areaAdapter, langAdapter;
    /**
     * The year row uses EpisodeNumberAdapter rather than FilterCategoryAdapter, so YearListener
     * does its selection inline instead of calling selectKind.
     */
    public final EpisodeNumberAdapter yearAdapter;
    /**
     *显示类型、地区、语言、年代的具体分类的文字内容
     * selections[0] category content
     * selections[1] area
     * selections[2] language
     * selections[3] year
     */
    public final String[] selections;
    public final String allLabel;//表示(全部)的文字内容

    /**
     * Gets message code 5 from notifyFilterChanged; the same handler is given to the filter load
     * task.
     */
    public Handler handler;
    public final VODKind mainKind;//过滤类别，pid和kid均为-4
    /**
     * String.valueOf of the kid, so a kid of 12 gives "12".
     */
    public String kidFilter; //选中类型的kid，未选或选中第一项时为"0"

    public FilterWindow(MainFragment sender, MainFragment.MainHandler handler) {
        allLabel = sender.getString(R.string.all);
        selections = new String[4];
        // Each row starts at the all label, so before any pick the name is that label four times
        // joined by |.
        Arrays.fill(selections, allLabel);

        mainKind = new VODKind();
        mainKind.setPid(-4);
        mainKind.setKid(-4);
        mainKind.setName(sender.getString(R.string.filter));

        // getContext feeds the decoration and the load task while requireContext below feeds
        // inflation; requireContext throws if the fragment is not attached.
        Context ctx = sender.getContext();
        FilterItemDecoration itemDecoration = new FilterItemDecoration(ctx);

        this.handler = handler;
        Context context = sender.requireContext();
        LayoutInflater flr = LayoutInflater.from(context);
        // Inflated with a null parent because the PopupWindow supplies the window, so layout
        // params on the root view are not applied.
        View contentVw = flr.inflate(R.layout.vod_filter_window, null);

        TextView categoryHead = contentVw.findViewById(R.id.vod_filter_category_head_v);
        TextView areaHead = contentVw.findViewById(R.id.vod_filter_area_head_v);
        TextView langHead = contentVw.findViewById(R.id.vod_filter_lang_head_v);
        TextView yearHead = contentVw.findViewById(R.id.vod_filter_year_head_v);

        categoryHead.setText(sender.getString(R.string.kind_head));
        areaHead.setText(sender.getString(R.string.area_head));
        langHead.setText(sender.getString(R.string.lang_head));
        yearHead.setText(sender.getString(R.string.year_head));

        //具体类型的item的宽度来自资源文件
        int dim = (int) sender.getResources().getDimension(R.dimen.filter_category_item_width);
        /****************1. 类型类*************/
        categoryRoot = contentVw.findViewById(R.id.vod_filter_category_root_v);
        categoryRv = contentVw.findViewById(R.id.vod_filter_category_rv);
        categoryRv.addItemDecoration(itemDecoration);//为RecyclerView设置item间隔
        categoryRv.setLayoutManager(new LinearLayoutManager(context,
                RecyclerView.HORIZONTAL, false));//该RecyclerView为水平滚动效果
        categoryAdapter = new FilterCategoryAdapter(dim);//适配器的item宽度来自资源文件
        categoryRv.setAdapter(categoryAdapter);
        /*************2. 地区类***************/
        areaRoot = contentVw.findViewById(R.id.vod_filter_area_root_v);
        areaRv = contentVw.findViewById(R.id.vod_filter_area_rv);
        areaRv.addItemDecoration(itemDecoration);
        areaRv.setLayoutManager(new LinearLayoutManager(context,
                RecyclerView.HORIZONTAL, false));
        areaAdapter = new FilterCategoryAdapter(dim);
        areaRv.setAdapter(areaAdapter);
        /**************3. 语言类*************/
        langRoot = contentVw.findViewById(R.id.vod_filter_lang_root_v);
        langRv = contentVw.findViewById(R.id.vod_filter_lang_rv);
        langRv.addItemDecoration(itemDecoration);
        langRv.setLayoutManager(new LinearLayoutManager(context,
                RecyclerView.HORIZONTAL, false));
        langAdapter = new FilterCategoryAdapter(dim);
        langRv.setAdapter(langAdapter);
        /**************4.年分类**************/
        yearRoot = contentVw.findViewById(R.id.vod_filter_year_root_v);
        yearRv = contentVw.findViewById(R.id.vod_filter_year_rv);
        yearRv.addItemDecoration(itemDecoration);
        yearRv.setLayoutManager(new LinearLayoutManager(context,
                RecyclerView.HORIZONTAL, false));
        // Same item width as the other rows, so year items line up with them.
        yearAdapter = new EpisodeNumberAdapter(dim);
        yearRv.setAdapter(yearAdapter);
        /*************************************/
        int height = (int) sender.getResources().getDimension(R.dimen.filter_category_window_height);//窗口的高度来自资源文件
        // The popup is full width with a fixed height from resources.
        popup = new PopupWindow(contentVw, ViewGroup.LayoutParams.MATCH_PARENT, height);//使用匹配父亲容器的宽度和指定高度
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Focusable, so the popup gets D-pad and back keys instead of the window beneath it.
        popup.setFocusable(true);
        popup.setTouchable(true);

        /**********按键监听***********/
        categoryAdapter.addRvItemListener(new CategoryListener(this));
        areaAdapter.addRvItemListener(new AreaListener(this));
        langAdapter.addRvItemListener(new LangFilterListener(this));
        yearAdapter.addRvItemListener(new YearListener(this));
        /*********加载过滤数据***********/
        VodDataManager dataManager = VodDataManager.getInstance();
        Context loadContext = sender.getContext();
        Handler loadHandler = this.handler;
        //取消上一次的加载任务
        VodDataManager.LoadFilterTask lastTask = dataManager.loadFilterTask;
        // Clearing both fields before resubmitting keeps at most one filter load attached to the
        // shared manager; cancel(true) asks for the running task to be interrupted.
        if (lastTask != null) {
            lastTask.release();
            dataManager.loadFilterTask = null;
        }
        Future lastFuture = dataManager.loadFilterFuture;
        if (lastFuture != null) {
            lastFuture.cancel(true);
            dataManager.loadFilterFuture = null;
        }
        // The assignment inside the argument stores the task before the future is stored, so the
        // next window finds both and can release them.
        dataManager.loadFilterFuture = dataManager.submitTask(
                dataManager.loadFilterTask = new VodDataManager.LoadFilterTask(loadContext, loadHandler));
    }

    /**
     * Example: selections Action, All, English, 2020 give the name "Action|All|English|2020", and
     * message code 5 then goes to the handler through Utils.sendMsg.
     */
    public final void notifyFilterChanged() {
        /**
         * {category}|{area}|{lang}|{year}
         */
        String name = String.format("%s|%s|%s|%s",
                selections[0], selections[1], selections[2], selections[3]);
        mainKind.setName(name);
        Utils.sendMsg(handler, 5);
    }

    /**
     * 选取某一行中的项并更新过滤条件
     */
    public static void selectKind(FilterWindow filterWindow, FilterCategoryAdapter categoryAdapter, int which, int index) {
        // The previously highlighted item goes back to white before the highlight moves.
        FilterCategoryAdapter.FilterCategoryViewHolder lastHolder = categoryAdapter.selectedHolder;
        if (lastHolder != null) {
            lastHolder.textView.setTextColor(Color.WHITE);
        }
        categoryAdapter.selectedIndex = index;
        if (index >= 0) {
            // findViewHolderForAdapterPosition returns null for an item that is not laid out, so
            // no view is coloured; the stored selectedIndex lets updateFocus find it again when
            // focus returns to the row.
            categoryAdapter.selectedHolder = (FilterCategoryAdapter.FilterCategoryViewHolder) categoryAdapter.recyclerView.findViewHolderForAdapterPosition(index);
        }
        FilterCategoryAdapter.FilterCategoryViewHolder selectedHolder = categoryAdapter.selectedHolder;
        if (selectedHolder != null) {
            selectedHolder.textView.setTextColor(categoryAdapter.selectedColor);
        }
        VODKind kind = categoryAdapter.getCategory(index);
        // which must be 0 to 3, the slot in selections for the row that was clicked.
        filterWindow.selections[which] = kind.getName();

        // kidFilter always comes from the category row, even after a pick in another row. Example:
        // category selectedIndex 3 with kid 12 gives "12"; selectedIndex 0, the first item, gives
        // "0".
        FilterCategoryAdapter kindAdapter = filterWindow.categoryAdapter;
        VODKind vodKind = kindAdapter.getCategory(kindAdapter.selectedIndex);
        filterWindow.kidFilter = String.valueOf(vodKind != null && kindAdapter.selectedIndex != 0 ?
                vodKind.getKid() : 0);

        filterWindow.notifyFilterChanged();
        filterWindow.popup.dismiss();
    }

    /**
     * 将焦点从一行移到另一行，并在目标行中选中已选项
     */
    public static void updateFocus(LinearLayout fromRoot, RecyclerView fromRv, LinearLayout toRoot, RecyclerView torv,
                                   FilterCategoryAdapter adapter, EpisodeNumberAdapter episodeAdapter) {
        // Both views get false from ViewUtils.setFocusState and the root then blocks descendant
        // focus, so D-pad moves cannot land in this row until updateFocus lets focus back in.
        if (fromRoot != null && fromRv != null) {
            ViewUtils.setFocusState(fromRoot, false, false);
            ViewUtils.setFocusState(fromRv, false, false);
            fromRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        // The click listeners pass null targets, which only takes focus away from the source row.
        if (toRoot != null && torv != null) {
            ViewUtils.setFocusState(toRoot, true, false);
            // Posting defers this to a later turn of the UI thread, after the current key event
            // has been handled.
            toRoot.post(new Runnable() {
                @Override
                public void run() {
                    toRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    // The adapter is checked first, so the category-style path wins if both are
                    // given; each shown call with a target row passes exactly one of them.
                    if (adapter != null) {
                        int index = adapter.selectedIndex;
                        // An index outside 0 to count-1, such as -1 or one past a list that
                        // shrank, does nothing.
                        if (index >= 0 && index < adapter.count) {
                            FilterCategoryAdapter.FilterCategoryViewHolder holder =
                                    (FilterCategoryAdapter.FilterCategoryViewHolder) adapter.recyclerView.findViewHolderForAdapterPosition(index);
                            adapter.selectedHolder = holder;
                            if (holder == null) {
                                //选项不可见时先滚动到该位置
                                adapter.recyclerView.scrollToPosition(index);
                                // The holder exists only after the scroll has been laid out, so
                                // SelectItemRunnable is posted to the list to finish the selection
                                // then.
                                adapter.recyclerView.post(new SelectItemRunnable(adapter, index));
                            } else {
                                ViewUtils.setFocusState(holder.itemView, true, true);
                            }
                        }
                    } else if (episodeAdapter != null) {
                        // Same steps for the year row, using its EpisodeNumberAdapter and
                        // SelectEpisodeRunnable.
                        int index = episodeAdapter.selectedIndex;
                        if (index >= 0 && index < episodeAdapter.count) {
                            EpisodeNumberAdapter.EpisodeNumberViewHolder holder =
                                    (EpisodeNumberAdapter.EpisodeNumberViewHolder) episodeAdapter.recyclerView.findViewHolderForAdapterPosition(index);
                            episodeAdapter.selectedHolder = holder;
                            if (holder == null) {
                                episodeAdapter.recyclerView.scrollToPosition(index);
                                episodeAdapter.recyclerView.post(new SelectEpisodeRunnable(episodeAdapter, index));
                            } else {
                                ViewUtils.setFocusState(holder.itemView, true, true);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Category is the top row: only D-pad down moves on, to the area row, and a click fills slot
     * 0.
     */
    public static final class CategoryListener implements RvItemListener {
        public FilterWindow filter;

        public CategoryListener(FilterWindow filterWindow) {
            this.filter = filterWindow;
        }

        @Override
        public void onItemSelected(int position) {

        }

        @Override
        public void onItemKey(int position, int keyCode) {
            FilterWindow filterWindow = filter;
            if (filterWindow == null) {
                return;
            }
            // Any key other than D-pad down is ignored here.
            if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                return;
            }
            FilterWindow.updateFocus(filterWindow.categoryRoot,
                    filterWindow.categoryRv, filterWindow.areaRoot, filterWindow.areaRv, filterWindow.areaAdapter, null);
        }

        @Override
        public void onItemClick(View view, int position) {
            final FilterWindow filterWindow = this.filter;
            if (filterWindow == null) return;
            FilterWindow.selectKind(filterWindow, filterWindow.categoryAdapter, 0, position);
            // Only takes focus away from this row; selectKind has already dismissed the popup.
            FilterWindow.updateFocus(filterWindow.categoryRoot, filterWindow.categoryRv, null, null, null, null);
        }
    }

    /**
     * Middle row: up goes to category, down goes to language, and a click fills slot 1.
     */
    public static final class AreaListener implements RvItemListener {
        public FilterWindow filter;

        public AreaListener(FilterWindow filterWindow) {
            this.filter = filterWindow;
        }

        @Override
        public void onItemSelected(int position) {

        }

        @Override
        public void onItemKey(int position, int keyCode) {
            FilterWindow filterWindow = filter;
            if (filterWindow == null) {
                return;
            }
            // Keys other than up and down match no case and do nothing.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    FilterWindow.updateFocus(filterWindow.areaRoot,
                            filterWindow.areaRv, filterWindow.categoryRoot, filterWindow.categoryRv, filterWindow.categoryAdapter, null);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    FilterWindow.updateFocus(filterWindow.areaRoot,
                            filterWindow.areaRv, filterWindow.langRoot, filterWindow.langRv, filterWindow.langAdapter, null);
                    break;
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            FilterWindow filterWindow = filter;
            if (filterWindow == null) return;
            FilterWindow.selectKind(filterWindow, filterWindow.areaAdapter, 1, position);
            FilterWindow.updateFocus(filterWindow.areaRoot, filterWindow.areaRv,
                    null, null, null, null);
        }
    }

    /**
     * Language row: up returns to area, down goes to year, and a click fills slot 2.
     */
    public static final class LangFilterListener implements RvItemListener {
        public FilterWindow filter;

        public LangFilterListener(FilterWindow filterWindow) {
            this.filter = filterWindow;
        }

        @Override
        public void onItemSelected(int position) {

        }

        @Override
        public void onItemKey(int position, int keyCode) {
            FilterWindow filterWindow = this.filter;
            if (filterWindow == null) {
                return;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    FilterWindow.updateFocus(filterWindow.langRoot, filterWindow.langRv, filterWindow.areaRoot,
                            filterWindow.areaRv, filterWindow.areaAdapter, null);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // The year row gets its adapter as the episode argument because it is not a
                    // FilterCategoryAdapter.
                    FilterWindow.updateFocus(filterWindow.langRoot, filterWindow.langRv, filterWindow.yearRoot,
                            filterWindow.yearRv, null, filterWindow.yearAdapter);
                    break;
            }

        }

        @Override
        public void onItemClick(View view, int position) {
            final FilterWindow filterWindow = this.filter;
            if (filterWindow == null) return;
            FilterWindow.selectKind(filterWindow, filterWindow.langAdapter, 2, position);
            FilterWindow.updateFocus(filterWindow.langRoot, filterWindow.langRv, null, null, null, null);
        }
    }

    /**
     * Bottom row: only D-pad up, to language. Its click repeats selectKind's steps inline because
     * the row's adapter is an EpisodeNumberAdapter.
     */
    public static final class YearListener implements RvItemListener {
        public FilterWindow filter;

        public YearListener(FilterWindow filterWindow) {
            this.filter = filterWindow;
        }

        @Override
        public void onItemSelected(int position) { }

        @Override
        public void onItemKey(int position, int keyCode) {
            FilterWindow filterWindow = filter;
            if (filterWindow == null) return;
            if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                return;
            }
            FilterWindow.updateFocus(filterWindow.yearRoot, filterWindow.yearRv,
                    filterWindow.langRoot, filterWindow.langRv, filterWindow.langAdapter, null);
        }

        @Override
        public void onItemClick(View view, int position) {
            String year = null;
            FilterWindow filterWindow = this.filter;
            if (filterWindow == null) return;
            EpisodeNumberAdapter adapter = filterWindow.yearAdapter;
            // Same highlight swap as selectKind: the previous holder goes back to white and the
            // clicked one takes selectedColor.
            EpisodeNumberAdapter.EpisodeNumberViewHolder lastHolder = adapter.selectedHolder;
            if (lastHolder != null) {
                lastHolder.textView.setTextColor(Color.WHITE);
            }
            adapter.selectedIndex = position;
            if (position >= 0) {
                adapter.selectedHolder = (EpisodeNumberAdapter.EpisodeNumberViewHolder) adapter.recyclerView.findViewHolderForAdapterPosition(position);
            }
            EpisodeNumberAdapter.EpisodeNumberViewHolder selectedHolder = adapter.selectedHolder;
            if (selectedHolder != null) {
                selectedHolder.textView.setTextColor(adapter.selectedColor);
            }

            EpisodeNumberAdapter.EpisodeNumberViewHolder vh = adapter.selectedHolder;
            // The year comes from the clicked item's shown text rather than the adapter data, so
            // when the holder is not found no filter change is sent, yet the popup still closes.
            if (vh != null) {
                year = vh.textView.getText().toString();
                filterWindow.selections[3] = year;

                // kidFilter is recomputed from the category row exactly as in selectKind.
                FilterCategoryAdapter kindAdapter = filterWindow.categoryAdapter;
                VODKind vodKind = kindAdapter.getCategory(kindAdapter.selectedIndex);
                filterWindow.kidFilter = String.valueOf((vodKind != null && kindAdapter.selectedIndex != 0) ?
                        vodKind.getKid() : 0);

                filterWindow.notifyFilterChanged();// 使用新选项更新过滤条件
            }

            filterWindow.popup.dismiss();//关闭窗口
            FilterWindow.updateFocus(filterWindow.yearRoot, filterWindow.yearRv,
                    null, null, null, null);
        }
    }
}
