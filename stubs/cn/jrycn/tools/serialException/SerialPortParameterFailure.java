// cn.jrycn.tools 串口工具异常的替身(stubs)
package cn.jrycn.tools.serialException;

/**
 * 设置串口参数失败
 */
public class SerialPortParameterFailure extends Exception {
}
