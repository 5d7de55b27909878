// cn.jrycn.tools 串口工具异常的替身(stubs)
package cn.jrycn.tools.serialException;

/**
 * 串口已被占用
 */
public class PortInUse extends Exception {
}
