/*
 * Checks that the binding classes inflate layouts and follow their models. A data binding is
 * inflated through DataBindingUtil, bound to a USB drive whose checked state is an
 * ObservableBoolean, and rebound after that state changes. A view binding is inflated without a
 * parent, and its fields are checked against the layout's views.
 */
package com.alratia.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import org.robolectric.RuntimeEnvironment;

import com.alratia.R;
import com.alratia.robot.ui.dialog.usb.UsbDrive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The data-binding and view-binding stand-ins, through the app's own binding classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingMechanismTest {

    @Test
    public void dataBindingInflatesBindsAndFollowsTheModel() {
        Application app = RuntimeEnvironment.getApplication();
        // The frame is passed as a parent for layout parameters only; the view is not attached to
        // it.
        ItemUsbNameLayoutBinding binding = DataBindingUtil.inflate(LayoutInflater.from(app),
                R.layout.item_usb_name_layout, new FrameLayout(app), false);
        assertTrue(binding instanceof ItemUsbNameLayoutBindingImpl);
        assertNotNull(binding.usbRb);
        // The root view is tagged, so the same binding can be found again from it.
        assertEquals(binding, DataBindingUtil.getBinding(binding.getRoot()));

        UsbDrive drive = new UsbDrive("/mnt/usb1", "USB1", true, "vfat", new androidx.databinding.ObservableBoolean(false));
        binding.setItem(drive);
        // Bound values are applied only on executePendingBindings, so the text and checked state
        // are read after it.
        binding.executePendingBindings();
        assertEquals("USB1", binding.usbRb.getText().toString());
        assertFalse(binding.usbRb.isChecked());

        drive.getChecked().set(true); // the registered ObservableBoolean asks for a rebind
        // The change only marks the binding as pending; the checkbox updates on the next execute.
        assertTrue(binding.hasPendingBindings());
        binding.executePendingBindings();
        assertTrue(binding.usbRb.isChecked());
    }

    @Test
    public void viewBindingBindsItsLayout() {
        Application app = RuntimeEnvironment.getApplication();
        ToastSuccessBinding binding = ToastSuccessBinding.inflate(LayoutInflater.from(app));
        assertNotNull(binding.iconImg);
        // The message view uses the platform id android.R.id.message and sits directly under the
        // root.
        assertEquals(android.R.id.message, binding.message.getId());
        assertEquals(binding.getRoot(), binding.message.getParent());
    }
}
