package com.prilevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class GameStartTest extends HostTest {

	/** The launch goes on from behind the signing check to the menu, whose frame is saved. */
	@Test
	public void launchReachesMenuBehindTheSigningCheck() throws Exception {
		launch();
		assertNotNull("the check asked to exit", System.getProperty("host.exit"));
		assertEquals(1, view.getSniperViewBoardStatus());
		pause(3000);
		Bitmap frame = holder().frame();
		assertNotNull(frame);
		File png = new File(System.getProperty("host.frame"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
