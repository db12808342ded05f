package tasks;

import android.view.ViewGroup;

import com.example.MkcpPlayer.network.ProxyConfig;
import com.example.MkcpPlayer.network.ProxyRuntime;

import app.dalretix.MainFragment;
import app.dalretix.VodDetailFragment;
import helper.ViewUtils;
import utils.AppMain;

/**
 * Work posted by type. 1 (on its own thread): prepares the current route and the local proxy, so
 * ProxyConfig.makeUrl builds play URLs on the route's HLS host. Focus moves: 2, 5: the episode
 * group row takes focus on its selected group; 3, 4: the play button takes focus; 6: the right kind
 * list; 7: the movie grid's first item.
 */
public final class PostTask implements Runnable {
    public final int type;
    public Object owner;

    public PostTask(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (type) {
            case 1:
                ProxyRuntime.prepare(AppMain.ctx(), ProxyConfig.INSTANCE.getCurrentAsnRouteType(), false);
                break;
            case 2:
            case 5: {
                VodDetailFragment f = type == 2 ? ((VodDetailFragment.EpisodeItemListener) owner).owner
                        : ((VodDetailFragment.DetailKeyListener) owner).owner;
                if (f == null) return;
                f.upListRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                f.groupAdapter.setSelection(f.groupAdapter.selectedIndex);
                break;
            }
            case 3:
            case 4: {
                VodDetailFragment f = type == 3 ? ((VodDetailFragment.PlayHandler) owner).owner
                        : ((VodDetailFragment.DetailFocusListener) owner).owner;
                if (f != null) ViewUtils.setFocus(f.playButton, true, true);
                break;
            }
            case 6: {
                MainFragment f = ((MainFragment.MainHandler) owner).fragment;
                if (f == null) return;
                f.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                f.kindRightAdapter.restoreSelectedFocus();
                break;
            }
            case 7: {
                MainFragment f = owner instanceof MainFragment.KindListener ? ((MainFragment.KindListener) owner).fragment
                        : ((MainFragment.SubKindListener) owner).fragment;
                if (f == null) return;
                f.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                f.movieAdapter.setFocusPosition(0);
                break;
            }
            default:
                break;
        }
    }
}
