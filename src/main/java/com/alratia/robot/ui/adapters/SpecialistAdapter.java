/*
 * Shows monitored items as rows of device, data type, current value, range and state. Numeric rows
 * compare the value with an inclusive min and max range to mark the row normal or in alarm. Rows
 * flagged by isNotShowMaxMin show a message and a supplied state instead. The showState flag,
 * fixed at construction, hides the state, range and set-button columns. Pressing a row's set
 * button passes its data type and device to the OnListSetMaxMinClickListener.
 */
package com.alratia.robot.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alratia.R;
import com.alratia.robot.model.SpecialistModelInfo;

import java.util.ArrayList;
import java.util.List;

public class SpecialistAdapter extends RecyclerView.Adapter<SpecialistAdapter.ViewHolder> {

    private Context mContext;
    private List<SpecialistModelInfo> list;
    private OnListSetMaxMinClickListener listSetMaxMinClickListener;
    private final boolean showState;


    public SpecialistAdapter(Context context) {
        // By default the state, range and set-button columns are shown.
        this(context, true);
    }

    public SpecialistAdapter(Context context, boolean showState) {
        mContext = context;
        this.showState = showState;
        // Starts empty, so getItemCount is 0 until setList is called.
        list = new ArrayList<>();
    }

    public List<SpecialistModelInfo> getList() {
        return list;
    }

    /**
     * Replaces the list without notifying the adapter, so callers must refresh it themselves.
     */
    public void setList(List<SpecialistModelInfo> list) {
        this.list = list;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_specialist_model, null);
        ((View) view.findViewById(R.id.tv_state_Specialist).getParent()).setVisibility(showState ? View.VISIBLE : View.GONE);
        if(!showState){
            view.findViewById(R.id.tv_min_Specialist).setVisibility(View.GONE);
            view.findViewById(R.id.tv_max_Specialist).setVisibility(View.GONE);
        }
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SpecialistModelInfo info = list.get(position);
        // The current value is parsed from its string form, so it must read as a float, e.g. 12.5;
        // any other text throws NumberFormatException.
        float value = Float.valueOf(String.valueOf(info.getCurrentValue()));
        float minValue = info.getMinValue();
        float maxValue = info.getMaxValue();

        holder.tvDevice.setText(info.getDevice());//设置 项目
        holder.valueStyle.setText(info.getDataStyle());//设置 类型

        // True selects message mode, which skips the range check.
        boolean isTrueValue = info.isNotShowMaxMin();

        // Reset to white because a recycled holder may still carry the alarm colour from an
        // abnormal row.
        holder.tvCurrentValue.setTextColor(ContextCompat.getColor(mContext,R.color.white));

        if (!isTrueValue) {
            //当前数值
            holder.tvCurrentValue.setText(String.valueOf(value) + info.getUnitStr());
            holder.tvMinValue.setText(String.valueOf(minValue));
            holder.tvMaxValue.setText(String.valueOf(maxValue));
            // Both bounds are inclusive: with min 10 and max 20, a value of 20 is normal, while
            // 20.5 turns the value and the state to alarm colours.
            if (value >= minValue && value <= maxValue) {//正常
                holder.tvState.setText(R.string.normal);
                holder.tvState.setTextColor(mContext.getResources().getColor(R.color.colorBase));
                Drawable base_drawable = ContextCompat.getDrawable(mContext, R.drawable.poi_base);
                holder.tvState.setCompoundDrawablesWithIntrinsicBounds(base_drawable,null,null,null);
            } else {
                holder.tvCurrentValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorAlarm));
                holder.tvState.setText(R.string.unNormal);
                holder.tvState.setTextColor(mContext.getResources().getColor(R.color.colorAlarm));
                Drawable red_drawable = ContextCompat.getDrawable(mContext, R.drawable.poi_red);
                holder.tvState.setCompoundDrawablesWithIntrinsicBounds(red_drawable,null,null,null);
            }
        } else {

            holder.tvCurrentValue.setText(info.getMessage() + info.getUnitStr());
            holder.tvMinValue.setText("/");
            holder.tvMaxValue.setText("/");
            // Without a state string, the cell shows / and no icon.
            if (info.getStateStr() != null) {
                holder.tvState.setText(info.getStateStr());
                if(info.isAbnormal()){
                    holder.tvState.setTextColor(mContext.getResources().getColor(R.color.colorAlarm));
                    Drawable red_drawable = ContextCompat.getDrawable(mContext, R.drawable.poi_red);
                    holder.tvState.setCompoundDrawablesWithIntrinsicBounds(red_drawable,null,null,null);
                }else {
                    holder.tvState.setTextColor(mContext.getResources().getColor(R.color.colorBase));
                    Drawable base_drawable = ContextCompat.getDrawable(mContext, R.drawable.poi_base);
                    holder.tvState.setCompoundDrawablesWithIntrinsicBounds(base_drawable, null, null, null);
                }
            } else {
                holder.tvState.setText("/");
                holder.tvState.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }
        }
        boolean isShowBtn = info.isShowSet();
        // With showState off, the button is GONE. Otherwise INVISIBLE keeps its space, so the
        // columns stay aligned on rows that have no set button.
        if(!showState){
            holder.tv2BtnSet.setVisibility(View.GONE);
        }else{

            if (isShowBtn) {
                holder.tv2BtnSet.setVisibility(View.VISIBLE);
            } else {
                holder.tv2BtnSet.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDevice;
        private TextView valueStyle;
        private TextView tvCurrentValue;
        private TextView tvMinValue;
        private TextView tvMaxValue;
        private TextView tvState;
        private TextView tv2BtnSet;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDevice = (TextView) itemView.findViewById(R.id.tv_device_Specialist);
            valueStyle = itemView.findViewById(R.id.tv_valueStyle_Specialist);
            tvCurrentValue = (TextView) itemView.findViewById(R.id.tv_currentValue_Specialist);
            tvMinValue = (TextView) itemView.findViewById(R.id.tv_min_Specialist);
            tvMaxValue = (TextView) itemView.findViewById(R.id.tv_max_Specialist);
            tvState = (TextView) itemView.findViewById(R.id.tv_state_Specialist);
            tv2BtnSet = (TextView) itemView.findViewById(R.id.tv_setMaxMin_Specialist);

            tv2BtnSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listSetMaxMinClickListener != null) {
                        int currentPosition = getPosition();
                        // The size check skips clicks whose position lies past the end of the
                        // current list.
                        if (list != null && list.size() > currentPosition) {
                            listSetMaxMinClickListener.click(list.get(currentPosition).getDataStyle(),list.get(currentPosition).getDevice());
                        }
                    }
                }
            });

            // Fires the same callback on finger down and returns true only for that event, which
            // consumes the down event.
            tv2BtnSet.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listSetMaxMinClickListener != null) {
                        int currentPosition = getPosition();
                        if (list != null && list.size() > currentPosition) {
                            listSetMaxMinClickListener.click(list.get(currentPosition).getDataStyle(),list.get(currentPosition).getDevice());
                        }
                    }
                }
                return motionEvent.getAction() == MotionEvent.ACTION_DOWN;
            });
        }
    }

    public void setListSetMaxMinClickListener(OnListSetMaxMinClickListener listSetMaxMinClickListener) {
        this.listSetMaxMinClickListener = listSetMaxMinClickListener;
    }

    /**
     * Receives the data type and device of the row whose set button was pressed.
     */
    public interface OnListSetMaxMinClickListener {
        void click(String dataStyle,String device);
    }
}
