/*
 * Collects satellite visibility data from a serial-port receiver and turns it into SatInfo
 * records. The constructor stores the port name in the shared Ehcache. startCatSatModuleData opens
 * that port and attaches SatModuleDataListener, which appends raw GSV sentences to a cached list.
 * It also starts a timer that regularly replaces that list with an empty one. getSatInfo then
 * parses the sentences that arrived since the last reset, so callers see only recent satellites,
 * with the port name, open port and sentence list all passed through the cache under keys shared
 * with the listener.
 */
package com.norsanor;

import cn.jrycn.tools.SerialTool;
import cn.jrycn.tools.serialException.NoSuchPort;
import cn.jrycn.tools.serialException.NotASerialPort;
import cn.jrycn.tools.serialException.PortInUse;
import cn.jrycn.tools.serialException.SerialPortParameterFailure;
import cn.jrycn.tools.serialException.TooManyListeners;

import com.norsanor.listener.SatModuleDataListener;
import com.norsanor.util.EhcacheUtil;

import gnu.io.SerialPort;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 卫星数据采集
 */
public class SatUtil {
	// 卫星模块串口
	private static final String DEFAULT_SAT_SERIAL_PORT = "/dev/ttyS3";
	// 卫星模块波特率
	private static final int SAT_MODULE_SERIAL_BAUDRATE = 9600;
	// 卫星模块串口缓存key
	private static final String SAT_MODULE_SERIAL_PORT_CACHE_KEY = "satModuleSerialPort";
	// 卫星gsv协议缓存key
	private static final String SAT_PROTOCOL_GSV_KEY = "satGsvProtocol";
	// 卫星util单例
	private static SatUtil satUtil;
	// 卫星模块串口
	private static SerialPort serialPort = null;
	// 缓存工具
	private static EhcacheUtil ehcache = EhcacheUtil.getInstance();

	/**
	 * 构造
	 * 
	 * @param satSerialPort
	 *            如:COM1
	 */
	public SatUtil(String satSerialPort) {
		// 缓存卫星模块串口
		ehcache.put(SAT_MODULE_SERIAL_PORT_CACHE_KEY, satSerialPort);
	}

	/**
	 * 返回卫星util单例
	 * 
	 * @return 卫星util单例
	 */
	public static SatUtil getInstance() {
		// Only getInstance assigns the singleton, but any direct constructor call still overwrites
		// the cached port name, so the last SatUtil built decides which port the listener opens.
		if (satUtil == null) {
			// 默认串口为/dev/ttyS3
			satUtil = new SatUtil(DEFAULT_SAT_SERIAL_PORT);
		}
		return satUtil;
	}

	/**
	 * 开始采集卫星数据
	 * 
	 * @param clearTimerSchedulePeriod
	 *            定时器间隔时间<br>
	 *            用来刷新缓存数据，达到实时获取卫星数据的目的
	 */
	public void startCatSatModuleData(int clearTimerSchedulePeriod) {
		// run() is called directly, so the port is opened on the caller's thread before the timer
		// exists; an open failure is only printed and the timer still starts.
		new StartSatListener().run();
		// 开始卫星协议信号失效定时器
		Timer timer = new Timer();
		// Timer.schedule rejects a zero period, so zero falls back to 30000 ms, the same value the
		// no-argument overload passes.
		if (clearTimerSchedulePeriod == 0) {
			clearTimerSchedulePeriod = 30 * 1000;
		}
		// With delay 0 the first run stores an empty list at once, which getSatInfo relies on; the
		// Timer thread is not a daemon, so it keeps the JVM running.
		timer.schedule(new ClearSatGsvProtocolTimer(), 0, clearTimerSchedulePeriod);
	}

	/**
	 * 开始采集卫星数据
	 */
	public void startCatSatModuleData() {
		startCatSatModuleData(30 * 1000);
	}

	/**
	 * 从缓存中获取卫星数据
	 * 
	 * @return 解析出的卫星信息列表
	 */
	public List<SatInfo> getSatInfo() {
		List<SatInfo> satInfos = new ArrayList<SatInfo>();
		// 卫星可见信息协议缓存对象
		List<String> satGsvProtocols = (List<String>) ehcache
				.getValue(SAT_PROTOCOL_GSV_KEY);
		// The cached list is iterated without a null check, so this expects the timer or the
		// listener to have stored it first.
		for (String satGsvProtocol : satGsvProtocols) {
			// 去掉特殊字符后的卫星可见信息协议
			satGsvProtocol = satGsvProtocol.substring(0, 2).replaceFirst("\n", "").replaceFirst("\r", "")
					+ satGsvProtocol.substring(2);
			// 如果协议中包含\n或\r，或不以$开头(开始采集时收到的半句)，则不能解析
			if (satGsvProtocol.contains("\n") || satGsvProtocol.contains("\r") || !satGsvProtocol.startsWith("$")) {
				// The listener splits sentences on \r, so each one but the first starts with a
				// leftover \n, stripped above; any other line break or a missing $ marks a partial
				// fragment.
				continue;
			}
			// 分割得到解析后的卫星信号信息
			String[] gsvParams = satGsvProtocol.split(",");
			// 如果解析后长度小于8或不是4个头字段加整组卫星字段,则不是正常的卫星信号信息
			if (8 > gsvParams.length || (gsvParams.length - 4) % 4 != 0) {
				// Example: $GPGSV,3,1,12,01,40,083,46,02,17,308,41*7A splits into 12 fields, and
				// 12 - 4 is divisible by 4, giving two satellites.
				continue;
			}
			// 去除\r\n或者CRC校验等字符,最后的字符都为*号
			String gsvLastOne = gsvParams[gsvParams.length - 1];
			// 没有*号则协议不完整，不能解析
			if (!gsvLastOne.contains("*")) {
				continue;
			}
			// Drops the checksum after the last *, so in the example 41*7A becomes the SNR value
			// 41.
			String snr = gsvLastOne.substring(0, gsvLastOne.lastIndexOf("*"));
			gsvParams[gsvParams.length - 1] = snr;
			// 卫星类型
			String satType = "";
			// The system comes from the talker prefix in field 0, e.g. $GPGSV gives GP.
			if (gsvParams[0].contains("BD")) {
				// 北斗卫星系统
				satType = "BD";
			} else if (gsvParams[0].contains("GP")) {
				// GPS卫星系统
				satType = "GP";
			} else {
				// 其它卫星系统
				satType = "NO";
			}
			// 根据卫星数量循环解析卫星信息
			for (int i = 0; i < (gsvParams.length - 4) / 4; i++) {
				// Satellite i occupies fields 4(i+1) to 4(i+1)+3; in the example the second
				// satellite uses fields 8 to 11.
				boolean paramsValid = true;
				// 卫星信息
				SatInfo sat = new SatInfo();
				// 卫星编号不为数字
				if (!gsvParams[4 * (i + 1)].matches("[0-9]+")) {
					// A non-numeric satellite number ends parsing of this whole sentence, dropping
					// its remaining satellites too.
					break;
				}
				// 卫星俯仰角、方位角、信噪比不为数字
				for (int j = 1; j < 4; j++) {
					// Empty elevation, azimuth or SNR fields pass and are stored as empty strings;
					// only non-empty values with non-digits reject the satellite.
					if (!"".equals(gsvParams[4 * (i + 1) + j]) && !gsvParams[4 * (i + 1) + j].matches("[0-9]+")) {
						paramsValid = false;
						break;
					}
				}
				// 设置卫星信息
				sat.setSatType(satType);
				// A rejected satellite is skipped, but later satellites in the same sentence are
				// still parsed.
				if (paramsValid) {
					sat.setSatNo(gsvParams[4 * (i + 1)]);
					sat.setElevation(gsvParams[4 * (i + 1) + 1]);
					sat.setAzimuth(gsvParams[4 * (i + 1) + 2]);
					sat.setSnr(gsvParams[4 * (i + 1) + 3]);
					// 将卫星数据添加到卫星集合中
					satInfos.add(sat);
				}
			}
		}
		return satInfos;
	}

	/**
	 * 开始采集卫星数据,每5秒打印一次卫星信息
	 * 
	 * @param args
	 *            args[0]为卫星模块串口,不给则用默认串口
	 */
	public static void main(String[] args) throws InterruptedException {
		// A port name in args[0] creates a separate instance that only updates the cached port
		// name; getInstance is used otherwise.
		SatUtil sat = args.length > 0 ? new SatUtil(args[0]) : getInstance();
		sat.startCatSatModuleData();
		while (true) {
			Thread.sleep(5000);
			for (SatInfo info : sat.getSatInfo()) {
				System.out.println(info.getSatType() + " " + info.getSatNo() + " " + info.getElevation() + " "
						+ info.getAzimuth() + " " + info.getSnr());
			}
		}
	}

	/**
	 * 监听卫星模块数据类
	 */
	private static class StartSatListener implements Runnable {

		@Override
		public void run() {
			// Any exception from opening or listening is printed and swallowed, so on failure the
			// listener is never attached and no data arrives.
			try {
				// 从缓存中获取串口名
				String satSerialPort = (String) ehcache
						.getValue(SAT_MODULE_SERIAL_PORT_CACHE_KEY);
				// 打开串口
				serialPort = SerialTool.openPort(satSerialPort,
						SAT_MODULE_SERIAL_BAUDRATE);
				// 将串口添加到缓存中
				ehcache.put("serialPort", serialPort);
				// 监听串口的数据
				SerialTool.addListener(serialPort, new SatModuleDataListener());
			} catch (SerialPortParameterFailure
					| NotASerialPort | NoSuchPort
					| PortInUse e) {
				e.printStackTrace();
			} catch (TooManyListeners e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清除卫星gsv协议信息定时器
	 */
	private static class ClearSatGsvProtocolTimer extends TimerTask {
		/**
		 * The list is replaced rather than cleared, so a reader already iterating the old list
		 * finishes on it unchanged.
		 */
		@Override
		public void run() {
			// 串口线程会同时追加协议,用线程安全的列表
			ehcache.put(SAT_PROTOCOL_GSV_KEY, new CopyOnWriteArrayList<String>());
		}
	}
}
