package se.elvivel.android.databinding;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class StickerpackPageFragmentBinding implements ViewBinding {
    public final RecyclerView recyclerView;

    public StickerpackPageFragmentBinding(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
