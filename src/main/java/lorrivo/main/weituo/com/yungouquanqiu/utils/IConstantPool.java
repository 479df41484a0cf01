package lorrivo.main.weituo.com.yungouquanqiu.utils;

/**
 * Constants shared by the app's classes that implement it.
 */
public interface IConstantPool {
}
