/*
 * Creates DesktopService through Robolectric, calls onStartCommand and onBind on it directly, then
 * unbinds and destroys it through the controller.
 */
package com.mivimex.yoquan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** DesktopService, as the host starts it: asks to be restarted with its intent and gives no binder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DesktopServiceTest {

    @Test
    public void startedServiceAsksForRedeliveryAndRefusesBinding() {
        ServiceController<DesktopService> controller = Robolectric.buildService(DesktopService.class, new Intent()).create();
        // START_REDELIVER_INTENT asks Android to restart the service after it is killed and pass
        // it the last intent again.
        assertEquals(Service.START_REDELIVER_INTENT, controller.get().onStartCommand(new Intent(), 0, 1));
        assertNull(controller.get().onBind(new Intent()));
        controller.unbind().destroy();
    }
}
