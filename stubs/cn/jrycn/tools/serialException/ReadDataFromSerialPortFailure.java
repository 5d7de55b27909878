// cn.jrycn.tools 串口工具异常的替身(stubs)
package cn.jrycn.tools.serialException;

/**
 * 从串口读取数据失败
 */
public class ReadDataFromSerialPortFailure extends Exception {
}
