// cn.jrycn.tools 串口工具异常的替身(stubs)
package cn.jrycn.tools.serialException;

/**
 * 端口不是串口
 */
public class NotASerialPort extends Exception {
}
