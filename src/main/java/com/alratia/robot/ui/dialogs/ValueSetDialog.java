/*
 * Edits alarm thresholds for one of three settings, chosen by comparing the data argument with the
 * localized roll, pitch and air pressure strings. doAfterCreateDialog loads the current values
 * from SettingSharepreferenceUtil into the views that bindViews found. For roll and pitch it hides
 * the max field, so one number serves as the limit. The confirm button runs commit, which checks
 * the input with isValueRight and saves it back; the dialog closes only when commit returns true.
 */
package com.alratia.robot.ui.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alratia.R;
import com.alratia.robot.base.BaseApplication;
import com.alratia.robot.base.BaseDialogFragment;
import com.alratia.robot.utils.SettingSharepreferenceUtil;

public class ValueSetDialog extends BaseDialogFragment {

    TextView tvTitleValueSet;
    TextView tvUnitOfvalue;
    EditText edtMinValue;
    EditText edtMaxValue;
    TextView tv2BtnMinMaxValueSet;
    LinearLayout llMaxValueContain;
    TextView tvMinValueTitle;
    TextView tvSymbolFN;
    /**
     * The setting name kept from the arguments. commit branches on it the same way
     * doAfterCreateDialog does.
     */
    private String mData;


    public static ValueSetDialog getInstance(String data) {
        ValueSetDialog dialog = new ValueSetDialog();
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected float setWidthScale() {
        return 0.35f;
    }

    @Override
    protected float setHeightScale() {
        return 0.6f;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_minmax_set;
    }

    @Override
    protected void bindViews(View view) {
        tvUnitOfvalue = (TextView) view.findViewById(R.id.tv_unitOfvalue);
        edtMinValue = (EditText) view.findViewById(R.id.edt_minValue);
        edtMaxValue = (EditText) view.findViewById(R.id.edt_maxValue);
        tv2BtnMinMaxValueSet = (TextView) view.findViewById(R.id.tv2Btn_minMaxValueSet);
        tvTitleValueSet = (TextView)view.findViewById(R.id.tv_titleValueSet);
        llMaxValueContain = (LinearLayout)view.findViewById(R.id.llMaxValueContain);
        tvMinValueTitle = (TextView)view.findViewById(R.id.tvMinValueTitle);
        tvSymbolFN = (TextView)view.findViewById(R.id.tvSymbolFN);
        view.findViewById(R.id.img_cancelValueSet).setOnClickListener(this::onViewClicked);
        view.findViewById(R.id.tv2Btn_minMaxValueSet).setOnClickListener(this::onViewClicked);


    }



    @Override
    protected void doAfterCreateDialog() {

        String data = getArguments().getString("data");
        if (data != null) {
            mData = data;
            // The argument must equal the localized string exactly. If it matches none of the
            // three, every field keeps its layout default.
            if (getActivity() !=null && getActivity().getString(R.string.Roll_capsizing_Angle).equals(data)) {
                tvTitleValueSet.setText(getActivity().getString(R.string.Roll_capsizing_Angle));
                int qinFuRollangle = SettingSharepreferenceUtil.Companion.getMinMaxCrawlerRollAngleQingFu();
                tvUnitOfvalue.setText("°");
                edtMinValue.setText(String.valueOf(qinFuRollangle));
                // Roll uses a single value: the max row is hidden, the min label reads min/max,
                // and tvSymbolFN is shown beside it.
                llMaxValueContain.setVisibility(View.GONE);
                tvMinValueTitle.setText(getString(R.string.minValue)+"/"+getString(R.string.maxValue));
                tvSymbolFN.setVisibility(View.VISIBLE);

            } else if (getActivity() != null && getActivity().getString(R.string.Pitching_overturning_Angle).equals(data)) {
                tvTitleValueSet.setText(getActivity().getString(R.string.Pitching_overturning_Angle));
                int qinFuPitchangle = SettingSharepreferenceUtil.Companion.getMinMaxCrawlerPitchAngleQingFu();
                tvUnitOfvalue.setText("°");
                edtMinValue.setText(String.valueOf(qinFuPitchangle));
                llMaxValueContain.setVisibility(View.GONE);
                tvMinValueTitle.setText(getString(R.string.minValue)+"/"+getString(R.string.maxValue));
                tvSymbolFN.setVisibility(View.VISIBLE);

            }else if(getActivity() != null && getActivity().getString(R.string.air_presure).equals(data)){
                tvTitleValueSet.setText(getActivity().getString(R.string.air_presure));
                int minPresure = SettingSharepreferenceUtil.Companion.getMinCrawlerPresureAlarm();
                int maxPresure = SettingSharepreferenceUtil.Companion.getMaxCrawlerPresureAlarm();
                tvUnitOfvalue.setText("PSI");
                edtMinValue.setText(String.valueOf(minPresure));
                edtMaxValue.setText(String.valueOf(maxPresure));
            }
        }
    }

    @Override
    protected void doOnDismiss() {
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_cancelValueSet:
                dismiss();
                break;
            case R.id.tv2Btn_minMaxValueSet:
                //  储存默认值
                if (commit()) {
                    dismiss();
                }
                break;
        }
    }

    /**
     * Returns false to keep the dialog open, when mData is null or the input fails validation. A
     * name matching none of the three branches saves nothing but still returns true, so the dialog
     * closes.
     */
    private boolean commit() {
        if (mData == null) return false;
        if (getActivity() !=null && getActivity().getString(R.string.Roll_capsizing_Angle).equals(mData)) {
            String min = edtMinValue.getText().toString();
            // Passing min twice means only emptiness is checked, since min <= min always holds.
            if (!isValueRight(min, min)) {
                BaseApplication.toast(getString(R.string.valueWrong));
                return false;
            }else{
                SettingSharepreferenceUtil.Companion.setMinMaxCrawlerRollAngleQingFu(Integer.valueOf(min));
            }

        } else if (getActivity() !=null && getActivity().getString(R.string.Pitching_overturning_Angle).equals(mData)) {
            String min = edtMinValue.getText().toString();
            if (!isValueRight(min, min)) {
                BaseApplication.toast(getString(R.string.valueWrong));
                return false;
            }else{
                SettingSharepreferenceUtil.Companion.setMinMaxCrawlerPitchAngleQingFu(Integer.valueOf(min));
            }
        }else if(getActivity() !=null && getActivity().getString(R.string.air_presure).equals(mData)){

            String min = edtMinValue.getText().toString();
            String max = edtMaxValue.getText().toString();
            // Pressure needs min not above max. For example, min 30 and max 20 gives false, a
            // toast and nothing saved, while min 20 and max 30 stores both.
            if (!isValueRight(min,max)) {
                BaseApplication.toast(getString(R.string.valueWrong));
                return false;
            }else{
                SettingSharepreferenceUtil.Companion.setMinCrawlerPresureAlarm(Integer.valueOf(min));
                SettingSharepreferenceUtil.Companion.setMaxCrawlerPresureAlarm(Integer.valueOf(max));
            }
        }
        return true;
    }

    private boolean isValueRight(String min, String max) {
        // TextUtils.isEmpty already covers null and the empty string. The || short-circuit means
        // Integer.valueOf runs only once both strings are non-empty.
        return !(TextUtils.isEmpty(min) || min.equals("")
                || TextUtils.isEmpty(max) || max.equals(""))
                && Integer.valueOf(min) <= Integer.valueOf(max);
    }

}
