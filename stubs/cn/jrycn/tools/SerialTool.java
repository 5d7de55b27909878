// cn.jrycn.tools.SerialTool 串口工具的替身(stubs): 只有调用到的方法, 经 gnu.io 真正读写串口
package cn.jrycn.tools;

import cn.jrycn.tools.serialException.NoSuchPort;
import cn.jrycn.tools.serialException.NotASerialPort;
import cn.jrycn.tools.serialException.PortInUse;
import cn.jrycn.tools.serialException.ReadDataFromSerialPortFailure;
import cn.jrycn.tools.serialException.SerialPortInputStreamCloseFailure;
import cn.jrycn.tools.serialException.SerialPortParameterFailure;
import cn.jrycn.tools.serialException.TooManyListeners;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.TooManyListenersException;

/**
 * 串口工具
 */
public class SerialTool {

	/**
	 * 以给定波特率打开串口(8位数据位,1位停止位,无校验)
	 */
	public static SerialPort openPort(String portName, int baudrate) throws SerialPortParameterFailure,
			NotASerialPort, NoSuchPort, PortInUse {
		try {
			CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
			if (portIdentifier.getPortType() != CommPortIdentifier.PORT_SERIAL) {
				throw new NotASerialPort();
			}
			SerialPort serialPort = portIdentifier.open(portName, 2000);
			try {
				serialPort.setSerialPortParams(baudrate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
						SerialPort.PARITY_NONE);
			} catch (UnsupportedCommOperationException e) {
				serialPort.close();
				throw new SerialPortParameterFailure();
			}
			return serialPort;
		} catch (NoSuchPortException e) {
			throw new NoSuchPort();
		} catch (PortInUseException e) {
			throw new PortInUse();
		}
	}

	/**
	 * 添加串口监听器,有数据时通知
	 */
	public static void addListener(SerialPort port, SerialPortEventListener listener) throws TooManyListeners {
		try {
			port.addEventListener(listener);
		} catch (TooManyListenersException e) {
			throw new TooManyListeners();
		}
		port.notifyOnDataAvailable(true);
	}

	/**
	 * 读取串口中可用的数据,然后关闭输入流
	 */
	public static byte[] readFromPort(SerialPort serialPort) throws ReadDataFromSerialPortFailure,
			SerialPortInputStreamCloseFailure {
		InputStream in;
		byte[] data;
		try {
			in = serialPort.getInputStream();
			data = new byte[in.available()];
			data = Arrays.copyOf(data, Math.max(0, in.read(data)));
		} catch (IOException e) {
			throw new ReadDataFromSerialPortFailure();
		}
		try {
			in.close();
		} catch (IOException e) {
			throw new SerialPortInputStreamCloseFailure();
		}
		return data;
	}
}
