/*
 * Lists storage places with their total and remaining capacity and keeps at most one highlighted
 * row. Tapping a row toggles the highlight held in mChoosePosition, where -1 means none, and
 * redraws every row. Tapping a row's default label reports that row's position to the
 * OnCancelSureListener. setList must run before the list is shown, because getItemCount reads the
 * list directly.
 */
package com.alratia.robot.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alratia.R;
import com.alratia.robot.base.impls.OnCancelSureListener;
import com.alratia.robot.model.CapacityInfo;

import java.util.List;

public class CapacityAdapter extends RecyclerView.Adapter<CapacityAdapter.ViewHolder> {
    private Context mContext;
    private int mChoosePosition = -1;    //当前选中的位置
    private List<CapacityInfo> list;
    private OnCancelSureListener listener;

    public CapacityAdapter(Context context) {
        mContext = context;
    }

    public void setListener(OnCancelSureListener listener) {
        this.listener = listener;
    }

    public int getmChoosePosition() {
        return mChoosePosition;
    }

    /**
     * Sets the highlight from outside, e.g. to restore a saved choice. An index that matches no
     * row highlights nothing.
     */
    public void setmChoosePosition(int mChoosePosition) {
        this.mChoosePosition = mChoosePosition;
        notifyDataSetChanged();
    }

    public List<CapacityInfo> getList() {
        return list;
    }

    public void setList(List<CapacityInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_savepath_choose, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        CapacityInfo capacityInfo = list.get(position);
        holder.tv_placeStyle.setText(capacityInfo.getStyle());
        holder.tv_allCapacity.setText(capacityInfo.getAllCapacity());
        holder.tv_leaveCapacity.setText(capacityInfo.getLeaveCapacity());

        // The listener receives the position captured at bind time.
        holder.tv_placeDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    listener.sure(position);
                }
            }
        });

        //根据当前选中的位置 设置不同的样式
        if (mChoosePosition != position) {
            // Unselected rows use the background colour with base-coloured text, and the selected
            // row inverts to a base background with black text. Both branches set every view
            // because holders are recycled.
            holder.container.setBackgroundColor(mContext.getResources().getColor(R.color.background));
            holder.tv_placeStyle.setTextColor(mContext.getResources().getColor(R.color.colorBase));
            holder.tv_allCapacity.setTextColor(mContext.getResources().getColor(R.color.colorBase));
            holder.tv_leaveCapacity.setTextColor(mContext.getResources().getColor(R.color.colorBase));
            holder.tv_placeDefault.setTextColor(mContext.getResources().getColor(R.color.colorBase));
        } else {
            holder.container.setBackgroundColor(mContext.getResources().getColor(R.color.colorBase));
            holder.tv_placeStyle.setTextColor(Color.BLACK);
            holder.tv_allCapacity.setTextColor(Color.BLACK);
            holder.tv_leaveCapacity.setTextColor(Color.BLACK);
            holder.tv_placeDefault.setTextColor(Color.BLACK);
        }

    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if setList was never called, since list starts null.
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView tv_placeStyle;
        private TextView tv_allCapacity;
        private TextView tv_leaveCapacity;
        private TextView tv_placeDefault;

        public ViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_container_pathChoose);
            tv_placeStyle = (TextView) itemView.findViewById(R.id.tv_placeStyle);
            tv_allCapacity = (TextView) itemView.findViewById(R.id.tv_allCapacity);
            tv_leaveCapacity = (TextView) itemView.findViewById(R.id.tv_leaveCapacity);
            tv_placeDefault = (TextView) itemView.findViewById(R.id.tv_placeDefault);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle: e.g. with row 2 highlighted, tapping row 2 sets -1 and clears it,
                    // while tapping row 3 moves the highlight there. The full redraw also clears
                    // the old highlight.
                    int currentPosition = getPosition();
                    if (mChoosePosition == currentPosition) {
                        //如果是当前已经选中的position 则取消
                        mChoosePosition = -1;
                        notifyDataSetChanged();
                    } else {
                        mChoosePosition = currentPosition;
                        notifyDataSetChanged();
                    }
                }
            });
        }

    }
}
