package com.solretix.offers;

import android.app.Application;

import com.eltaria.standin.AppStart;
import com.eltaria.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** A test on a device prepared as the start prepares it, with the stand-in server running. */
public abstract class DeviceTest {
	protected StandInServer server;
	protected Application app;

	@Before
	public void prepareDevice() throws Exception {
		server = AppStart.prepareDevice();
		app = RuntimeEnvironment.getApplication();
		SolreTixHelper.readTestMode(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
