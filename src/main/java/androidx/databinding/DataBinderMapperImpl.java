/*
 * Maps a layout id to its binding for the data-binding runtime. Only fragment_popup is known, and
 * it gets a FragmentPopupBinding over the given view. Every other lookup answers null or 0,
 * meaning no binding, layout or name is known.
 */
package androidx.databinding;

import android.view.View;

import databinding.FragmentPopupBinding;

import kr.co.gallavex.preorder.R;

/**
 * The app's binding mapper that DataBindingUtil loads by this name (written by hand: the
 * data-binding compiler does not run here).
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return layoutId == R.layout.fragment_popup ? new FragmentPopupBinding(component, view) : null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
