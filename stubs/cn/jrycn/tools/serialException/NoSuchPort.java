// cn.jrycn.tools 串口工具异常的替身(stubs)
package cn.jrycn.tools.serialException;

/**
 * 没有该串口
 */
public class NoSuchPort extends Exception {
}
