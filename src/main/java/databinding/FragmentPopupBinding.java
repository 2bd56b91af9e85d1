/*
 * Holds the popup layout's container and close button for the screen that inflates it. The binding
 * has no variables or observed fields, so every binding hook reports false or does nothing.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import kr.co.gallavex.preorder.R;

/**
 * Binding of layout/fragment_popup (written by hand: the data-binding compiler does not run here).
 */
public class FragmentPopupBinding extends ViewDataBinding {

    public final RelativeLayout webContainer;
    public final Button closeButton;

    public FragmentPopupBinding(DataBindingComponent bindingComponent, View root) {
        // 0 is the count of observed fields, which matches onFieldChange always answering false.
        super(bindingComponent, root, 0);
        // findViewById returns null when the layout has no view with that id.
        webContainer = root.findViewById(R.id.webContainer);
        closeButton = root.findViewById(R.id.closeButton);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
