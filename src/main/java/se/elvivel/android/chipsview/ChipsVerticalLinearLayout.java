/*
 * Stacks chip rows vertically: addRow creates a horizontal LinearLayout and adds it both as a
 * child view and to the rows list, which must be assigned before the first call.
 */
package se.elvivel.android.chipsview;

import android.content.Context;
import android.content.res.Resources;
import android.widget.LinearLayout;

import java.util.ArrayList;
import se.elvivel.android.R;

public class ChipsVerticalLinearLayout extends LinearLayout {

    public ArrayList<LinearLayout> rows;

    public ChipsVerticalLinearLayout(Context context) {
        super(context);
    }

    public final LinearLayout addRow() {
        LinearLayout rowLayout = new LinearLayout(getContext());

        Resources resources = getResources();
        int dimension = (int) resources.getDimension(R.dimen.chips_row_spacing);
        // Top padding of twice chips_row_spacing separates each row from the one above it.
        rowLayout.setPadding(0, dimension * 2, 0, 0);
        rowLayout.setOrientation(HORIZONTAL);

        this.addView(rowLayout);
        rows.add(rowLayout);
        return rowLayout;
    }

    public static class TextLineParams {
        public int startOffset;
        public int endOffset;
    }
}
