// cn.jrycn.tools 串口工具异常的替身(stubs)
package cn.jrycn.tools.serialException;

/**
 * 关闭串口输入流失败
 */
public class SerialPortInputStreamCloseFailure extends Exception {
}
