/*
 * Receives raw serial chunks from the satellite module, groups them into sentences, keeps the GSV
 * sentences in the shared cache list that SatUtil parses, and sets the system clock from ZDA
 * sentences. Each chunk is appended to a buffer. A chunk that begins with $ first triggers
 * processing of everything buffered so far, split on \r, and then starts a new buffer. A group of
 * sentences is therefore only handled when the next $-starting chunk arrives.
 */
package com.norsanor.listener;

import cn.jrycn.tools.SerialTool;
import cn.jrycn.tools.serialException.ReadDataFromSerialPortFailure;
import cn.jrycn.tools.serialException.SerialPortInputStreamCloseFailure;

import com.norsanor.util.EhcacheUtil;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听卫星模块数据的类
 */
public class SatModuleDataListener implements SerialPortEventListener {

	// 用来缓存一个请求集
	private StringBuffer satProtocolSb = new StringBuffer();
	// 缓存工具
	private static EhcacheUtil ehcache = EhcacheUtil.getInstance();
	// 卫星gsv协议缓存key
	private static final String SAT_PROTOCOL_GSV_KEY = "satGsvProtocol";

	/**
	 * 监听卫星模块数据类，如果有串口消息，则此方法会自动被调用
	 */
	public void serialEvent(SerialPortEvent event) {
		try {
			// 卫星协议信号对象
			List<String> satGsvProtocols = (List<String>) ehcache
					.getValue(SAT_PROTOCOL_GSV_KEY);
			// SatUtil's timer normally stores the list, but an event that arrives first creates it
			// here.
			if (satGsvProtocols == null) {
				// 串口线程追加时其它线程会同时读取,用线程安全的列表
				satGsvProtocols = new CopyOnWriteArrayList<String>();
				ehcache.put(SAT_PROTOCOL_GSV_KEY, satGsvProtocols);
			}
			// 得到串口
			SerialPort serialPort = (SerialPort) ehcache.getValue("serialPort");
			// 根据不同的类型做不同的处理
			switch (event.getEventType()) {
			case SerialPortEvent.BI: // 10:通讯中断
			case SerialPortEvent.OE: // 7:溢位（溢出）错误
			case SerialPortEvent.FE: // 9:帧错误
			case SerialPortEvent.PE: // 8:奇偶校验错误
			case SerialPortEvent.CD: // 6:载波检测
			case SerialPortEvent.CTS: // 3:清除待发送数据
			case SerialPortEvent.DSR: // 4:待发送数据准备好了
			case SerialPortEvent.RI: // 5:振铃指示
			case SerialPortEvent.OUTPUT_BUFFER_EMPTY: // 2:输出缓冲区已清空
				// Line-status events are ignored; only DATA_AVAILABLE reads data.
				break;
			case SerialPortEvent.DATA_AVAILABLE: // 1:串口存在可用数据
				byte[] data = null;
				if (serialPort == null) {
					System.out.println("GPS信号为空!d");
				} else {
					// 读取串口数据
					data = SerialTool.readFromPort(serialPort);
					if (data != null && data.length > 0) {
						// 接收的卫星数据
						String satData = new String(data);
						if (!"".equals(satData.trim())) {
							// A chunk starting with $ closes the previous group, while other
							// chunks just extend the current buffer.
							if (satData.startsWith("$")) {// 一次完整的获取协议
								// 根据一个卫星数据集获取具体的卫星协议，协议之间用\r分割
								String satprotocols = satProtocolSb.toString();
								// 循环获取卫星协议
								for (String satprotocol : satprotocols
										.split("\r")) {
									// 缓存卫星模块的GSV协议(卫星gsv协议标识为GSV)
									if (satprotocol.contains("GSV")) {
										// Sentences after the first keep the \n that followed the
										// \r, which getSatInfo strips.
										satGsvProtocols.add(satprotocol);
									}
									// 如果卫星时间定位完成,则修改系统时间(格式为$GNZDA,000921.000,16,02,2018,,*4B)
									if (satprotocol.contains("ZDA")) {
										String[] zdas = satprotocol.split(",");
										// TODO 以下不是非常严谨的判断,后续如有问题可改进
										if (7 == zdas.length && 10 == zdas[1].length()
												&& 4 == zdas[4].length() && 2 == zdas[3].length()
												&& 2 == zdas[2].length()) {
											// Requires seven fields with a ten-character time
											// (hhmmss.sss), two-digit day and month and a
											// four-digit year, reordered as year, month, day, T,
											// time to match the pattern below.
											Calendar c = Calendar.getInstance();
											// 年月日T时分秒.毫秒Z
											String now = zdas[4] + zdas[3] + zdas[2] + "T" + zdas[1] + "Z";
											SimpleDateFormat sdf = new SimpleDateFormat(
													"yyyyMMdd'T'HHmmss.SSS'Z'");
											Date date = sdf.parse(now);
											c.setTime(date);
											// A lenient Calendar rolls the hour over, so this
											// moves the time eight hours forward, crossing into
											// the next day if needed.
											c.set(Calendar.HOUR, c.get(Calendar.HOUR) + 8);
											modifySystemDate(c.getTime());
										}

									}
								}
								// The reset comes before the append, so the $-starting chunk
								// begins the next group.
								satProtocolSb = new StringBuffer();
							}
							// 追加到协议缓冲中
							satProtocolSb.append(satData);
							// 缓存卫星数据
							ehcache.put(SAT_PROTOCOL_GSV_KEY, satGsvProtocols);
						}
					}
				}
				break;
			}
		} catch (ReadDataFromSerialPortFailure
				| SerialPortInputStreamCloseFailure e) {
			// Read failures and unparseable times are only printed; a parse failure stops the
			// current group before its buffer is reset.
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改系统当前时间
	 * 
	 * @param date
	 *            时间
	 */
	private void modifySystemDate(Date date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Any OS name without "win" is treated as Unix-like and gets its clock set through
		// /bin/sh; on Windows the time is only printed.
		String osName = System.getProperty("os.name").toLowerCase(Locale.CHINA);
		System.out.println(sdf.format(date));
		// linux环境的时间修改
		if (!osName.contains("win")) {
			// 设置命令,date -s 方式修改系统时间
			String[] cmd = new String[3];
			cmd[0] = "/bin/sh";
			cmd[1] = "-c";
			// exec does not wait for the date command, and its exit status and output are never
			// read.
			cmd[2] = "date -s '" + sdf.format(date) + "'";
			try {
				// 执行系统命令
				Runtime.getRuntime().exec(cmd);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
