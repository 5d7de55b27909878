/*
 * Tests SatUtil through the shared cache key "satGsvProtocol" and through a full serial run. The
 * first test seeds GSV sentences directly and checks which ones parsing keeps. The second starts a
 * Python-simulated module on a linked device, waits for the parsed satellites and the clock write,
 * then reads while another thread appends. Because methods run in name order, the seeded-cache
 * test always runs first.
 */
package com.norsanor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.util.EhcacheUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * 卫星数据采集测试(时钟替身 stubs/bin/date 须在PATH最前,见pom)
 */
// 采集测试的清除定时器不停,所以解析规则测试先跑
@TestMethodOrder(MethodOrderer.MethodName.class)
public class SatUtilTest {

	@Test
	public void getSatInfoSkipsWhatItsRulesReject() {
		// The expected result shows that a leading newline is tolerated. In the BDGSV sentence
		// only the satellite with elevation E1 is skipped and its neighbour is kept, whereas the
		// X8 number drops its whole sentence, including the valid 09.
		EhcacheUtil.getInstance().put("satGsvProtocol", new ArrayList<String>(Arrays.asList(
				"\n$GPGSV,1,1,01,05,10,020,30*00",
				"$GPGSV,1,1,01,06,10,\r020,30*00",
				"$GPGSV,1,1,00*79",
				"$GPGSV,1,1,01,07,10,020,30,1*00",
				"$GPGSV,1,1,02,X8,10,020,30,09,10,020,30*00",
				"$BDGSV,1,1,02,10,E1,020,30,11,12,021,31*00",
				"$GPGSV,1,1,01,12,10,020,30",
				"GSV,1,1,01,13,10,020,30*00")));
		// No collection is started here, so the port name is never opened.
		assertEquals(Arrays.asList("GP 05 10 020 30", "BD 11 12 021 31"), sats(new SatUtil("unused")));
	}

	@Test
	public void satModuleDataIsParsedAndSetsTheClock() throws Exception {
		assertTrue(System.getenv("PATH").startsWith(new File("stubs/bin").getAbsolutePath()));
		File clock = new File(System.getenv("CLOCK_FILE"));
		// Deleted first so that the length check below passes only after a fresh write.
		clock.delete();
		String link = new File("target/ttyGPS").getAbsolutePath();
		Process module = new ProcessBuilder("python3", "stubs/gps_module.py", link, "src/test/resources/nmea.txt")
				.inheritIO().start();
		SatUtil satUtil = new SatUtil(link);
		// Includes a GPS satellite with an empty SNR, which must still be reported, and an "NO"
		// entry for a non-BD, non-GPS talker.
		Set<String> expected = new HashSet<String>(Arrays.asList("GP 01 40 083 46", "GP 02 17 308 41",
				"GP 12 07 344 39", "GP 14 22 228 ", "GP 32 10 200 30", "BD 201 45 120 38", "BD 202 30 250 35",
				"NO 65 20 100 25"));
		try {
			waitFor(() -> new File(link).exists());
			// nrjavaserial只打开它认识的串口
			System.setProperty("gnu.io.rxtx.SerialPorts", link);
			satUtil.startCatSatModuleData(3000);
			// The comparison uses sets, so order and repeated reports don't matter; waitFor allows
			// about ten seconds.
			waitFor(() -> expected.equals(new HashSet<String>(sats(satUtil))) && clock.length() > 0);
		} finally {
			// Kept in finally so the Python process does not outlive a failed wait.
			module.destroy();
			module.waitFor();
		}
		// The lines are compared as a set, so repeated identical clock writes still pass.
		assertEquals(new HashSet<String>(Arrays.asList("2019-01-01 04:30:00")),
				new HashSet<String>(Files.readAllLines(clock.toPath())));
		// 串口线程追加协议时也能解析
		List<String> cached = (List<String>) EhcacheUtil.getInstance().getValue("satGsvProtocol");
		// For 300 ms, getSatInfo reads the very list that the thread keeps growing; any exception
		// from those reads fails the test.
		AtomicBoolean reading = new AtomicBoolean(true);
		Thread listener = new Thread(() -> {
			while (reading.get()) {
				cached.add("$GPGSV,1,1,01,05,10,020,30*00");
			}
		});
		listener.start();
		try {
			for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end;) {
				sats(satUtil);
			}
		} finally {
			// The flag must be cleared before join, or the writer loop never ends and join blocks.
			reading.set(false);
			listener.join();
		}
		// After the module is gone and the list has been flooded, the satellite list is still
		// expected to empty within the wait window.
		waitFor(() -> sats(satUtil).isEmpty());
	}

	/**
	 * Joins the five fields with spaces, so an empty field leaves a doubled or trailing space and
	 * a null one prints "null".
	 */
	private static List<String> sats(SatUtil satUtil) {
		List<String> sats = new ArrayList<String>();
		for (SatInfo sat : satUtil.getSatInfo()) {
			sats.add(sat.getSatType() + " " + sat.getSatNo() + " " + sat.getElevation() + " " + sat.getAzimuth()
					+ " " + sat.getSnr());
		}
		return sats;
	}

	/**
	 * Polls up to 100 times, 100 ms apart, stopping early once true. The final assert re-checks
	 * the condition so that a timeout fails the test.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}
}
