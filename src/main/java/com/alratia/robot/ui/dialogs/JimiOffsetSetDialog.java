/*
 * Computes a distance correction factor from a measured test distance and a real distance, shows
 * it live as either field changes, and saves it to shared preferences on confirm. The static
 * getDistanceOffset and setDistanceOffset read and write the stored factor under one key, so other
 * code can use it without opening the dialog. recheckJImi recomputes the shown value, and the
 * confirm handler saves whatever value is shown at that moment.
 */
package com.alratia.robot.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alratia.R;
import com.alratia.robot.base.BaseApplication;
import com.alratia.robot.base.BaseDialogFragment;
import com.alratia.robot.utils.NumberUtil;

/**
 * 计米偏移量设置弹窗：
 * 根据测试距离和实际距离计算偏移系数，确定后保存到 SharedPreferences。
 */

public class JimiOffsetSetDialog extends BaseDialogFragment {

    EditText edtTestDistance;
    EditText edtRealDistance;
    TextView tvDistanceOffset;


    private static final String DistanceOffsetKey = "JimiOffsetSetDialog_DistanceOffsetKey";

    public static float getDistanceOffset() {
        // Returns 1, meaning no correction, when nothing has been saved yet.
        return BaseApplication.getSharedPreferences().getFloat(DistanceOffsetKey, 1f);
    }

    public static void setDistanceOffset(float distanceOffset) {
        // commit() writes synchronously, so the value is stored before the dialog closes.
        BaseApplication.getSharedPreferences().edit().putFloat(DistanceOffsetKey, distanceOffset).commit();
    }

    @Override
    protected void doAfterCreateDialog() {
        edtTestDistance = getRootView().findViewById(R.id.edtTestDistance);
        edtRealDistance = getRootView().findViewById(R.id.edtRealDistance);
        tvDistanceOffset = getRootView().findViewById(R.id.tvDistanceOffset);
        getRootView().findViewById(R.id.tv2btnSureDisOffset).setOnClickListener(this::onViewClicked);
        getRootView().findViewById(R.id.tv2btnCancelDisOffset).setOnClickListener(this::onViewClicked);

        // The label starts with the stored factor, so confirming without typing saves the same
        // value again.
        tvDistanceOffset.setText(getDistanceOffset() + "");


        // Both fields trigger the same recomputation, so the order of entry does not matter.
        edtRealDistance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                recheckJImi();

            }
        });


        edtTestDistance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                recheckJImi();
            }
        });
    }


    /**
     * Minimum test distance; the toast replaces "20" in the offsetNeed20 text with "10.0", the
     * String.valueOf form of this float.
     */
    private float mLimitMinMi = 10f;


    /**
     * 重新计算距离偏移量
     */
    private void recheckJImi() {
        float resultVal = 0;
        String testDisStr = edtTestDistance.getText().toString();
        String realStr = edtRealDistance.getText().toString();
        try {
            float testDis = Float.parseFloat(testDisStr);
            float realDis = Float.parseFloat(realStr);
            // A test distance under 10 shows a toast and returns, leaving the previous value in
            // tvDistanceOffset. A parse failure shows the stored offset instead.
            if (testDis < mLimitMinMi) {
                BaseApplication.toast(getString(R.string.offsetNeed20).replace("20", String.valueOf(mLimitMinMi)));
                return;
            }
            // The factor is 1 - (real - test) / test, which equals 2 - real / test; a test
            // distance of 100 and a real distance of 98 give 1 + 0.02 = 1.02, which then goes
            // through getDecimalDit with 1000.
            float mDecimalDit = NumberUtil.getDecimalDit(1 - ((realDis - testDis) / testDis), 1000);
            resultVal = mDecimalDit;
        } catch (Exception e) {
            e.printStackTrace();
            resultVal = getDistanceOffset();
        }
        tvDistanceOffset.setText(String.valueOf(resultVal));
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv2btnSureDisOffset:
                float resultVal = 0;
                try {
                    // Saves the value currently shown rather than recomputing it; an unparseable
                    // label leaves 0.
                    resultVal = Float.parseFloat(tvDistanceOffset.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String testDisStr = edtTestDistance.getText().toString();
                try {
                    float testDis = Float.parseFloat(testDisStr);
                    // Only a parsed test distance below 10 blocks saving; an empty or invalid test
                    // field is just logged and the shown value is still saved.
                    if (testDis < mLimitMinMi) {

                        BaseApplication.toast(getString(R.string.offsetNeed20).replace("20", String.valueOf(mLimitMinMi)));
                        return;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                setDistanceOffset(resultVal);
                this.dismiss();
                break;

            case R.id.tv2btnCancelDisOffset:
                // Cancel closes without changing the stored factor.
                this.dismiss();
        }

    }


    @Override
    protected void doOnDismiss() {

    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_jimi_reset;
    }

    @Override
    protected float setHeightScale() {
        return 0.5f;
    }

    @Override
    protected float setWidthScale() {
        return 0.6f;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }
}
