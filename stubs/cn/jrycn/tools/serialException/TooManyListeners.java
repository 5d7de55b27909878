// cn.jrycn.tools 串口工具异常的替身(stubs)
package cn.jrycn.tools.serialException;

/**
 * 串口监听器过多
 */
public class TooManyListeners extends Exception {
}
