/*
 * Lets the user pick a default save location from the device's storage volumes. A RecyclerView
 * lists each volume with its label, path, and total and free space. doAfterCreateDialog wires the
 * buttons, creates the adapter and then fills it, in that order because initSavePathList writes
 * into the adapter. Refresh rebuilds the list, tapping an entry shows its default path in a
 * MsgDialog, and confirm saves the chosen entry's base path to shared preferences under
 * KEY_DEFAULT_SAVE_PATH, then closes.
 */
package com.alratia.robot.ui.dialogs;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alratia.R;
import com.alratia.robot.base.BaseApplication;
import com.alratia.robot.base.BaseDialogFragment;
import com.alratia.robot.base.impls.OnCancelSureListener;
import com.alratia.robot.model.CapacityInfo;
import com.alratia.robot.model.OutInterface;
import com.alratia.robot.ui.adapters.CapacityAdapter;
import com.alratia.robot.utils.FileUtil;
import com.alratia.robot.utils.FragmentUtil;

import java.util.ArrayList;
import java.util.List;

public class SavePathChooseDialog extends BaseDialogFragment {

    /**
     * Shared preference key for the chosen save path. While it is unset, FileUtil.getSDPath()
     * serves as the default.
     */
    public static String KEY_DEFAULT_SAVE_PATH = "SavePathChooseDialog.KEY_DEFAULT_SAVE_PATH";

    RecyclerView recyclerPathChoose;
    private CapacityAdapter capacityAdapter;

    @Override
    protected float setWidthScale() {
        return 0.7f;
    }

    @Override
    protected float setHeightScale() {
        return 0.7f;
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_save_path_select;
    }

    @Override
    protected void doAfterCreateDialog() {
        recyclerPathChoose = (RecyclerView) getRootView().findViewById(R.id.recycler_pathChoose);

        initClickListeners();
        initRecyclerView();
        initSavePathList();
    }

    private void initSavePathList() {
        String defaultSavePath= BaseApplication.getSharedPreferences().getString(KEY_DEFAULT_SAVE_PATH, FileUtil.getSDPath());
        List<CapacityInfo> list = new ArrayList<>();
        List<String> real = FileUtil.getRealExtSDCardPath(getContext());
        String[] devicesPlace = FileUtil.getExtSDCardPath(getContext());
        String[] style = new String[]{getString(R.string.inStorage), getString(R.string.outStorage), getString(R.string.outStorage2), getString(R.string.outStorage3)};

        // Index into list, not into real: volumes without capacity data are skipped, so positions
        // count from list.size(). Stays 0 when no volume matches the saved path.
        int defaultPostion = 0;

        // Labels are taken from style by the volume index i, so the first volume always gets the
        // first label even when later volumes are skipped.
        for (int i = 0; i < real.size(); ++i) {
            List diskCapacity = FileUtil.getDiskCapacity(real.get(i));

            if (diskCapacity != null) {
                CapacityInfo capacityInfo = new CapacityInfo();
                capacityInfo.setStyle(style[i]);

                String realPlace = real.get(i);
                // Only the first volume shows its path with OutInterface.BASE_PATH appended; the
                // others show the bare volume path.
                if (i == 0) {
                    capacityInfo.setDefaultPlace(realPlace + OutInterface.BASE_PATH);

                } else {
                    capacityInfo.setDefaultPlace(realPlace);
                }
                // Confirm saves this base path from getExtSDCardPath, not the displayed path.
                capacityInfo.setBasePath(devicesPlace[i]);
                // The first capacity element is shown as the total and the second as the free
                // space, each with a G suffix.
                capacityInfo.setAllCapacity(diskCapacity.get(0) + "G");
                capacityInfo.setLeaveCapacity(diskCapacity.get(1) + "G");

                // If several volumes contain the saved path, the last match wins. For example,
                // with two entries already listed, a match sets defaultPostion to 2 just before
                // the add.
                if (realPlace.contains(defaultSavePath)){
                    defaultPostion = list.size();
                }
                list.add(capacityInfo);
            }
        }

        // Replacing the adapter's whole list means refresh adds no duplicates; the default entry
        // is then preselected.
        capacityAdapter.setList(list);
        capacityAdapter.setmChoosePosition(defaultPostion);
    }

    private void initRecyclerView() {
        recyclerPathChoose.setLayoutManager(new LinearLayoutManager(getContext()));
        capacityAdapter = new CapacityAdapter(getContext());
        recyclerPathChoose.setAdapter(capacityAdapter);
        capacityAdapter.setListener(new OnCancelSureListener() {
            @Override
            public void sure(Object obj) {
                // The adapter passes the tapped position as the object, and the bounds check
                // ignores positions outside the current list.
                int position = (int) obj;
                List<CapacityInfo> list = capacityAdapter.getList();
                if (position >= 0 && position < list.size()) {
                    MsgDialog dialog = MsgDialog.getInstance(list.get(position).getStyle() + "-" + getString(R.string.savePlaceDefault), list.get(position).getDefaultPlace());
                    FragmentUtil.showDialogFragment(getFragmentManager(), dialog, "MsgDialog");
                }
            }

            @Override
            public void cancel() {

            }
        });
    }

    private void initClickListeners() {
        getRootView().findViewById(R.id.img_cancelPathChoose).setOnClickListener(this::onViewClicked);
        getRootView().findViewById(R.id.tv_cancel_pahtSelect).setOnClickListener(this::onViewClicked);
        getRootView().findViewById(R.id.tv_refersh_pahtSelect).setOnClickListener(this::onViewClicked);
        getRootView().findViewById(R.id.tv_sure_pahtSelect).setOnClickListener(this::onViewClicked);
    }

    @Override
    protected void doOnDismiss() {

    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_cancelPathChoose:
                dismiss();
                break;
            case R.id.tv_refersh_pahtSelect:
                initSavePathList();
                break;
            case R.id.tv_cancel_pahtSelect:
                dismiss();
                break;
            case R.id.tv_sure_pahtSelect:

                int choosePosition = capacityAdapter.getmChoosePosition();
                // -1 means no entry is selected, so the dialog stays open and shows a toast.
                if (choosePosition == -1) {
                    BaseApplication.toast(getString(R.string.chooseLeaveOne));
                    return;
                }
                //保存选择好的位置

                BaseApplication.getSharedPreferences().edit().putString(KEY_DEFAULT_SAVE_PATH,capacityAdapter.getList().get(choosePosition).getBasePath()).commit();


                // commit() writes synchronously, so the new path is stored before the dialog
                // closes.
                dismiss();
                break;
        }
    }
}
