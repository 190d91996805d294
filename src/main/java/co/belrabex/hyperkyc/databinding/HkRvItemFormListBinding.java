// Written by hand in the shape of the view binding for hk_rv_item_form_list.xml.
package co.belrabex.hyperkyc.databinding;

import android.view.View;
import android.widget.LinearLayout;

public final class HkRvItemFormListBinding {
    private final LinearLayout rootView;

    private HkRvItemFormListBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static HkRvItemFormListBinding bind(View view) {
        return new HkRvItemFormListBinding((LinearLayout) view);
    }
}
