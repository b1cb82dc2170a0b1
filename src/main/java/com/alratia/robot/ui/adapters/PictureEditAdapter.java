/*
 * Keeps its own copy of the defect list and a chosen index. setList and setChooseByPosition both
 * refresh all rows. A tap goes through setChooseByPosition, so the listener receives the same
 * bounds-checked index whether the choice comes from code or from the user.
 */
package com.alratia.robot.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alratia.databinding.PictureEditItemBinding;
import com.alratia.robot.model.PipeDefectDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The defect details of one picture, one row each (grade, type, code). A tap chooses the row and
 * tells the listener its position; -1 means no row is chosen.
 */
public class PictureEditAdapter extends RecyclerView.Adapter<PictureEditAdapter.ViewHolder> {
    /**
     * Background of the chosen row; every other row is transparent.
     */
    private static final int CHOSEN_COLOR = 0xFFFFCB00;

    private final Context mContext;
    /**
     * A private copy, so later changes to the caller's list do not show until setList is called
     * again.
     */
    private final List<PipeDefectDetail> mList = new ArrayList<>();
    private int mChoosePosition = -1;
    private OnDataChooseListener onDataChooseListener;

    public PictureEditAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<PipeDefectDetail> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        // Drops a choice that no longer fits: if row 3 is chosen and the new list has 2 items, the
        // choice becomes -1, and the listener is not told of this reset.
        if (mChoosePosition >= mList.size()) {
            mChoosePosition = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * A position outside the list clears the choice.
     */
    public void setChooseByPosition(int position) {
        // Example with 4 rows: 2 stays 2, while 4 or -5 becomes -1.
        mChoosePosition = position >= 0 && position < mList.size() ? position : -1;
        // A full refresh, so both the old chosen row and the new one repaint.
        notifyDataSetChanged();
        if (onDataChooseListener != null) {
            // Called even when the index is unchanged, so tapping the chosen row reports it again.
            onDataChooseListener.setData(mChoosePosition);
        }
    }

    public void setOnDataChooseListener(OnDataChooseListener onDataChooseListener) {
        this.onDataChooseListener = onDataChooseListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(PictureEditItemBinding.inflate(LayoutInflater.from(mContext), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PipeDefectDetail detail = mList.get(position);
        holder.binding.pictureEditItemDengji.setText(detail.getDefectLevel());
        holder.binding.pictureEditItemLeixing.setText(detail.getDefectType());
        holder.binding.pictureEditItemQuexianName.setText(detail.getDefectCode());
        holder.binding.getRoot().setBackgroundColor(position == mChoosePosition ? CHOSEN_COLOR : Color.TRANSPARENT);
        // Reads the holder's adapter position at click time rather than the bound position,
        // because rows can shift after binding; NO_POSITION is -1 and so clears the choice.
        holder.binding.getRoot().setOnClickListener(v -> setChooseByPosition(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final PictureEditItemBinding binding;

        ViewHolder(PictureEditItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface OnDataChooseListener {
        void setData(int position);
    }
}
