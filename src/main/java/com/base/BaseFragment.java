/*
 * Base fragment that logs its lifecycle callbacks and turns onStop and onDestroy into the onExStop
 * and onExDestroy hooks, guarded by the public stopped and destroyed flags. Subclasses supply
 * their layout through the two-argument onCreateView, which the final three-argument override
 * calls.
 */
package com.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rendara.utils.MLog;

public class BaseFragment extends Fragment {
    /**
     * Reset in onStart and set in onStop, so onExStop runs once per start and stop cycle.
     */
    public boolean stopped;
    /**
     * Set on the first onDestroy and never reset, so onExDestroy runs at most once per instance.
     */
    public boolean destroyed;

    public void onExDestroy() {
        MLog.d("a", "execExStop");
    }

    public void onExStop() {
        MLog.d("a", "execExStop");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d("a", "onActivityCreated");
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        MLog.d("a", "onAttach");
    }

    @Override
    public final void onAttachFragment(Fragment childFragment) {
        MLog.d("a", "onAttachFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d("a", "onCreate");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        MLog.d("a", "onCreateView");
        // A null result gives the fragment no view unless a subclass overrides this.
        return null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved state bundle is not passed on; subclasses that need it can read it in
        // onViewCreated or onCreate.
        return onCreateView(inflater, container);
    }

    public Context getAppContext() {
        return getContext();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        MLog.d("a", "onDestroy");
        MLog.d("a", String.format("execDestroy %b", this.destroyed));
        // A second onDestroy on the same instance skips the hook.
        if (this.destroyed) {
            return;
        } else {
            this.destroyed = true;
            this.onExDestroy();
            return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.d("a", "onDestroyView");
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        MLog.d("a", "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d("a", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d("a", "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d("a", "onStart");
        // Re-arms onStop so the next stop calls onExStop again.
        this.stopped = false;
    }

    @Override
    public final void onStop() {
        super.onStop();
        MLog.d("a", "onStop");
        MLog.d("a", String.format("execStop %b", this.stopped));
        if (this.stopped) {
            return;
        } else {
            this.stopped = true;
            this.onExStop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MLog.d("a", "onViewCreated");
    }
}
